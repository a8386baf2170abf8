/*
 * Saves bitmaps as JPEG and builds a per-user end image. loadUserImage looks in
 * StoragePaths.endBmpDir for a file named after the user's nick. If it is missing, the method
 * draws the nick onto a bundled raw resource image, saves the result there and returns it;
 * otherwise it decodes the saved file.
 */
package com.quavovo.kushow.filterandrecord.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.BitmapUtils;
import com.quavovo.kushow.util.UserInfoCache;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    public final static File storageDir = Environment.getExternalStorageDirectory();
    public static String watermarkPath = null;

    public ImageUtil() {
    }


    /**
     * Writes at JPEG quality 100. An IOException is logged and swallowed, so callers cannot tell
     * whether the save worked; the success log appears only when no exception was thrown.
     */
    public static void saveBitmap(Bitmap bmp, String path) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.e("ImageUtil", "Err when saving bitmap...");
            e.printStackTrace();
            return;
        }
        Log.i("ImageUtil", "Bitmap " + path + " saved!");
    }

    public static Bitmap loadUserImage() {
        Bitmap bmp = null;
        String userName = UserInfoCache.getInstance().getMyUserInfo().nick;
        String imageName = userName + ".jpg";
        File file = new File(StoragePaths.endBmpDir);
        // needGenerate becomes false only on an exact name match inside an existing directory. A
        // null list result counts as missing, and a directory that does not exist is created
        // first.
        Boolean needGenerate = false;
        String path = StoragePaths.endBmpDir + "/" + userName + ".jpg";
        if (file.exists()) {
            String[] files = file.list();
            int k;
            needGenerate = true;
            for (k = 0; files != null && k < files.length; ++k) {
                if (files[k].equals(imageName)) {
                    needGenerate = false;
                    break;
                }
            }
        } else {
            file.mkdirs();
            needGenerate = true;
        }

        if (needGenerate) {
            // The raw stream is closed in finally even if decoding throws.
            InputStream rawIn = HSingApplication.getInstance().getResources().openRawResource(R.drawable.pianwei);
            Bitmap backBmp;
            try {
                backBmp = BitmapFactory.decodeStream(rawIn);
            } finally {
                closeQuietly(rawIn);
            }
            // Drawing goes onto a new ARGB_8888 bitmap rather than the decoded one, because a
            // Canvas needs a mutable bitmap.
            bmp = Bitmap.createBitmap(backBmp.getWidth(), backBmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(backBmp, 0, 0, null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Text size 15 and baseline 280 are fixed pixel values, whatever the image size.
            paint.setTextSize(15);
            paint.setColor(Color.WHITE);
            String pre = "導演 · ";
            String content = pre + userName;
            float textWidth = paint.measureText(content);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int baseY = 280;
            // Centres the text horizontally: on a 480-pixel-wide image with 100-pixel text, x is
            // (480 − 100) / 2 = 190.
            canvas.drawText(content, (backBmp.getWidth() - textWidth) / 2, baseY, paint);
            Log.d("ImageUtil", "bounds width " + textWidth + " start pos " + (backBmp.getWidth() - textWidth) / 2 + " bmp width " + backBmp.getWidth() + " bmp height " + backBmp.getHeight());
            saveBitmap(bmp, path);
        } else {
            // If the saved file cannot be opened, the method returns null.
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fin != null) {
                try {
                    bmp = BitmapFactory.decodeStream(fin);
                } finally {
                    closeQuietly(fin);
                }
            }
        }


        return bmp;

    }

    /**
     * Logs and swallows IOException from close.
     */
    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
