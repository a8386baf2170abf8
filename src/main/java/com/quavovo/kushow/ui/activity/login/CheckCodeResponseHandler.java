/*
 * Handles the server's answer to the code check sent by CheckVerificationCodeActivity.verifyCode.
 * An accepted code hands control back to the activity's registerUser, which starts the
 * registration request. A rejected code, a network failure or an unreadable body ends the flow
 * with a toast. Rejected codes and network failures also report a "register_fail" stats event. The
 * loading dialog is dismissed on every outcome.
 */
package com.quavovo.kushow.ui.activity.login;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONObject;

class CheckCodeResponseHandler extends AsyncHttpResponseHandler {

    final CheckVerificationCodeActivity activity;

    CheckCodeResponseHandler(CheckVerificationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        LoadingDialog.dismiss();
        // With no Throwable the text ends in "-100"; with one it ends in the status code in
        // brackets, so a 404 gives the network tip followed by "(404)".
        String text = HSingApplication.getInstance().getString(R.string.net_is_invalid_tip) + "-100";
        if (error != null) {
            text = HSingApplication.getInstance().getString(R.string.net_is_invalid_tip) + "(" + statusCode + ")";
        }
        MessageToast.showText(activity, text);
        StatsReporter.reportEvent("register_fail", text);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        LoadingDialog.dismiss();
        String strInfo = new String(responseBytes);

        try {

            JSONObject jsonObject = new JSONObject(strInfo);
            // 错误信息
            String errorMessage = ResponseParser.getErrorMessage(jsonObject);
            int errorCode = ResponseParser.getErrorCode(jsonObject);
            boolean accepted = false;
            // A missing response_data counts as rejected. A value that is neither a boolean nor
            // "true"/"false" throws and shows the generic error text.
            if (jsonObject.has("response_data")) {
                accepted = jsonObject.getBoolean("response_data");
            }
            if (accepted) {
                activity.registerUser();
            } else {
                // Only an error code of exactly 20000 shows the server's own message; any other
                // code shows the local verify-code error with the code appended, so 1234 gives
                // that text followed by "(1234)".
                if (errorCode == 20000) {
                    MessageToast.showText(activity, errorMessage);
                } else {
                    MessageToast.showText(activity, activity.getString(R.string.verify_code_error) + "(" + errorCode + ")");
                }
                // The stats label is the check-code string with the error code appended directly,
                // with no separator.
                StatsReporter.reportEvent("register_fail", HSingApplication
                        .getInstance().getString(R.string.check_verify_code)
                        + errorCode);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            MessageToast.showText(activity, activity.getString(R.string.verify_code_error));
        }
    }
}
