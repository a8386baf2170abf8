/*
 * Saves the update package from an HTTP download into a target file and reports back through
 * events posted on the shared dispatcher. Completion goes out on the completion event, which
 * carries the file only when it exists after the download. Progress goes out as whole percentages
 * on a second event. The throttling state for progress lives in a tracker object that onStart
 * resets before any progress arrives.
 */
package com.quavovo.kushow.util;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;

import java.io.File;

import org.apache.http.Header;

class ApkDownloadHandler extends FileAsyncHttpResponseHandler
{
    final ResponseEvent completeEvent;
    final UpdateManager owner;
    /**
     * Mutable state shared by this handler's callbacks, used to throttle progress posts.
     */
    final UpdateManager.DownloadProgressTracker progressTracker;
    final ResponseEvent progressEvent;

    ApkDownloadHandler(UpdateManager owner, File targetFile,
                       ResponseEvent completeEvent, UpdateManager.DownloadProgressTracker progressTracker,
                       ResponseEvent progressEvent)
    {
        super(targetFile);
        this.owner = owner;
        this.completeEvent = completeEvent;
        this.progressTracker = progressTracker;
        this.progressEvent = progressEvent;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, File file)
    {
        completeEvent.netInvalid = true;
        EventDispatcher.getInstance().post(completeEvent);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file)
    {
        // A success callback alone is not enough: the event is marked successful only when the
        // file is really present; otherwise it goes out with success left false, as downloadApk
        // set it.
        if (null != file && file.exists())
        {
            completeEvent.success = true;
            completeEvent.extraInfo = file;
        }
        EventDispatcher.getInstance().post(completeEvent);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Resets the throttle, so the first post needs at least 1% and 200 ms since start.
        progressTracker.lastUpdateTime = System.currentTimeMillis();
        progressTracker.lastProgress = 0;
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize)
    {
        super.onProgress(bytesWritten, totalSize);
        // Float division keeps fractions, e.g. 512 of 2048 bytes gives 25. A negative total gives
        // a negative percent, and a zero total gives Integer.MAX_VALUE or 0 after the cast; the
        // checks below reject all of these.
        final int percentCompleted = (int) ((float) bytesWritten / totalSize * 100);
        long now = System.currentTimeMillis();
        // Posts at most once per 200 ms and only when the percentage has grown, so the bar never
        // steps backward.
        if (percentCompleted >= 0 && percentCompleted <= 100
                && now - progressTracker.lastUpdateTime >= 200
                && percentCompleted > progressTracker.lastProgress)
        {
            progressTracker.lastUpdateTime = now;
            progressTracker.lastProgress = percentCompleted;
            progressEvent.extraInfo = percentCompleted;
            EventDispatcher.getInstance().post(progressEvent);
        }
    }
}
