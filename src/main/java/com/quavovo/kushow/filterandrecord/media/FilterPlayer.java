package com.quavovo.kushow.filterandrecord.media;

import android.util.Log;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Plays a recording through a filtered VideoPlayer alongside an AudioPlayer. onComplete fires once
 * both have reported finished.
 */
public class FilterPlayer implements AudioPlayer.PlaybackListener,
        VideoPlayer.ProgressListener {
    private String TAG = "KFilterPalyer";
    private AudioPlayer filter;
    private VideoPlayer source;
    private FilterPlayerCallback listener;
    private boolean processing;
    private File outputFile;
    private boolean paused;
    private boolean filterFinished;
    private boolean sourceFinished;

    public FilterPlayer(GPUImageView glView, FilterFactory.FilterType filterType, String path, FilterPlayerCallback listener){
       source = new VideoPlayer(glView, filterType, this);
        filter = new AudioPlayer(path, this);
        this.listener = listener;
    }
    public FilterPlayer(GPUImageView glView, String effectPath, String path, FilterPlayerCallback listener){
        source = new VideoPlayer(glView, effectPath, this);
        filter = new AudioPlayer(path, this);
        this.listener = listener;
    }

    /**
     * Any null file makes this a no-op. Only the video source starts here; the audio player starts
     * on the first progress callback.
     */
    public void start(File h264, File audio, File timestamp, File output) {
        if (null == h264 || null == audio || null == timestamp || null == output) {
            return;
        }
        filterFinished = false;
        sourceFinished = false;
        outputFile = output;
        source.start(h264, audio, timestamp);
        processing = true;
    }

    /**
     * After release, pause, resume and getPosition do nothing or return 0.
     */
    public void release() {
        if (null != filter) {
            filter.stop();
            filter = null;
        }
        if (null != source) {
            source.stop();
            source = null;
        }
        processing = false;
        filterFinished = false;
        sourceFinished = false;
    }

    public void pause(){
        if(source != null){
            source.pause();
        }
        if(filter != null){
            filter.pause();
        }
        paused = true;
    }

    public void resume(){
        if(source != null){
            source.resume();
        }
        if(filter != null){
            filter.resume();
        }
        paused = false;
    }

    public boolean isPaused(){
        return paused;
    }


    public void setPreviewEnabled(boolean enabled) {
        // enabled is passed unchanged to setMute.
        if (filter != null)
            filter.setMute(enabled);

    }

    public void setEncodeEnabled(boolean enabled) {
        if (filter != null)
            filter.setStopAtEnd(enabled);
    }


    /**
     * Completion is read from isMuted; with no filter it counts as done.
     */
    public boolean isFilterDone() {
        if (filter == null)
            return true;

        return filter.isMuted();
    }


    public long getPosition(){
        return source != null? source.getPlayedTime() : 0;
    }


    @Override
    public void onFinished() {
        // Whichever of the two finish callbacks arrives second triggers onComplete. Both flags are
        // reset in start and release.
        sourceFinished = true;
        if (sourceFinished && filterFinished && null != listener) {
            listener.onComplete();
        }
    }

    @Override
    public void onProgress(float progress) {

        // processing is set in start and cleared here, so filter.start runs once per start, on the
        // first progress tick after the video has begun.
        if (processing) {
            filter.start(outputFile);
            processing = false;
        }
        Log.d(TAG, " current progress " + progress);
        if (listener != null) {
            listener.onPlaybackProgress(progress);
        }
    }

    @Override
    public void onPlaybackFinished() {
        filterFinished = true;
        if (sourceFinished && filterFinished && null != listener) {
            listener.onComplete();
        }
    }

    public interface FilterPlayerCallback{
        void onPlaybackProgress(float progress);

        void onComplete();
    }
}
