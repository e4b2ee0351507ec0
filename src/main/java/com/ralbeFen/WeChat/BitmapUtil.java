/*
 * Loads bitmaps from an app resource, a file path or an HTTP URL, shrinks a bitmap until its PNG
 * encoding is no larger than 32768 bytes, and turns a bitmap into PNG bytes. The loaders work
 * independently and return null instead of throwing when reading or decoding fails. The URL loader
 * runs its request on a new thread but blocks the caller on a latch until that thread finishes, so
 * to the caller it behaves synchronously.
 */
package com.ralbeFen.WeChat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * Bitmap工具类.
 */
public class BitmapUtil {
    private static final String TAG = "WeChat.BitmapUtil";

    public static Bitmap getBitmapFromResource(Resources resources, int id) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            // Any exception from opening or decoding is swallowed and gives null; decodeStream
            // itself also returns null for data it cannot decode.
            inputStream = resources.openRawResource(id, new TypedValue());
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            bitmap = null;
        } finally {
            // Close errors are ignored because the bitmap has already been decoded by this point.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromPath(String imgPath) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        // A null path returns null before any stream is opened.
        if (imgPath == null) {
            return null;
        }
        try {
            fis = new FileInputStream(imgPath);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
        return bitmap;
    }
    
    public static Bitmap getBitmapFromUrl(final String url){
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final Bitmap[] urlBitmap = new Bitmap[1];
        // The worker writes its bitmap into the one-element array, and the waiting caller reads
        // that slot after the latch opens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inStream = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each time out after 10 seconds, so the caller can wait for
                    // up to about twice that before the worker gives up.
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("GET");
                    // Any status other than 200 leaves the slot null.
                    if (connection.getResponseCode() == 200) {
                        inStream = connection.getInputStream();
                        urlBitmap[0] = BitmapFactory.decodeStream(inStream);
                    }
                    // The normal path and the catch block both count the latch down, so the caller
                    // is released whether the request succeeds or throws.
                    countDownLatch.countDown();
                } catch (Exception e) {
                    e.printStackTrace();
                    countDownLatch.countDown();
                }finally{
                    if(connection != null){
                        connection.disconnect();
                    }
                    if(inStream != null){
                        try {
                            inStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
        
        try {
            // The calling thread blocks here until the worker counts down.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // On interruption the flag is restored and the method returns whatever the slot holds
            // at that moment, which may still be null.
            Thread.currentThread().interrupt();
        }
        
        return urlBitmap[0];
    }

    /**
     * Returns the input bitmap itself when its PNG encoding is already 32768 bytes or less;
     * otherwise it returns a scaled copy of the original.
     */
    public static Bitmap bmpCompress(Bitmap bmp) {
        // 逐步缩小图片，直到PNG数据不大于32K
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int nWidth = bmp.getWidth();
        int nHeight = bmp.getHeight();
        Bitmap newBmp = null;
        float scale = 1;
        baos.reset();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        Log.d("WXIAP", "Bitmap: width = " + bmp.getWidth() + " height = "
                + bmp.getHeight() + " length = " + baos.toByteArray().length);
        newBmp = bmp;
        // Each pass rescales the original bitmap, not the previous copy. The first pass uses scale
        // 1, then 0.9, 0.8 and so on, so a 1000 by 800 image becomes 900 by 720 on the second
        // pass.
        while (baos.toByteArray().length > 32768 && scale > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            newBmp = Bitmap.createBitmap(bmp, 0, 0, nWidth, nHeight,
                    matrix, true);
            baos.reset();
            newBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            Log.d("WXIAP", "Bitmap compress: width = " + newBmp.getWidth()
                    + " height = " + newBmp.getHeight() + " length = "
                    + baos.toByteArray().length);
            scale -= 0.1;
        }
        return newBmp;
    }

    static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has written all the pixel data into the stream, so
        // the returned bytes stay valid.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
