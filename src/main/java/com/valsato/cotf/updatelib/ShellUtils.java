package com.valsato.cotf.updatelib;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * 在一个 shell(su 或 sh)中依次执行多条命令
 */
public class ShellUtils {

    /**
     * @param commands 要执行的命令
     * @param isRoot   true 用 su 执行，false 用 sh
     * @return 退出码和标准输出、错误输出；进程无法启动时 result 为 -1
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        int result = -1;
        String successMsg = null;
        String errorMsg = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                os.write(command.getBytes(Charset.forName("utf-8")));
                os.writeBytes("\n");
            }
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            // 先读完输出再等待，避免输出过多时进程阻塞
            final Process p = process;
            final String[] err = new String[1];
            Thread errReader = new Thread(() -> err[0] = readAll(p.getErrorStream()));
            errReader.start();
            successMsg = readAll(process.getInputStream());
            errReader.join();
            errorMsg = err[0];
            result = process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            errorMsg = String.valueOf(e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg, errorMsg);
    }

    private static String readAll(InputStream in) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 命令执行结果
     */
    public static class CommandResult {
        /**
         * 退出码，0 表示成功
         */
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
