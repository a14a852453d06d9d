/*
 * Converts Android bitmaps to and from PNG or JPEG bytes and Base64 text. It also re-encodes a
 * bitmap onto a solid background as JPEG and decodes it back, downsampled when it is wider than a
 * given limit. Each method is a standalone static helper, and none of them keeps state.
 */
package com.valsato.cotf.canteen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 图片转化成字节
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored; a null bm throws
        // NullPointerException.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 字节转成图片
     */
    public static Bitmap Byte2Bitmap(byte[] b) {
        // A null array throws NullPointerException here; an empty array gives null, as does any
        // data BitmapFactory cannot decode.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**将Bitmap转换成base64字符串*/
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG drops any alpha channel, and Base64.DEFAULT inserts line breaks into the
                // text. A null bitmap returns null. The stream is closed here and again in
                // finally, and toByteArray still returns the bytes after close.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**将base64字符串转换成Bitmap*/
    public static Bitmap base64ToBitmap(String base64Data) {
        // Text that is not valid Base64 makes decode throw IllegalArgumentException; valid Base64
        // that is not an image yields null.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 解码bitmap
     * @param color             背景色：例如：Color.WHITE(需和资源文件的背景色保持一致)
     */
    public static Bitmap decodeBitmap(Bitmap srcBitmap, int maxWidth, int maxHeight, int color) {
        Bitmap.Config config = srcBitmap.getConfig() == null ? Bitmap.Config.RGB_565 : srcBitmap.getConfig();
        // The copy keeps the source size; a source that reports no config falls back to RGB_565.
        Bitmap outBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), config);

        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        // Filling with color first means transparent source pixels show that color once the JPEG
        // step removes alpha.
        canvas.drawRect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), paint);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // This is a quality-80 JPEG. Only the width decides downsampling, so a bitmap at or under
        // maxWidth decodes at full size.
        outBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        int w = outBitmap.getWidth();
        //缩放比。由于是固定比例缩放，只用宽进行计算即可
        if (w > maxWidth) {  //如果宽度大的话根据宽度固定大小缩放
            // The decoder rounds down to a power of two, so the smallest power of two that brings
            // w within maxWidth is given. Example: w=1000 and maxWidth=480 give 999/480=2, so 4,
            // and 250 wide. A maxWidth of 0 throws ArithmeticException.
            newOpts.inSampleSize = Integer.highestOneBit((w - 1) / maxWidth) * 2;//设置缩放比例，这个数字越大，图片大小越小.
        }
        //重新读入图片
        return BitmapFactory.decodeStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), null, newOpts);
    }


}
