/*
 * Pages through the users who contributed to a target user, 20 at a time, through DataMode.
 * loadData sends the offset, page size, action and target uid. onResult clears the list on offset
 * 0 and builds a ShowerInfoBean for each returned user from its UserInfo and live level. It then
 * reports the ticket total to the LoadListener, and calls onFinished as well when a page has fewer
 * than 20 rows. The listener must be set before any response arrives.
 */
package com.quavovo.rtmplive.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.rtmplive.callback.LoadListener;
import com.quavovo.rtmplive.model.DataMode;
import com.quavovo.rtmplive.model.ResponseStateBean;
import com.quavovo.rtmplive.model.ShowerInfoBean;

import java.util.List;

import org.json.JSONException;

/*
 * 贡献列表Presenter
 * */
public class DevoteUserPresenter extends ToastPresenter implements RequestSender.ResultCallback{
    private int targetUid;
    private LoadListener<UserInfo> listener;
    private DataMode dataMode;

    public DevoteUserPresenter(int uid, String url) {
        this.targetUid = uid;
        dataMode = new DataMode<ShowerInfoBean>(this, url);
    }

    public void setListener(LoadListener<UserInfo> listener) {
        this.listener = listener;
    }

    public synchronized boolean loadData(int from) {
        RequestParams params = new RequestParams();
        params.put("from", from);
        // This is the page size, and the short-page check in onResult uses the same 20.
        params.put("num", 20);
        params.put("action", "GetDevoteUserList");
        params.put("target_uid", targetUid);
        return dataMode.getData(from, params);
    }

    public List<ShowerInfoBean> getItems() {
        return dataMode.getDatas();
    }

    @Override
    public synchronized void onResult(int httpCode, String content, int method, Object param) {
        if(httpCode == 200) {
            // The param must be an Integer instance here, or the cast throws.
            int from = (Integer) param;
            if(from == 0) {
                dataMode.getDatas().clear();
            }
            JSONObject jObject = JSON.parseObject(content);
            ResponseStateBean responseState = JSON.parseObject(jObject.getString("response_status"), ResponseStateBean.class);
            // Success here is judged by the error text, not by the status code as in the sibling
            // presenters.
            if(responseState.getError().equals("")) {
            	// totalTicketCount goes to the listener as totalCount.
            	int totalNum = jObject.getJSONObject("response_data").getJSONObject("devoteUsers").getIntValue("totalTicketCount");
            	JSONArray array = jObject.getJSONObject("response_data").getJSONObject("devoteUsers").getJSONArray("list");
            	try {
					for(int i=0; i<array.size(); i++) {
						// Each fastjson item is re-serialized and parsed as an org.json object,
						// the type UserInfo.parseFromJson accepts. liveLevelInfo is then read from
						// it back into a fastjson bean.
						UserInfo uInfo = UserInfo.parseFromJson(new org.json.JSONObject(array.getJSONObject(i).toJSONString()));
						ShowerInfoBean.LiveLevelInfo llinfo = JSON.parseObject(new org.json.JSONObject(array.getJSONObject(i).toJSONString()).getString("liveLevelInfo"), ShowerInfoBean.LiveLevelInfo.class);
						ShowerInfoBean sInfoBean= new ShowerInfoBean();
						sInfoBean.setLiveLevelInfo(llinfo);
						sInfoBean.setUserInfo(uInfo);
						// If a JSONException occurs partway through, the rows added so far stay in
						// the list while the listener is told the load failed.
						dataMode.addData(sInfoBean);
					}
					
	                listener.onResult(true, totalNum);
	                // Example: 13 rows returned means no further page, so onFinished follows the
	                // success report.
	                if(array.size() < 20) {
	                    listener.onFinished();
	                }
				}
				catch (JSONException e) {
					e.printStackTrace();
					listener.onResult(false, -1);
				}
            } else {
                showToast(HSingApplication.getInstance(), responseState.getError());
                listener.onResult(false, -1);
            }
        } else {
            listener.onResult(false, -1);
        }
    }
}
