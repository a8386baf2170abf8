package com.quavovo.kushow.filterandrecord.media;

import android.os.Environment;

/**
 * Folders of the recording pipeline on external storage. tempDir holds the .tmp files of the take
 * being recorded or edited (video.tmp, audio.tmp, videoinfo.tmp, ...); TEMP_PATH names the same
 * folder.
 */
public class StoragePaths {
    public static final String tempDir = Environment.getExternalStorageDirectory() + "/kushow/temp";
    public static final String TEMP_PATH = tempDir;
    // 片尾图片（带昵称）
    public static final String endBmpDir = Environment.getExternalStorageDirectory() + "/kushow/endbmp";
}
