/*
 * Handles the registration request sent by CheckVerificationCodeActivity.registerUser. A uid in
 * the response object marks the user as registered on the activity, which then starts the login.
 * Otherwise the error is shown and a "register_fail" stats event is reported. A loading dialog is
 * shown when the request starts and dismissed on every result.
 */
package com.quavovo.kushow.ui.activity.login;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONObject;

class RegisterResponseHandler extends AsyncHttpResponseHandler {

    final CheckVerificationCodeActivity activity;
    final PersistentCookieStore cookieStore;

    RegisterResponseHandler(
            CheckVerificationCodeActivity activity, PersistentCookieStore cookieStore) {
        this.activity = activity;
        this.cookieStore = cookieStore;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoadingDialog.show(activity, R.string.registering);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        cookieStore.getCookies();
        LoadingDialog.dismiss();
        String strInfo = new String(responseBytes);

        try {

            JSONObject jsonObject = new JSONObject(strInfo);
            // 错误信息
            String errorMessage = ResponseParser.getErrorMessage(jsonObject);
            int errorCode = ResponseParser.getErrorCode(jsonObject);
            // A response_data that is not an object, or a uid that is not an int, lands in the
            // inner catch, so the error code still decides the message below. For example, a
            // response_data of false leaves uid at 0 and takes the failure branch.
            try {
                if (jsonObject.has("response_data")) {
                    JSONObject responseData = jsonObject.getJSONObject("response_data");
                    if (responseData.has("uid")) {
                        activity.uid = responseData.getInt("uid");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 失败
                activity.registered = false;
            }

            // Nothing here resets uid, so a nonzero uid left by an earlier response also marks the
            // user as registered.
            if (activity.uid != 0) {
                // 成功
                activity.registered = true;
            }

            if (activity.registered) {
                // 成功
                MessageToast.showResource(activity, R.string.register_succeed);
                // Uses login type 1 with the phone number and password just registered.
                activity.startLogin(1, activity.phoneNumberEncode, activity.password);
            } else {
                // 失败
                if (errorCode == 20000) {
                    MessageToast.showText(activity, errorMessage);
                } else {
                    MessageToast.showText(activity, activity.getString(R.string.register_fail) + "(" + errorCode + ")");
                }
                StatsReporter.reportEvent("register_fail", HSingApplication
                        .getInstance().getString(R.string.register_fail)
                        + errorCode);
            }
        } catch (Exception e1) {
            // Any exception from parsing the body ends here, and both the message and the stats
            // label carry no code.
            e1.printStackTrace();
            MessageToast.showText(activity, activity.getString(R.string.register_fail));
            StatsReporter.reportEvent("register_fail", HSingApplication
                    .getInstance().getString(R.string.register_fail));
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        LoadingDialog.dismiss();
        String text = HSingApplication.getInstance().getString(R.string.net_is_invalid_tip) + "-100";
        // With no Throwable the text is the network tip plus "-100"; with one, the status code is
        // added in brackets, for example "(500)".
        if (error != null) {
            text = HSingApplication.getInstance().getString(R.string.net_is_invalid_tip) + "(" + statusCode + ")";
        }
        MessageToast.showText(activity, text);
        StatsReporter.reportEvent("register_fail", text);
    }
}
