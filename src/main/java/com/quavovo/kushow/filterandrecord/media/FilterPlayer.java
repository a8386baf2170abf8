/*
 * Plays a recorded clip through a filtered video player on a GPUImageView alongside an audio
 * player, and passes progress and completion to a FilterPlayerCallback. start launches only the
 * video; the first progress tick from it starts the audio from the file given as audio. Completion
 * is reported once both onFinished and onPlaybackFinished have set their flags, in either order.
 * release stops and drops both players; after that the null-checked methods do nothing, and
 * getPosition returns 0.
 */
package com.quavovo.kushow.filterandrecord.media;

import android.util.Log;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterPlayer implements AudioPlayer.PlaybackListener,
        VideoPlayer.ProgressListener {
    private String TAG = "KFilterPalyer";
    private AudioPlayer audioPlayer;
    private VideoPlayer videoPlayer;
    private FilterPlayerCallback listener;
    private boolean processing;
    private File outputFile;
    private boolean paused;
    private boolean audioFinished;
    private boolean videoFinished;

    /**
     * Picks the video filter by FilterFactory type; path goes to the AudioPlayer.
     */
    public FilterPlayer(GPUImageView glView, FilterFactory.FilterType filterType, String path, FilterPlayerCallback listener){
       videoPlayer = new VideoPlayer(glView, filterType, this);
        audioPlayer = new AudioPlayer(path, this);
        this.listener = listener;
    }
    /**
     * Same as above, but the video player takes an effect path instead of a filter type.
     */
    public FilterPlayer(GPUImageView glView, String effectPath, String path, FilterPlayerCallback listener){
        videoPlayer = new VideoPlayer(glView, effectPath, this);
        audioPlayer = new AudioPlayer(path, this);
        this.listener = listener;
    }

    /**
     * Any null file makes this a no-op. Only the video player starts here; the audio player starts
     * on the first progress callback.
     */
    public void start(File videoInfo, File timePts, File video, File audio) {
        if (null == videoInfo || null == timePts || null == video || null == audio) {
            return;
        }
        audioFinished = false;
        videoFinished = false;
        // Held until the first onProgress passes it to audioPlayer.start.
        outputFile = audio;
        videoPlayer.start(videoInfo, timePts, video);
        processing = true;
    }

    public void release() {
        if (null != audioPlayer) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        if (null != videoPlayer) {
            videoPlayer.stop();
            videoPlayer = null;
        }
        // Clearing processing stops a late progress tick from calling start on the audio player,
        // which is now null.
        processing = false;
        audioFinished = false;
        videoFinished = false;
    }

    public void pause(){
        if(videoPlayer != null){
            videoPlayer.pause();
        }
        if(audioPlayer != null){
            audioPlayer.pause();
        }
        // Tracks only calls made on this object; isPaused returns it.
        paused = true;
    }

    public void resume(){
        if(videoPlayer != null){
            videoPlayer.resume();
        }
        if(audioPlayer != null){
            audioPlayer.resume();
        }
        paused = false;
    }

    public boolean isPaused(){
        return paused;
    }


    public void setMuted(boolean enabled) {
        if (audioPlayer != null)
            audioPlayer.setMute(enabled);

    }

    public void setStopAtEnd(boolean enabled) {
        if (audioPlayer != null)
            audioPlayer.setStopAtEnd(enabled);
    }


    /**
     * Returns the audio player's isMuted; with no audio player it returns true.
     */
    public boolean isMuted() {
        if (audioPlayer == null)
            return true;

        return audioPlayer.isMuted();
    }


    public long getPosition(){
        // Position comes from the video's played time alone.
        return videoPlayer != null? videoPlayer.getPlayedTime() : 0;
    }


    @Override
    public void onFinished() {
        // Both flags are reset in start and release, so completion needs both players to finish
        // after the latest start.
        videoFinished = true;
        if (videoFinished && audioFinished && null != listener) {
            listener.onComplete();
        }
    }

    @Override
    public void onProgress(float progress) {

        // processing is set in start and cleared here, so audioPlayer.start runs once per start, on the
        // first progress tick after the video has begun.
        if (processing) {
            audioPlayer.start(outputFile);
            processing = false;
        }
        Log.d(TAG, " current progress " + progress);
        if (listener != null) {
            // Forwarded on every tick, including the first one that starts the audio.
            listener.onPlaybackProgress(progress);
        }
    }

    @Override
    public void onPlaybackFinished() {
        audioFinished = true;
        if (videoFinished && audioFinished && null != listener) {
            listener.onComplete();
        }
    }

    /**
     * onComplete is called only after both the video and the audio report finished.
     */
    public interface FilterPlayerCallback{
        void onPlaybackProgress(float progress);

        void onComplete();
    }
}
