package com.quavovo.rtmplive.customview;

import JNI.pack.KRoomUserInfo;

class GiftShowRunnable
        implements Runnable
{
    final GiftAniView view;
    final KRoomUserInfo userInfo;
    final String text;

    GiftShowRunnable(GiftAniView view, KRoomUserInfo userInfo, String text)
    {
        this.view = view;
        this.userInfo = userInfo;
        this.text = text;
    }

    public void run()
    {
        // Passes the captured user and text unchanged to titleView.setInfo when run.
        view.titleView.setInfo(userInfo, text);
    }
}
