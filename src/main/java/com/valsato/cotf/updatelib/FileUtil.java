/*
 * Static file helpers for the updater. They build paths under a HYDownload folder on external
 * storage, append time-stamped lines to a per-day log file, save bitmaps as JPEG and read files
 * into Base64. Each helper opens and closes its own stream. Only the logger is synchronized, so
 * two callers logging at once never interleave their lines.
 */
package com.valsato.cotf.updatelib;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    /**
     * 文件下载完整路径
     */
    public static String getSystemFullPathWithFileName(String fileName) {
        // For example, "a.apk" becomes "<external storage>/HYDownload/a.apk". getPath drops the
        // folder's trailing slash, so only one separator is inserted.
        return getSystemDownloadDirectory() + "/" + fileName;
    }

    /**
     * 获取文件夹地址
     */
    public static String getSystemDownloadDirectory() {
        String absoluteFilePath = Environment.getExternalStorageDirectory() + "/HYDownload/";
        File file = new File(absoluteFilePath);
        // mkdir creates only the last folder. The same path is returned whether or not it
        // succeeded, so a failure shows up only when a caller tries to write there.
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

    /**
     * 追加一行日志(带时间)到当天的日志文件 log-yyyyMMdd.txt
     */
    public static synchronized void writeContentToFile(String content) {
        Date now = new Date();
        // The file name and the time stamp come from the same Date, so a line written across
        // midnight still lands in the file of its own day.
        String fileName = "log-" + new SimpleDateFormat("yyyyMMdd").format(now) + ".txt";
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now);
        // Append mode keeps the lines written earlier, and the day's file is created on its first
        // write. I/O errors are printed and swallowed, so logging never throws to the caller.
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(getSystemFullPathWithFileName(fileName), true), "UTF-8")) {
            writer.write(time + "  " + content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片为 JPEG；bitmap 为空或保存失败时返回 false
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            // Quality 100 is the highest JPEG quality. The method returns whatever compress
            // reports. The stream is flushed and closed when the try block ends, including after
            // an exception.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 文件内容转 Base64 字符串；文件不存在时返回 ""
     */
    public static String fileToBase64(String path) throws IOException {
        File file = new File(path);
        // isFile is false for directories too, so a directory path also yields "".
        if (!file.isFile()) {
            return "";
        }
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int read;
            // read may return fewer bytes than asked for. The loop keeps reading until the buffer
            // is full or the stream ends. If the file shrank after its length was taken, the
            // unfilled tail of the buffer stays zero.
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
        }
        // NO_WRAP produces one line with no newlines inserted.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
