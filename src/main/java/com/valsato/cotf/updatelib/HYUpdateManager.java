/*
 * Compares a remote version code with the installed one, and either downloads the newer APK
 * through the system DownloadManager or deletes a leftover APK file. judgeVersion decides which.
 * downloadApk installs a file that is already present; otherwise it stores the context and file
 * name, registers the completion receiver and enqueues the download. The receiver looks up the
 * stored task ID and, on success, passes the stored file name to HYInstallManager. onDestroy
 * cancels the task and unregisters the receiver, using the same instance that started the
 * download.
 */
package com.valsato.cotf.updatelib;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Update Manager for app.
 */
public class HYUpdateManager {
    /**
     * Set only when a download starts, so onDestroy treats a non-null value as proof that the
     * receiver was registered.
     */
    private Context context;
    private DownloadManager downloadManager;
    // 下载任务的ID
    private long mTaskId;
    /**
     * Kept for the receiver, which installs the file under this name once the download completes.
     */
    private String apkName;

    @SuppressLint("WrongConstant")
    public void judgeVersion(int newVersionCode, int currentVersionCode, String newVersionName, String currentVersionName, String url, Context context,String apkName) {

        try {
            Log.d("HYUpdateManager", "cv ==> " + currentVersionCode + "   newVersion==> " + newVersionCode);
            //判断是否需要升级
            if (currentVersionCode < newVersionCode) {
                //弹出提示框
                Toast.makeText(context,"当前版本：" + currentVersionName + "\n"+"已有最新版本:" + newVersionName+" 可以下载" ,2000).show();
                // Only a strictly higher remote code reaches here: 12 against 11 downloads, while
                // 11 against 11 takes the else branch.
                downloadApk(url,context,apkName);
            }else{
                // When already up to date, a previously downloaded APK with this name is no longer
                // needed and is removed.
                File targetApkFile = new File(FileUtil.getSystemFullPathWithFileName(apkName));
                if (targetApkFile.exists() && targetApkFile.isFile()) {
                    targetApkFile.delete();
                }
                Toast.makeText(context,"当前版本：" + currentVersionName + "\n"+"已是最新版本" ,2000).show();
            }
        } catch (Exception e) {
            // Any failure, including from the path helper or the toasts, is only logged.
            Log.d("app",e.getMessage());
        }
    }

    private void downloadApk(String url,Context context,String apkName){
        File targetApkFile = new File(FileUtil.getSystemFullPathWithFileName(apkName));
        // An APK already on disk is installed directly instead of being downloaded again.
        if (targetApkFile.exists() && targetApkFile.isFile()) {
            //安装
            HYInstallManager.installSlient(context,apkName);
        } else {
            // Stored before registering so that the receiver and onDestroy can reach them later.
            this.context = context;
            this.apkName = apkName;
            //下载
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(targetApkFile));
            if( downloadManager==null){
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            }
            // Cancels any earlier task from this instance; before the first enqueue, mTaskId is
            // still 0.
            downloadManager.remove(mTaskId);

            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The filter matches completion broadcasts for every download, so the receiver narrows
            // them by mTaskId itself.
            context.registerReceiver(receiver, filter);
            mTaskId = downloadManager.enqueue(request);
        }
    }

    public void onDestroy() {
        if (downloadManager != null)
            downloadManager.remove(mTaskId);
        if (context != null && receiver != null) {
            // 解注册
            context.unregisterReceiver(receiver);
        }

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DownloadManager.Query query = new DownloadManager.Query();

                //设置筛选条件
                query.setFilterById(mTaskId);

                Cursor cursor = downloadManager.query(query);
                // An empty cursor, for example after the task was removed, leads to no action.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            Log.d("app", ">>>下载暂停");
                        case DownloadManager.STATUS_PENDING:
                            Log.d("app", ">>>下载延迟");
                        case DownloadManager.STATUS_RUNNING:
                            Log.d("app", ">>>正在下载");
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Log.d("app", ">>>下载完成");
                            //下载完成安装APK
                            HYInstallManager.installSlient(context,apkName);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Log.d("app", ">>>下载失败");
                            break;
                    }
                }
                cursor.close();
            }catch (Exception e){

            }
        }
    };

    /**
     * Returns the installed app's versionName, or "99" when the package info cannot be read.
     */
    private String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("app","获取包异常"+e.getMessage());
            e.printStackTrace();
        }
        if (packInfo == null){
            return "99";
        }
        return packInfo.versionName;
    }
}
