/*
 * Serializable record of one local draft that can be shallow-copied through clone; UNLOAD and
 * UPLOADED name the status values 0 and 1.
 */
package com.quavovo.kushow.model.video;

import java.io.Serializable;

/**
 * 草稿箱
 */
public class Draft implements Serializable, Cloneable {

    //草稿本地ID
    public int draftId;

    //服务器保存的顺序ID
    public int dubId;

    //草稿描述
    public String draftDesc;

    //草稿类型
    public int type;

    //草稿封面路径
    public String cover;

    //草稿版本
    public int vtype;

    //草稿专辑Id
    public int mp3Id;

    //草稿是否上传成功
    public boolean isUploaded;

    //草稿的创建时间
    public long createTime;

    //草稿最近一次的修改时间
    public long modifyTime;

    //草稿对应的原唱名称
    public String dubName;

    //是否正在上传
    public boolean isUploading;

    //上传进度
    public float uploadProgress;
    
    //用户选择的视频特效类型
    public int effectType;
    
    //用户选择的视频特效Id
    public int effectId;

    public static final int UNLOAD = 0x00;
    public static final int UPLOADED = 0x01;

    /**
     * 浅拷贝，失败时返回 null
     */
    @Override
    public Object clone() {
        Draft copy = null;
        try {
            // Object.clone throws CloneNotSupportedException only when Cloneable is missing, and
            // Draft declares it, so the catch does not fire for that reason.
            copy = (Draft) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }
}
