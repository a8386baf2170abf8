package com.quavovo.kushow;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Pictures load through Universal Image Loader as HSingApplication.initImageLoader sets it up: a picture the
 * server holds shows in its view at the served size; a missing one ends in the options' failure picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
    @Test
    public void servedPictureShowsAtItsSizeAndMissingOneShowsTheFailurePicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the pixel read back later can be compared exactly with Color.RED.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.files.put("/img/cover.png", png.toByteArray());
        }

        ImageView served = new ImageView(RuntimeEnvironment.getApplication());
        // The URL's path, /img/cover.png, is the key the bytes were stored under.
        assertEquals("loaded", load("http://www.media-host.example/img/cover.png", served));
        Bitmap shown = ((BitmapDrawable) served.getDrawable()).getBitmap();
        // An unchanged 60×40 size shows the bitmap was not scaled, and (30, 20) is its centre
        // pixel.
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(30, 20));

        ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
        assertEquals("failed", load("http://www.media-host.example/img/none.png", missing));
        Bitmap failure = ((BitmapDrawable) missing.getDrawable()).getBitmap();
        Bitmap art = ((BitmapDrawable) RuntimeEnvironment.getApplication().getResources()
                .getDrawable(R.drawable.ic_user_space_avatar_small)).getBitmap();
        // sameAs compares size, config and pixels, so the failure drawable must match this
        // resource's bitmap exactly.
        assertTrue(failure.sameAs(art));
    }

    /** Displays url with the avatar options and runs the main looper until the loader reports; its outcome. */
    private static String load(String url, ImageView view) throws InterruptedException {
        // A one-slot array lets the anonymous listener set the value the helper returns; it stays
        // null if neither callback fires.
        final String[] outcome = new String[1];
        ImageLoader.getInstance().displayImage(url, view, HSingApplication.avatarDisplayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                outcome[0] = "loaded";
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason reason) {
                outcome[0] = "failed";
            }
        });
        // Runs at most 200 rounds of 50 ms looper time plus 50 ms of real sleep, so the wait tops
        // out near 20 s of real time. The sleep gives the loader's worker threads time to work,
        // and the idle runs what they post to the main thread.
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return outcome[0];
    }
}
