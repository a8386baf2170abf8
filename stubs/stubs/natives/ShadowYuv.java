// Stand-in for the native pixel format code behind JNI.pack.yuv (the app names no library for
// it): a Robolectric shadow doing the same conversions in Java, with BT.601 video-range colours.
package stubs.natives;

import JNI.pack.yuv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = yuv.class, isInAndroidSdk = false)
public class ShadowYuv {
    static final int I420 = 0, YV12 = 1, NV12 = 2, NV21 = 3;

    /** Offset of the first U byte, of the first V byte, and the step between chroma samples. */
    static int[] layout(int format, int w, int h) {
        int ys = w * h;
        switch (format) {
            case I420: return new int[] {ys, ys + ys / 4, 1};
            case YV12: return new int[] {ys + ys / 4, ys, 1};
            case NV12: return new int[] {ys, ys + 1, 2};
            default: return new int[] {ys + 1, ys, 2};
        }
    }

    /** Index of chroma sample (cx, cy) relative to the plane start. */
    static int chroma(int[] l, int w, int cx, int cy) {
        return (cy * (w / 2) + cx) * l[2];
    }

    static int clip(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    static void toArgb(byte[] src, int format, int[] argb, int w, int h) {
        int[] l = layout(format, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = chroma(l, w, x / 2, y / 2);
                int yy = 298 * ((src[y * w + x] & 0xff) - 16);
                int u = (src[l[0] + c] & 0xff) - 128, v = (src[l[1] + c] & 0xff) - 128;
                int r = clip((yy + 409 * v + 128) >> 8);
                int g = clip((yy - 100 * u - 208 * v + 128) >> 8);
                int b = clip((yy + 516 * u + 128) >> 8);
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    /** Chroma is taken from the top left pixel of each 2x2 block. */
    static void fromArgb(int[] argb, byte[] dst, int format, int w, int h) {
        int[] l = layout(format, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                dst[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (((x | y) & 1) == 0) {
                    int c = chroma(l, w, x / 2, y / 2);
                    dst[l[0] + c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    dst[l[1] + c] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    static void convert(byte[] src, int from, byte[] dst, int to, int w, int h) {
        int[] ls = layout(from, w, h), ld = layout(to, w, h);
        System.arraycopy(src, 0, dst, 0, w * h);
        for (int cy = 0; cy < h / 2; cy++) {
            for (int cx = 0; cx < w / 2; cx++) {
                int cs = chroma(ls, w, cx, cy), cd = chroma(ld, w, cx, cy);
                dst[ld[0] + cd] = src[ls[0] + cs];
                dst[ld[1] + cd] = src[ls[1] + cs];
            }
        }
    }

    @Implementation
    public static void i420toargbint(byte[] i420, int[] argb, int width, int height) {
        toArgb(i420, I420, argb, width, height);
    }

    @Implementation
    public static void yv12toargbint(byte[] yv12, int[] argb, int width, int height) {
        toArgb(yv12, YV12, argb, width, height);
    }

    @Implementation
    public static void nv12toargbint(byte[] nv12, int[] argb, int width, int height) {
        toArgb(nv12, NV12, argb, width, height);
    }

    @Implementation
    public static void nv21toargbint(byte[] nv21, int[] argb, int width, int height) {
        toArgb(nv21, NV21, argb, width, height);
    }

    @Implementation
    public static void intargbtoi420(int[] argb, byte[] i420, int width, int height) {
        fromArgb(argb, i420, I420, width, height);
    }

    @Implementation
    public static void intargbtoyv12(int[] argb, byte[] yv12, int width, int height) {
        fromArgb(argb, yv12, YV12, width, height);
    }

    @Implementation
    public static void intargbtonv12(int[] argb, byte[] nv12, int width, int height) {
        fromArgb(argb, nv12, NV12, width, height);
    }

    @Implementation
    public static void intargbtonv21(int[] argb, byte[] nv21, int width, int height) {
        fromArgb(argb, nv21, NV21, width, height);
    }

    @Implementation
    public static void nv21toyuv420p(byte[] nv21, byte[] dst, int width, int height, boolean yv12) {
        convert(nv21, NV21, dst, yv12 ? YV12 : I420, width, height);
    }

    @Implementation
    public static void swapnv21(byte[] nv21, byte[] nv12, int width, int height) {
        convert(nv21, NV21, nv12, NV12, width, height);
    }

    @Implementation
    public static void i420tonv12(byte[] i420, byte[] nv12, int width, int height) {
        convert(i420, I420, nv12, NV12, width, height);
    }

    @Implementation
    public static void i420tonv21(byte[] i420, byte[] nv21, int width, int height) {
        convert(i420, I420, nv21, NV21, width, height);
    }

    @Implementation
    public static void backCombine(byte[] source, byte[] camera, int camWidth, int camHeight,
            byte[] cameraYuv, byte[] combined, int outWidth, int outHeight) {
        combine(source, camera, camWidth, camHeight, cameraYuv, combined, outWidth, outHeight, false);
    }

    @Implementation
    public static void frontCombine(byte[] source, byte[] camera, int camWidth, int camHeight,
            byte[] cameraYuv, byte[] combined, int outWidth, int outHeight) {
        combine(source, camera, camWidth, camHeight, cameraYuv, combined, outWidth, outHeight, true);
    }

    /**
     * The camera picture is cropped to outHeight x outWidth (left edge for the back camera, right
     * edge for the front one), turned upright into cameraYuv as I420, and its middle half goes to
     * the right of the output; the source half frame goes to the left.
     */
    static void combine(byte[] src, byte[] cam, int cw, int ch, byte[] camYuv, byte[] out, int w, int h,
            boolean front) {
        byte[] crop = new byte[w * h * 3 / 2], turned = new byte[w * h * 3 / 2];
        ShadowPixelDeal.nv12Crop(cam, front ? cw - h : 0, 0, cw, ch, crop, h, w);
        ShadowPixelDeal.rotate(crop, h, w, turned, front);
        convert(turned, NV21, camYuv, I420, w, h);
        int hw = w / 2, qw = w / 4;
        for (int y = 0; y < h; y++) {
            if (src != null) {
                System.arraycopy(src, y * hw, out, y * w, hw);
            }
            System.arraycopy(camYuv, y * w + qw, out, y * w + hw, hw);
        }
        // Chroma planes: output rows are w/2 wide, source rows w/4.
        int[] offOut = {w * h, w * h * 5 / 4}, offSrc = {hw * h, hw * h * 5 / 4};
        for (int p = 0; p < 2; p++) {
            for (int cy = 0; cy < h / 2; cy++) {
                int row = offOut[p] + cy * hw;
                if (src != null) {
                    System.arraycopy(src, offSrc[p] + cy * qw, out, row, qw);
                }
                System.arraycopy(camYuv, row + w / 8, out, row + qw, qw);
            }
        }
    }
}
