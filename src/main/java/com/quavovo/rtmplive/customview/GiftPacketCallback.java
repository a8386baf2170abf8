/*
 * Handles the server reply after a stored gift packet is sent. It first dismisses the loading
 * dialog whatever the outcome, then reads the response_status object from the JSON body. On
 * success it lowers the locally stored packet count by one and opens the gift in the dialog; on an
 * error it shows the error message as a short toast.
 */
package com.quavovo.rtmplive.customview;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;
import com.quavovo.rtmplive.model.ResponseStateBean;

class GiftPacketCallback implements RequestSender.ResultCallback{

    final GiftDialogViewPager pager;
    final GiftDialogEveryBean bean;
    GiftPacketCallback(GiftDialogViewPager pager,GiftDialogEveryBean bean)
    {
        this.pager=pager;
        this.bean=bean;
    }
    @Override
    public void onResult(int statusCode, String rawResult, int operation, Object extraParams) {
        LoadingDialog.dismiss();
        JSONObject jsonObject= JSONObject.parseObject(rawResult);
        ResponseStateBean responseStateBean= JSONObject.parseObject(jsonObject.getString("response_status"),ResponseStateBean.class);
        // Success means a status object whose error is null or empty. When no status object is
        // parsed, nothing happens beyond closing the dialog.
        if (responseStateBean!=null&&(responseStateBean.getError()==null||responseStateBean.getError().equals(""))){
            // one stored packet has been used up
            int num=PreferenceStore.getInstance().getInt("old_packets_num",0);
            // The pre-decrement stores the reduced value, so a stored count of 3 becomes 2.
            PreferenceStore.getInstance().putInt("old_packets_num",--num);
            pager.openDialog.showGift(bean);
        }else if (responseStateBean!=null){
            Toast.makeText(pager.getContext(),responseStateBean.getError(), Toast.LENGTH_SHORT).show();
        }
    }
}
