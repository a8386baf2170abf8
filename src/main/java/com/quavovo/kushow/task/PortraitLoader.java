/*
 * Loads a user's portrait from a URL through the universal image loader, cached in memory and on
 * disk as RGB_565. On success it saves the bitmap to crop_portrait.jpg on the short pool. It then
 * posts a ResponseEvent with code 103 carrying the uid in data and the bitmap in extraInfo. Failed
 * loads are retried through PortraitRetryTask, and nothing is posted when every attempt fails.
 */
package com.quavovo.kushow.task;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;

public class PortraitLoader {

    /**
     * Counts failures for the whole life of the loader and is not reset on success.
     */
    private int retryCount;
    private ResponseEvent event = new ResponseEvent(103);
    private String url;
    private DisplayImageOptions displayOptions;
    private ImageSize imageSize;

    public PortraitLoader(int uid, String url) {
        this.event.data = uid;
        this.url = url;

        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        imageSize = new ImageSize(256, 256);
    }

    public void load() {
        ImageLoader.getInstance().loadImage(url, displayOptions, new PortraitLoadListener());
    }

    class PortraitLoadListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason b) {
            // retry up to three times, waiting one second longer each time
            if (retryCount++ < 3) {
                // A Handler built without arguments binds to the calling thread's Looper, so this
                // callback must run on a thread that has one.
                Handler handler = new Handler();
                handler.postDelayed(new PortraitRetryTask(this), retryCount * 1000);
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // The save runs on the short pool while the event is posted at once, so receivers may
            // get the bitmap before the file is written.
            ExecutorManager.getInstance().executeShort(new PortraitSaveTask(this, bitmap));

            event.extraInfo = bitmap;
            EventDispatcher.getInstance().post(event);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }

        /**
         * Starts a new load with the same URL and options.
         */
        void retryLoad() {
            load();
        }
    }
}
