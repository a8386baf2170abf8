package com.quavovo.kushow.model;

/**
 * The state of a work's upload to the UCloud object store, saved as JSON between runs
 * (UploadManager): the tokens the server gave, the file being sent (stage 1 the merged video,
 * 2 the original video, 3 the cover image) and the percent acknowledged so far.
 */
public class UCloud {
    public UCloudTokenBean bean;
    private int stage = 1;
    private int percent;

    public UCloudTokenBean getBean() {
        return bean;
    }

    public void setBean(UCloudTokenBean bean) {
        this.bean = bean;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /** The file of the current stage, or null when no tokens came yet. */
    public UCloudTokenBean.FileInfo currFileInfo() {
        if (bean == null) {
            return null;
        }
        return stage == 1 ? bean.getMergeVideoFile() : stage == 2 ? bean.getOriginVideoFile() : bean.getCoverImgFile();
    }
}
