package com.quavovo.kushow.model.video;

public class NaviOne {

    /**
     * The first argument goes to drawableId and the second to nameId.
     */
    public NaviOne(int drawResIds, int ids) {
        drawableId = drawResIds;
        nameId = ids;
    }

    public int nameId;

    public int drawableId;
}
