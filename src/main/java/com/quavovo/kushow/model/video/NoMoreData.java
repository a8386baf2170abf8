/*
 * Carries a tip id and a background color, both set by the constructor.
 */
package com.quavovo.kushow.model.video;

/**
 * listview底部的基类
 */
public class NoMoreData {

    public NoMoreData(int noMoreTip, int bgColor) {
        this.noMoreTip = noMoreTip;
        this.bgColor = bgColor;
    }

    public int noMoreTip;

    public int bgColor;
}
