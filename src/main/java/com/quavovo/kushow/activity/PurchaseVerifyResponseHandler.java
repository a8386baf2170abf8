/*
 * Handles the server's verdict on a wallet purchase. It reads tradeId, complete_status and
 * transaction_id from response_data and shows a toast for known statuses. After a completed
 * purchase it also refreshes the user info. Any status other than -1 is saved to the local
 * transaction record, and a pay log line is written on every path, including a JSON parse failure.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.R;
import com.quavovo.kushow.db.TransactionDao;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.views.MessageToast;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseVerifyResponseHandler implements RequestSender.ResultCallback {
    final WalletActivity activity;

    PurchaseVerifyResponseHandler(WalletActivity walletActivity) {
        this.activity = walletActivity;
    }

    @Override // com.quavovo.kushow.http.RequestSender.ResultCallback
    public void onResult(int statusCode, String result, int method, Object extra) {
        String transactionId = null;
        int status = -1;
        try {
            // Reset to empty so the log shows an empty order id, not null, when the field is
            // absent.
            transactionId = "";
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("response_data")) {
                JSONObject jsonObject2 = jsonObject.getJSONObject("response_data");
                // Defaults to -1 when absent; the value is passed unchanged to the transaction
                // update.
                int trade = jsonObject2.has("tradeId") ? jsonObject2.getInt("tradeId") : -1;
                if (jsonObject2.has("complete_status")) {
                    status = jsonObject2.getInt("complete_status");
                } else {
                    status = -1;
                }
                if (jsonObject2.has("transaction_id")) {
                    transactionId = jsonObject2.getString("transaction_id");
                }
                // Status 3, and any other unlisted value, shows no toast but is still saved below.
                switch (status) {
                    case 0:
                        MessageToast.showResource(this.activity, R.string.buy_in_failure);
                        break;
                    case 1:
                        MessageToast.showIconResource(this.activity, this.activity.getResources().getDrawable(R.drawable.ic_), R.string.buy_in_success);
                        this.activity.refreshUserInfo();
                        break;
                    case 2:
                        MessageToast.showResource(this.activity, R.string.buy_no_product);
                        break;
                    case 4:
                        MessageToast.showResource(this.activity, R.string.buy_no_price);
                        break;
                }
                // -1 marks a missing status, so nothing is written to the database in that case.
                if (status != -1) {
                    TransactionDao.getInstance(this.activity).updateTransactionStatus(status, trade, transactionId);
                }
            } else {
                status = -1;
                transactionId = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also runs after a parse failure, logging whatever id and status were read before the
        // exception.
        WalletActivity.writePayLog(".verify from server,OrderId:" + transactionId + ",Status:" + status);
    }
}
