/*
 * Holds a drawable id and a name id, both set by the constructor.
 */
package com.quavovo.kushow.model.video;

public class NaviItem {

    public NaviItem(int drawableId, int nameId) {
        this.drawableId = drawableId;
        this.nameId = nameId;
    }

    public int nameId;

    public int drawableId;
}
