/*
 * Text span that, when tapped, starts one of two activities chosen by a dub id, and draws its text
 * in a fixed colour without an underline.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.ui.activity.WorkListActivity;
import com.quavovo.kushow.util.ApiUrls;

public class ClickableLinkSpan extends ClickableSpan {
    private Context context;
    private int dubId;

    public ClickableLinkSpan(Context context, int dubId) {
        this.context = context;
        this.dubId = dubId;
    }

    /**
     * Leaves dubId at 0, so taps on spans made here open the web view.
     */
    public ClickableLinkSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // A nonzero dubId opens the work list for that id. Zero opens ApiUrls.idolJumpUrl in the
        // web view.
        if (dubId != 0) {
            Intent intent = new Intent(context, WorkListActivity.class);
            intent.putExtra("extra_dub_id", dubId);
            // Starting an activity from a non-Activity context needs NEW_TASK, so the flag lets
            // any context be passed in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent i = new Intent(context, BaseWebViewActivity.class);
            i.putExtra("base_webview_url", ApiUrls.idolJumpUrl);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // Opaque colour with alpha ff, applied after super so it overrides the link colour that
        // super set.
        ds.setColor(0xff27c2a3);
    }
}
