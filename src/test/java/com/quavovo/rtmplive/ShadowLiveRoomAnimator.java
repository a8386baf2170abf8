package com.quavovo.rtmplive;

import android.view.View;

import com.quavovo.rtmplive.presenter.LiveRoomAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test double for one cosmetic part of LiveRoomAnimator: the endless bob (slideUp, whose end starts it again) that
 * the room's tips do once shown. Robolectric's paused looper runs view animations frame by frame and never comes
 * back from such an endless chain, so under test the bob does not start; everything else is the real class.
 */
@Implements(value = LiveRoomAnimator.class, isInAndroidSdk = false)
public class ShadowLiveRoomAnimator {
    @Implementation
    protected void slideUp(View v) {
    }
}
