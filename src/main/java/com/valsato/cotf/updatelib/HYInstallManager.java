/*
 * Wraps root shell commands and platform queries used to install packages silently and to manage
 * input methods. Most helpers run their commands through ShellUtils as root and turn the result
 * code into 0 for success or 1 for failure. isAppInstalled and isInputMethodInstall ask the
 * platform services instead. The Context overload of installSlient opens its own su process for a
 * file in the download folder, shows toasts with its progress and output, and deletes the file
 * afterwards.
 */
package com.valsato.cotf.updatelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

public class HYInstallManager {

    /**
     * Each input method id has the form package/component. A leading dot in the component makes it
     * relative to the package.
     */
    public static final String HYPackageNameDefault = "com.android.inputmethod.latin";
    public static final String HYInputMethodDefault = HYPackageNameDefault + "/.LatinIME";

    public static final String HYPackageNameXunFei = "com.iflytek.inputmethod";
    public static final String HYInputMethodXunFei = HYPackageNameXunFei + "/.FlyIME";

    public static final String HYPackageNameTouchPal = "com.cootek.smartinputv5";
    public static final String HYInputMethodTouchPal = HYPackageNameTouchPal + "/com.cootek.smartinput5.TouchPalIME";

    // status : 0成功 1失败
    public static int installSlient(String filePath) {
        // chmod runs first so the package installer can read the file. pm install -r replaces an
        // installed package of the same name. The method returns 0 only when the whole command
        // batch reports result 0.
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(new String[] {"chmod 777 " + filePath, "pm install -r " + filePath}, true);

        if (commandResult.result == 0) {
            return 0;
        }
        else {
            return 1;
        }
    }

    // status : 0成功 1失败
    public static int selectInputMethod(String method) {
        // A method has to be enabled before it can be set as the current one, hence the order of
        // the two commands.
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(new String[] {"ime enable " + method, "ime set " + method}, true);

        if (commandResult.result == 0) {
            return 0;
        }
        else {
            return 1;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception becomes false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch(PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static String defaultInputMethod(Context context) {
        String command = "settings get secure default_input_method";
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(new String[] {command}, true);

        if (commandResult.result == 0) {
            // On success the command's output is returned; on failure the error text is returned
            // instead. Both are plain strings, so the return value alone does not tell which case
            // occurred.
            return commandResult.successMsg;
        }
        else {
            return commandResult.errorMsg;
        }
    }

    public static boolean isSameToDefaultInputMethod(Context context, String method) {
        String command = "settings get secure default_input_method";
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(new String[] {command}, true);

        // This is an exact string match, so method must be written in the same form the settings
        // command prints.
        return commandResult.result == 0 && commandResult.successMsg.equals(method);
    }

    public static boolean isInputMethodInstall(Context context, String inputMethod) {
        boolean isInstall = false;
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = mInputMethodManager.getInputMethodList();
        for (InputMethodInfo info : list) {
            // Returns at the first installed method whose id matches. It returns false for an
            // empty list or when nothing matches.
            isInstall = info.getId().equals(inputMethod);
            if (isInstall) {
                return isInstall;
            }
        }
        return isInstall;
    }

    /**
     * Installs fileName from the download folder through its own su shell, showing a toast before
     * the install, with the result, and with the collected output.
     */
    @SuppressLint("WrongConstant")
    public static void installSlient(Context context, String fileName) {
        Toast.makeText(context, "开始更新版本", 2000).show();
        // 命令
        String command1 = "chmod 777 " + FileUtil.getSystemFullPathWithFileName(fileName);
        String command2 = "pm install -r " + FileUtil.getSystemFullPathWithFileName(fileName);
        Process proc = null;
        DataOutputStream os = null;
        StringBuilder sbs = new StringBuilder();
        StringBuilder sbt = new StringBuilder();
        BufferedReader bufs = null;
        BufferedReader buft = null;
        try {
            // The commands are written to the su shell's input. The final exit line ends the
            // shell, which lets waitFor return.
            proc = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(proc.getOutputStream());
            //覆盖安装
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                os.write(command1.getBytes(Charset.forName("utf-8")));
                os.writeBytes("\n");
                os.write(command2.getBytes(Charset.forName("utf-8")));
                os.writeBytes("\n");
                os.writeBytes("exit\n");
            }
            os.flush();
            // 代码停此处等待安装完成
            proc.waitFor();
            int value = proc.exitValue();
            String str = 0 == value ? "Success" : "Fail";
            Toast.makeText(context, str, 3000).show();

            String s;
            // 获得输入输出信息
            sbs = new StringBuilder();
            sbt = new StringBuilder();
            // Output and error text are read only after the process has exited.
            bufs = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            buft = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            // Lines are appended with no separator between them.
            while ((s = bufs.readLine()) != null) {
                sbs.append(s);
            }
            while ((s = buft.readLine()) != null) {
                sbt.append(s);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (proc != null) {
                    proc.destroy();
                }
                if (bufs != null) {
                    bufs.close();
                }
                if (buft != null) {
                    buft.close();
                }

                // Runs in finally, so the downloaded file is deleted whether or not the install
                // succeeded.
                File file = new File(FileUtil.getSystemFullPathWithFileName(fileName));
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //打印安装后的信息
        Toast.makeText(context, "成功消息：" + sbs.toString() + "\n错误消息: " + sbt.toString(), 30000).show();
    }
}
