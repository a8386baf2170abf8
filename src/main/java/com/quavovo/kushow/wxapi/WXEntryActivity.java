package com.quavovo.kushow.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen the WeChat app returns to after a share. ShareManager records here what was last
 * sent: shareUrl (webpage shares), shareType (1 video, 3 webpage) and shareTarget (1 timeline,
 * 2 friend session). It has nothing to show and closes at once.
 */
public class WXEntryActivity extends Activity {
    public static String shareUrl;
    public static int shareType;
    public static int shareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
