/*
 * Holds two int arrays and the selected index, selectPos.
 */
package com.quavovo.kushow.model.video;

/**
 * 上传照片的编辑使用的mv
 */
public class EditVideoMv {

    public int[] mvImgs;

    public int[] mvNames;

    public int selectPos;
}
