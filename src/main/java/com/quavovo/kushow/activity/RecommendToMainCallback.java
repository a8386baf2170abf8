/*
 * Once the app config is loaded, leaves the hot-recommend screen for the main screen, passing the
 * activity's needUploadPortrait flag along as an intent extra, and finishes the recommend
 * activity.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;

import com.quavovo.kushow.api.AppConfig;
import com.quavovo.kushow.ui.activity.main.MainActivity;

class RecommendToMainCallback implements AppConfig.ConfigCallback {
    final HotRecommendActivity activity;

    RecommendToMainCallback(HotRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigLoaded() {
        Intent intent = new Intent(this.activity, MainActivity.class);
        intent.putExtra("need_upload _portrait", this.activity.needUploadPortrait);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
