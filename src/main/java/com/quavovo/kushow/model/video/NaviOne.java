package com.quavovo.kushow.model.video;

public class NaviOne {

    /**
     * The first argument goes to drawableId and the second to nameId.
     */
    public NaviOne(int drawableId, int nameId) {
        this.drawableId = drawableId;
        this.nameId = nameId;
    }

    public int nameId;

    public int drawableId;
}
