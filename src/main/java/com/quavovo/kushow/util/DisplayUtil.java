/*
 * Converts density-independent sizes to pixels, reads screen, status bar and action bar
 * dimensions, hit-tests a point against a view and makes a blurred, downscaled snapshot for a
 * view's area. The no-argument variants use the application context, the others the context passed
 * in.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;

import java.lang.reflect.Field;

public class DisplayUtil {

    /**
     * Adding 0.5 before the int cast rounds positive values to nearest: 10dp at density 1.5 gives
     * 15.5, cast to 15; 11dp gives 17.0, so 17.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // add 0.5f for precision control
        return (int) (dp * scale + 0.5f);
    }

    public static int appDpToPx(float dp) {
        float scale = HSingApplication.getInstance().getResources().getDisplayMetrics().density;
        // add 0.5f for precision control
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Keeps the fraction, including the added 0.5: 10dp at density 1.5 returns 15.5.
     */
    public static float dpToPxFloat(Context ctx, float dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // add 0.5f for precision control
        return dp * scale + 0.5f;
    }

    /**
     * 检查坐标(x,y)是否在view区域内
     *
     * @param view 容器
     * @param x    x轴坐标
     * @param y    y轴坐标
     */
    public static boolean isPointInView(View view, int x, int y) {
        int[] locations = new int[2];
        view.getLocationInWindow(locations);
        // Bounds are strict and in window coordinates: a 50px-wide view at window x 100 accepts x
        // from 101 to 149, so edge points count as outside.
        return x > locations[0] && x < locations[0] + view.getWidth() &&
                y > locations[1] && y < locations[1] + view.getHeight();
    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        try {
            // The status bar height resource id is read by reflection from the platform's internal
            // dimen class; any failure leaves the height at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    public static int getActionBarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
    }

    public static Bitmap blurBitmapFromView(Bitmap destBitmap, View v) {
        float radius = 2f;
        float scaleFactor = 8f;
        // The overlay is one eighth of the view's measured size, so 800x400 becomes 100x50. The
        // canvas is shifted by the view's offset in overlay units and then scaled by 1/8, so
        // destBitmap is drawn shrunk to match.
        Bitmap overlay = Bitmap.createBitmap((int) (v.getMeasuredWidth() / scaleFactor),
                (int) (v.getMeasuredHeight() / scaleFactor), Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-v.getLeft() / scaleFactor, -v.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        // A recycled source is returned untouched; if blurring throws, destBitmap still holds the
        // unblurred input and that is returned.
        if (!destBitmap.isRecycled()) {
            canvas.drawBitmap(destBitmap, 0, 0, paint);
            try {
                destBitmap = BlurUtil.blur(overlay, (int) radius, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return destBitmap;
    }

    @Deprecated
    public static int getScreenWidth(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return mWindowManager.getDefaultDisplay().getWidth();
    }

    public static int getScreenWidth() {
        WindowManager mWindowManager = (WindowManager) HSingApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        return mWindowManager.getDefaultDisplay().getWidth();
    }

    @Deprecated
    public static int getScreenHeight(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return mWindowManager.getDefaultDisplay().getHeight();
    }

    public static int getScreenHeight() {
        WindowManager mWindowManager = (WindowManager) HSingApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        return mWindowManager.getDefaultDisplay().getHeight();
    }
}
