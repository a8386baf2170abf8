// Stand-in for the native crop and rotate code behind JNI.pack.PixelDeal (the app names no
// library for it): a Robolectric shadow doing the same pixel moves in Java.
package stubs.natives;

import JNI.pack.PixelDeal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PixelDeal.class, isInAndroidSdk = false)
public class ShadowPixelDeal {
    /** Frame size of the hardware decoder output that Mp4Decoder converts (480x480, 512 stride). */
    static final int STRIDE = 512, ROWS = 480;

    /**
     * Semi-planar w x h to h x w: 90 degrees clockwise, or 270 degrees clockwise and mirrored
     * left to right, which is the same as 90 degrees clockwise turned upside down.
     */
    static void rotate(byte[] src, int w, int h, byte[] dst, boolean mirror270) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dst[(mirror270 ? w - 1 - x : x) * h + h - 1 - y] = src[y * w + x];
            }
        }
        int cw = w / 2, ch = h / 2, base = w * h;
        for (int cy = 0; cy < ch; cy++) {
            for (int cx = 0; cx < cw; cx++) {
                int s = base + cy * w + 2 * cx;
                int d = base + (mirror270 ? cw - 1 - cx : cx) * h + 2 * (ch - 1 - cy);
                dst[d] = src[s];
                dst[d + 1] = src[s + 1];
            }
        }
    }

    @Implementation
    public static void nv12Rotate90(byte[] src, int width, int height, byte[] dst) {
        rotate(src, width, height, dst, false);
    }

    @Implementation
    public static void nv12Rotate270Mirror(byte[] src, int width, int height, byte[] dst) {
        rotate(src, width, height, dst, true);
    }

    @Implementation
    public static void nv12Crop(byte[] src, int x, int y, int srcWidth, int srcHeight,
            byte[] dst, int dstWidth, int dstHeight) {
        for (int r = 0; r < dstHeight; r++) {
            System.arraycopy(src, (y + r) * srcWidth + x, dst, r * dstWidth, dstWidth);
        }
        for (int r = 0; r < dstHeight / 2; r++) {
            System.arraycopy(src, srcWidth * srcHeight + (y / 2 + r) * srcWidth + (x & ~1),
                    dst, dstWidth * dstHeight + r * dstWidth, dstWidth);
        }
    }

    @Implementation
    public static void yuv420Crop(byte[] src, int srcWidth, int srcHeight, byte[] dst,
            int dstWidth, int dstHeight) {
        for (int r = 0; r < dstHeight; r++) {
            System.arraycopy(src, r * srcWidth, dst, r * dstWidth, dstWidth);
        }
        int ss = srcWidth * srcHeight, ds = dstWidth * dstHeight;
        for (int r = 0; r < dstHeight / 2; r++) {
            System.arraycopy(src, ss + r * srcWidth / 2, dst, ds + r * dstWidth / 2, dstWidth / 2);
            System.arraycopy(src, ss * 5 / 4 + r * srcWidth / 2, dst, ds * 5 / 4 + r * dstWidth / 2, dstWidth / 2);
        }
    }

    /**
     * Index of 64x32 tile (x, y) in memory: tiles go in Z and mirrored Z order through each 2x2
     * group, and a last odd tile row is linear (the layout V4L2 documents as NV12MT).
     */
    static int tilePos(int x, int y, int tilesX, int tilesY) {
        int pos = x + (y & ~1) * tilesX;
        if ((y & 1) != 0) {
            pos += (x & ~3) + 2;
        } else if ((tilesY & 1) == 0 || y != tilesY - 1) {
            pos += (x + 2) & ~3;
        }
        return pos;
    }

    /** Byte (x, y) of a tiled plane that starts at base and is tilesY tiles high. */
    static byte tiled(byte[] src, int base, int tilesY, int x, int y) {
        return src[base + tilePos(x / 64, y / 32, STRIDE / 64, tilesY) * 2048 + (y % 32) * 64 + x % 64];
    }

    @Implementation
    public static void nv12mttoi420(byte[] src, byte[] dst) {
        int tilesY = (ROWS + 31) / 32, chromaTilesY = (ROWS / 2 + 31) / 32;
        // The chroma plane starts at the luma size rounded up to 8 KiB.
        int chromaBase = (STRIDE / 64 * tilesY * 2048 + 8191) & ~8191, ys = STRIDE * ROWS;
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < STRIDE; x++) {
                dst[y * STRIDE + x] = tiled(src, 0, tilesY, x, y);
            }
        }
        for (int cy = 0; cy < ROWS / 2; cy++) {
            for (int cx = 0; cx < STRIDE / 2; cx++) {
                dst[ys + cy * STRIDE / 2 + cx] = tiled(src, chromaBase, chromaTilesY, 2 * cx, cy);
                dst[ys * 5 / 4 + cy * STRIDE / 2 + cx] = tiled(src, chromaBase, chromaTilesY, 2 * cx + 1, cy);
            }
        }
    }

    @Implementation
    public static void YUV420PackedSemiPlanar32mtoi420(byte[] src, byte[] dst) {
        ShadowYuv.convert(src, ShadowYuv.NV12, dst, ShadowYuv.I420, STRIDE, ROWS);
    }
}
