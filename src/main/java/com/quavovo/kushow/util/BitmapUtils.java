package com.quavovo.kushow.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.quavovo.kushow.HSingApplication;

import java.io.ByteArrayOutputStream;

/**
 * Decodes bitmaps without running out of memory, and makes share thumbnails and round-cornered
 * copies.
 */
public class BitmapUtils {

    /** Share thumbnails must stay under 32 KB. */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static final int THUMB_MAX_SIDE = 150;

    /**
     * Null options decode in RGB_565, half the memory of ARGB_8888. Returns null when memory runs
     * out.
     */
    public static Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        try {
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            Logger.error("BitmapUtils", "out of memory decoding resource " + resId);
            return null;
        }
    }

    public static Bitmap decodeResource(int resId) {
        return decodeResource(HSingApplication.getInstance().getResources(), resId, null);
    }

    /**
     * Decoded at the largest power-of-two reduction that still covers width by height.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return decodeResource(res, resId, options);
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.error("BitmapUtils", "out of memory decoding " + path);
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * JPEG of at most 150 px a side, its quality lowered until it fits in 32 KB. With recycle set
     * the source bitmap is recycled. No bitmap (an image that did not load) gives no thumbnail: null.
     */
    public static byte[] compressThumb(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) THUMB_MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > THUMB_MAX_BYTES && quality > 0);
        if (thumb != bitmap) {
            thumb.recycle();
        }
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * A copy with its corners rounded by radius pixels.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
