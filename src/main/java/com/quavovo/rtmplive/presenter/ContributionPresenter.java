/*
 * Loads a room's contribution ranking through DataMode and reports the outcome to a LoadListener.
 * loadData sends the room id and type, and the response comes back through onResult. When the
 * request started at offset 0, onResult clears the list, then appends the parsed ranking rows and
 * writes the room's coin or flower total into the first row. Both methods are synchronized on this
 * presenter. setListener must be called before a response arrives, because every branch of
 * onResult calls the listener.
 */
package com.quavovo.rtmplive.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.rtmplive.callback.LoadListener;
import com.quavovo.rtmplive.model.ContributionDialogBean;
import com.quavovo.rtmplive.model.DataMode;
import com.quavovo.rtmplive.model.ResponseStateBean;

import java.util.List;

/*
 * 贡献榜Presenter
 * */
public class ContributionPresenter extends ToastPresenter implements RequestSender.ResultCallback{
    /**
     * rankType picks which total onResult reads: 1 reads coins and 2 reads flowers. Any other
     * value leaves both at 0.
     */
    private int roomId,type, rankType;
    private LoadListener<ContributionDialogBean> listener;
    private DataMode dataMode;

    public ContributionPresenter(String url, int rid, int type, int rankType) {
        this.roomId = rid;
        this.type = type;
        this.rankType = rankType;
        dataMode = new DataMode<ContributionDialogBean>(this, url);
    }

    public void setListener(LoadListener<ContributionDialogBean> listener) {
        this.listener = listener;
    }

    public synchronized boolean loadData(int from) {
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("type", type);
        return dataMode.getData(from, params);
    }

    public List<ContributionDialogBean> getItems() {
        return dataMode.getDatas();
    }

    @Override
    public synchronized void onResult(int httpCode, String content, int method, Object param) {
        if(httpCode == 200) {
            // The callback param is read as the start offset. Offset 0 means a fresh load, so the
            // old rows are dropped before new ones are appended.
            int from = Integer.parseInt("" + param);
            if(from == 0) {
                dataMode.getDatas().clear();
            }
            JSONObject jObject = JSON.parseObject(content);
            // This is parsed outside the try below, so only failures while reading the data
            // section get the network-broken toast.
            ResponseStateBean responseState = JSON.parseObject(jObject.getString("response_status"), ResponseStateBean.class);
            if(responseState.getCode() == 0) {
                try {
                    int coins = 0;
                    int flowers = 0;
                    if(rankType == 1) {
                        coins = jObject.getJSONObject("response_data").getIntValue("coins");
                    }
                    else if(rankType == 2) {
                        flowers = jObject.getJSONObject("response_data").getIntValue("flowers");
                    }
                    List<ContributionDialogBean> datas = JSON.parseArray(jObject.getJSONObject("response_data").getString("rank"), ContributionDialogBean.class);
                    // An empty rank list still counts as success; the totals are then not stored
                    // anywhere.
                    if(datas.size() > 0) {
                        // 金币数和鲜花数写入第一条记录
                        datas.get(0).setCoins(coins);
                        datas.get(0).setFlowers(flowers);
                    }
                    dataMode.addDatas(datas);
                    // 1 is passed as totalCount here, not a row count.
                    listener.onResult(true, 1);
                } catch (Exception e) {
                    showToast(HSingApplication.getInstance(), HSingApplication.getInstance().getResources().getString(R.string.network_broken));
                    listener.onResult(false, -1);
                }
            } else {
                // A nonzero code shows the server's error text as a toast.
                showToast(HSingApplication.getInstance(), responseState.getError());
                listener.onResult(false, -1);
            }
        } else {
            listener.onResult(false, -1);
        }
    }
}
