/*
 * Holds two int arrays and the selected index, selectPos.
 */
package com.quavovo.kushow.model.video;

/**
 * 编辑上传视频的滤镜
 */
public class EditVideoFilter {

    public int[] filterImgs;

    public int[] filterNames;

    public int selectPos;

}
