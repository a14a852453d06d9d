/*
 * Callback for a download's progress, given as DownloadManager status codes, and for the install
 * result, 0 for success and 1 for failure.
 */
package com.valsato.cotf.updatelib;

public interface HYDownloadManagerInterface {

    // 下载状态回调
    public void downloadStatus(int downloadStatus);

    // 安装状态回调
    public void installStatus(int installStatus);

}
