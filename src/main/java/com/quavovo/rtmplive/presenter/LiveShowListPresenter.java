/*
 * Loads the live show list in pages of 50 through DataMode and passes results to a LoadListener.
 * onResult parses the status and drops the current user's own room and any host already listed
 * since the last refresh. It appends the rest and uses the page size to decide whether to report
 * the end of the list. seenOwners and the item list are cleared together whenever a load starts at
 * offset 0. Parse failures and error statuses are reported through StatsReporter.
 */
package com.quavovo.rtmplive.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.rtmplive.callback.LoadListener;
import com.quavovo.rtmplive.model.DataMode;
import com.quavovo.rtmplive.model.LiveShowListBean;
import com.quavovo.rtmplive.model.ResponseStateBean;

import java.util.HashMap;
import java.util.List;

/*
 * 直播列表Presenter
 * */
public class LiveShowListPresenter extends ToastPresenter implements RequestSender.ResultCallback {
    /**
     * Holds the last request as URL plus query string, reported when the server returns an error
     * status.
     */
    String requestUrl = "";
    private LoadListener<LiveShowListBean> listener;
    private DataMode dataMode;
    private HashMap<Integer, Boolean> seenOwners;  // 已加入列表的主播，用于去重
    
    public LiveShowListPresenter(String url) {
        dataMode = new DataMode<LiveShowListBean>(this, url);
        seenOwners = new HashMap<Integer, Boolean>();
    }

    public void setListener(LoadListener<LiveShowListBean> listener) {
        this.listener = listener;
    }
    
    public synchronized boolean loadData(int from) {
        RequestParams params = new RequestParams();
        params.put("start", from);
        params.put("version", 1);
        params.put("num", 50);
        // The built string is used only for the error report in onResult.
        requestUrl = dataMode.getUrl() + "?" + (params != null ? params.toString() : "");
        return dataMode.getData(from, params);
    }
    
    public List<LiveShowListBean> getItems() {
        return dataMode.getDatas();
    }

    @Override
    public synchronized void onResult(int httpCode, String content, int method, Object param) {
        if(httpCode == 200) {
            // The param is read as the start offset; any object whose string form is an integer
            // works.
            int from = Integer.parseInt("" + param);
            if(from == 0) {
                dataMode.getDatas().clear();
                seenOwners.clear();  // 清理已发现的用户
            }

            // This stays null if the content or status fails to parse, which leads to a failure
            // report below with no toast.
            ResponseStateBean responseState = null;
            try {
                JSONObject jObject = JSON.parseObject(content);
                responseState = JSON.parseObject(jObject.getString("response_status"), ResponseStateBean.class);
            }catch (JSONException | NullPointerException e){
                StatsReporter.reportStat("jsonexception",content);
            }

            if(responseState != null && responseState.getCode() == 0) {
                try {
                    // The content is parsed a second time, because the first parse exists only
                    // inside the try above.
                    JSONObject jObject = JSON.parseObject(content);
                    List<LiveShowListBean> datas = JSON.parseArray(JSON.parseObject(jObject.getString("response_data")).getString("rlist"), LiveShowListBean.class);
                    int filterSize = 0;  // 被过滤掉的条数
                    // Removing at i shifts the next row into i, so i-- makes the loop revisit that
                    // index. Example with owners [5, me, 5]: 5 is kept and me is removed. The
                    // second 5 then slides to index 1 and is removed as already seen, leaving [5]
                    // with filterSize 2.
                    for(int i=0;i<datas.size();i++) {
                        LiveShowListBean bean = datas.get(i);
                        /*
                         * 过滤自己的直播间和重复的主播
                         */
                        if(bean.getOwner() != HSingApplication.getInstance().getUid()){
	                        // Values are only ever true, so any entry means the host appeared on
	                        // an earlier row or page.
	                        if(seenOwners.get(bean.getOwner()) != null && seenOwners.get(bean.getOwner())) {
	                            datas.remove(i);
                                filterSize++;
	                            i--; 
	                        } else {
	                            seenOwners.put(bean.getOwner(), true);
	                        }
                        }else{
                        	datas.remove(i);
                            filterSize++;
                            i--; 
                        }
                    }
                    dataMode.addDatas(datas);
                    // 1 is passed as totalCount here, not the number of rows.
                    listener.onResult(true, 1);
                    // The threshold is 20 minus the filtered rows. With 12 rows kept after 3
                    // filtered, 12 < 17 holds and onFinished is called. With 47 kept after 3
                    // filtered, 47 < 17 is false and it is not.
                    if(datas.size() < 20 - filterSize) {
                        listener.onFinished();
                    }
                } catch (Exception e) {
                    showToast(HSingApplication.getInstance(), HSingApplication.getInstance().getResources().getString(R.string.network_broken));
                    listener.onResult(false, -1);
                }
            } else {
                if(responseState != null){
                    // The toast shows the code and the error text, and the stored request URL goes
                    // to the stats report.
                    showToast(HSingApplication.getInstance(), responseState.getCode() + ":" + responseState.getError());
                    StatsReporter.reportStat("TOAST_ERROR",requestUrl);
                }
                listener.onResult(false, -1);
            }
        } else {
            listener.onResult(false, -1);
        }
    }
}
