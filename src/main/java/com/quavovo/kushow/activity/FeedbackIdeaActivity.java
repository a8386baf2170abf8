/*
 * Collects feedback text and an optional contact, then posts them with the device info and app
 * version to the index URL. The reply comes back in onResult. The submit button is disabled while
 * a request is accepted and out, and it is enabled again when any reply arrives. The screen closes
 * only after a successful reply.
 */
package com.quavovo.kushow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.HardwareInfo;
import com.quavovo.kushow.util.PackageUtil;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.MessageToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's idea or problem (SubmitFeedback) with an optional contact, the device and the
 * app version; closes once the server has it.
 */
public class FeedbackIdeaActivity extends BasicActivity implements View.OnClickListener, RequestSender.ResultCallback {
    private EditText contentEdit;
    private EditText contactEdit;
    private View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_idea);
        TitleBarHelper.setup(getToolbar(), this, R.string.setting_suggestion_feedback, backClickListener);
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        contactEdit = (EditText) findViewById(R.id.feedback_contact);
        submitButton = findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Content made only of whitespace counts as empty, and nothing is sent.
        String content = contentEdit.getText().toString().trim();
        if (content.isEmpty()) {
            MessageToast.showResource(this, R.string.feedback_empty);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("action", "SubmitFeedback");
        params.put("content", content);
        // An empty contact is still sent, as an empty string.
        params.put("contact", contactEdit.getText().toString().trim());
        params.put("device", HardwareInfo.getDeviceInfo());
        params.put("version", PackageUtil.getVersionName(HSingApplication.getInstance()));
        // The button is disabled only when sendRequest accepted the request. On false it stays
        // enabled and a network tip shows.
        if (RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, 0, null)) {
            submitButton.setEnabled(false);
        } else {
            MessageToast.showResource(this, R.string.net_is_invalid_tip);
        }
    }

    @Override
    public void onResult(int statusCode, String result, int requestCode, Object extra) {
        // A reply that comes after the screen has closed is ignored.
        if (isFinishing()) {
            return;
        }
        submitButton.setEnabled(true);
        boolean sent = false;
        try {
            // Success needs status 200, a body and ResponseParser.isSuccess. A body that is not
            // JSON throws, leaves sent false and shows the failure message.
            sent = statusCode == 200 && result != null && ResponseParser.isSuccess(new JSONObject(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageToast.showResource(this, sent ? R.string.feedback_thanks : R.string.feedback_fail);
        if (sent) {
            finish();
        }
    }
}
