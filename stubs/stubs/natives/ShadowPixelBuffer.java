// Stand-in for the device's OpenGL ES 2.0 driver under GPUImage, as Robolectric shadows: EGL10 (behind GPUImage's
// offscreen PixelBuffer) and the device's GL version check have no natives under Robolectric. A renderer is a
// device here: the PixelBuffer's renderer is run through its surface and draw calls (GLES20 answers through
// Robolectric's ShadowGLES20), and what it drew reads back as a blank frame of the buffer's size.
package stubs.natives;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "jp.co.cyberagent.android.gpuimage.PixelBuffer", isInAndroidSdk = false)
public class ShadowPixelBuffer {
    private int width;
    private int height;
    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void __constructor__(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /** Two draws, as the driver's buffer swap needs; the frame read back is blank. */
    @Implementation
    protected Bitmap getBitmap() {
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected void destroy() {
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
    }

    /** The device reports OpenGL ES 2.0. */
    @Implements(className = "jp.co.cyberagent.android.gpuimage.GPUImage", isInAndroidSdk = false)
    public static class ShadowGPUImage {
        @Implementation
        protected boolean supportsOpenGLES2(Context context) {
            return true;
        }
    }
}
