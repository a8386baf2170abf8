/*
 * Text view showing a registration notice followed by an underlined service-terms name; a tap
 * anywhere on it opens the terms page in BaseWebViewActivity. The text and the click handler are
 * set when the view is built from code or after XML inflation.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.util.ApiUrls;

public class PrivacyTextView extends TextView implements View.OnClickListener{

    public PrivacyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivacyTextView(Context context) {
        super(context);
        initText();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initText();
    }

    private void initText() {
        String textBefor = getContext().getString(R.string.privacy_register);
        String textAfter = getContext().getString(R.string.privacy_user_service_name);

        SpannableStringBuilder ssb = new SpannableStringBuilder(textBefor);

        // The underline covers only the appended name: if the first string has 10 characters and
        // the name has 6, the span runs from 10 to 16.
        int start = ssb.length();
        ssb.append(textAfter);
        int end = ssb.length();

        ssb.setSpan(new UnderlineSpan(), start, end, 0);

        // The text goes to this view itself, whatever id it carries.
        setText(ssb);

        // The listener is on the whole view, so taps on the plain part also open the page.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), BaseWebViewActivity.class);
        intent.putExtra("actionbar_title", getResources().getString(R.string.privacy_user_service));
        intent.putExtra("base_webview_url", ApiUrls.serviceUrl);
        intent.putExtra("isJump2FirstPage", true);
        intent.putExtra("isNoShowBottomTool", true);
        // NEW_TASK lets the start succeed when the view's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
