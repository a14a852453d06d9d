/*
 * Downloads a file through the system DownloadManager, can then install it through a root shell,
 * and reports progress through one static callback. The static start method first handles the
 * cases where nothing needs fetching, then starts the service with the request details as extras.
 * The service registers for download-complete broadcasts in onCreate, enqueues the download in
 * onStartCommand and keeps the task id. Each broadcast makes the service query that id on the
 * shared pool and report the status. The service stops itself once the download succeeds or fails.
 * Every start command overwrites the request fields, so one service instance follows only the most
 * recent download.
 */
package com.valsato.cotf.updatelib;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

public class HYDownloadManager extends Service {

    private static final String TAG = "HYDownloadManager";

    /**
     * Id returned by enqueue and used by the status query. Before any enqueue it is 0.
     */
    private long mTaskId;
    private DownloadManager downloadManager = null;
    private IntentFilter downloadFilter;
    /**
     * Static and replaced on every start call, so only the most recent caller's listener gets
     * updates, even about an earlier download still in progress.
     */
    private static HYDownloadManagerInterface callback;
    protected String urlString = "";
    protected String storePath = "";
    protected String packageName = "";
    protected boolean isInstall = false;

    //下载完成消息接收
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //监测下载进度
            checkDownloadStatus();
        }
    };

    public static void startDownloadWithUrlAndStorePath(Context context, String urlString, String storePath, boolean isInstall, String packageName, HYDownloadManagerInterface listener) {
        callback = listener;
        // These early checks run only for a non-empty package name. With a null or empty name, an
        // error is logged and the service is started anyway.
        if (packageName != null && !packageName.equals("")) {
            if (isInstall == true) {
                // In install mode, if the package is already installed, status 0 is reported and
                // no service is started. If the file is already on disk, it is installed at once
                // and that result is reported. Otherwise execution falls through to start the
                // download.
                if (HYInstallManager.isAppInstalled(context, packageName)) {
                    if (callback != null) {
                        callback.installStatus(0);
                    }
                    return;
                }
                else {
                    File downloadFile = new  File(storePath);
                    if (downloadFile.exists()) {
                        int installResult = HYInstallManager.installSlient(storePath);
                        if (callback != null) {
                            callback.installStatus(installResult);
                        }
                        return;
                    }
                }
            }
            else {
                // In download-only mode, an existing file is reported as a success, but execution
                // still falls through and starts the service. There downloadFile finds the file
                // and neither installs it nor enqueues a download.
                File downloadFile = new  File(storePath);
                if (downloadFile.exists()) {
                    if (callback != null) {
                        callback.downloadStatus(DownloadManager.STATUS_SUCCESSFUL);
                    }
                }
            }
        }
        else {
            Log.e(TAG, "包名为空 null 或 长度为0 ");
        }

        // The request travels as extras because the system creates the service instance and it
        // takes no constructor arguments.
        Bundle bundle = new Bundle();
        bundle.putString("urlString", urlString);
        bundle.putString("storePath", storePath);
        bundle.putString("packageName", packageName);
        bundle.putBoolean("isInstall", isInstall);
        context.startService(new Intent().setClass(context, HYDownloadManager.class).putExtras(bundle));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before any download is enqueued, so the completion broadcast
        // cannot arrive before it is listened for. onDestroy unregisters this same receiver.
        downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, downloadFilter);
    }

    // 服务在后台启动
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings no intent, and with it nothing to download.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Each value is read back by the key used in startDownloadWithUrlAndStorePath, overwriting
        // the previous request's fields.
        urlString = (String) intent.getExtras().get("urlString");
        storePath = (String) intent.getExtras().get("storePath");
        packageName = (String) intent.getExtras().get("packageName");
        isInstall = (boolean) intent.getExtras().get("isInstall");

        Log.e(TAG, "urlString = " +urlString);
        downloadFile(urlString, storePath);
        return super.onStartCommand(intent, flags, startId);
    }

    // 生成一个下载对象并开始下载
    protected void downloadFile(String urlString, String storePath) {
        File checkFile = new File(storePath);

        // If the file already exists, it is installed when isInstall is set. In download-only mode
        // nothing happens and no download is queued.
        if (checkFile.exists()) {
            if (isInstall == true) {
                int installResult = HYInstallManager.installSlient(storePath);
                if (callback != null) {
                    callback.installStatus(installResult);
                }
                return;
            }
        }
        else {
            // 构造下载请求
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlString));

            File file = new File(storePath);
            if (file.exists()){
                file.delete();
            }
            request.setDestinationUri(Uri.fromFile(file));

            // The DownloadManager is fetched once and reused. The status query also reads it, so
            // that query depends on a download having been enqueued first.
            if (downloadManager == null) {
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            }

            // Replaces any earlier id, so later status queries follow only the latest download.
            mTaskId = downloadManager.enqueue(request);
        }
    }

    // 服务销毁时的操作
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Removes the receiver registered in onCreate before the service goes away.
        unregisterReceiver(receiver);
        receiver = null;
        downloadFilter = null;
        super.onDestroy();
    }

    // 获取下载进度，下载延迟，下载暂停，下载完成
    private void checkDownloadStatus() {
        // The DownloadManager query runs on the shared pool instead of the thread that delivered
        // the broadcast.
        HYThreadPoolManager.getInstance().execRunnable(createDownloadRunner());
    }

    private Runnable createDownloadRunner() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    //查看下载状态
                    DownloadManager.Query query = new DownloadManager.Query();
                    //通过下载的id查找
                    query.setFilterById(mTaskId);
                    Cursor cursor = downloadManager.query(query);
                    // moveToFirst returns false when the id matches no download, and then nothing
                    // is reported.
                    if (cursor.moveToFirst()) {
                        //当前的下载状态
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (status) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                Log.d("app", ">>>下载完成>>>下载完成");
                                if (callback != null) {
                                    callback.downloadStatus(DownloadManager.STATUS_SUCCESSFUL);
                                }
                                // The install starts only after the success callback has gone out,
                                // so listeners see the download result before the install result.
                                if (isInstall == true) {
                                    int installResult = HYInstallManager.installSlient(storePath);
                                    if (callback != null) {
                                        callback.installStatus(installResult);
                                    }
                                }
                                // Only success and failure stop the service. Paused, pending and
                                // running leave it alive for later broadcasts.
                                stopSelf();
                                break;
                            case DownloadManager.STATUS_FAILED:
                                if (callback != null) {
                                    callback.downloadStatus(DownloadManager.STATUS_FAILED);
                                }
                                Log.d("app", ">>>下载失败>>>下载失败");
                                stopSelf();
                                break;
                            case DownloadManager.STATUS_PAUSED:
                                Log.d("app", ">>>下载暂停>>>下载暂停");
                                if (callback != null) {
                                    callback.downloadStatus(DownloadManager.STATUS_PAUSED);
                                }
                                break;
                            case DownloadManager.STATUS_PENDING:
                                Log.d("app", ">>>下载延迟>>>下载延迟");
                                // 延迟也按正在下载上报
                                if (callback != null) {
                                    callback.downloadStatus(DownloadManager.STATUS_RUNNING);
                                }
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                Log.d("app", ">>>正在下载>>>正在下载");
                                if (callback != null) {
                                    callback.downloadStatus(DownloadManager.STATUS_RUNNING);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    cursor.close();
                } catch (Exception e) {

                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This service is only started, never bound. Returning null refuses any bind request.
        return null;
    }


}
