package com.valsato.cotf.updatelib;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * 文件下载完整路径
     */
    public static String getSystemFullPathWithFileName(String fileName) {
        return getSystemDownloadDirectory() + "/" + fileName;
    }

    /**
     * 获取文件夹地址
     */
    public static String getSystemDownloadDirectory() {
        String absoluteFilePath = Environment.getExternalStorageDirectory() + "/HYDownload/";
        File file = new File(absoluteFilePath);
        if (!file.exists()) {
            boolean result =  file.mkdir();
            if (result) {
                return file.getPath();
            }else {
                return file.getPath();
            }
        }

        return file.getPath();
    }
}
