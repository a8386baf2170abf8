/*
 * Gift picker panel that loads the user's purchasable and owned gifts, shows them in a paged grid,
 * and reports the chosen gift and quantity through EventDispatcher. refresh or reloadGifts asks
 * GiftManager to load gifts with this view as the callback. onResult parses the JSON into
 * giftBean, merges packet and owned gifts into the second-tab list temp, fills the pager and
 * caches the result to disk. Tab 1 shows the pay list and tab 2 shows temp; events -18 and -19
 * switch tabs in onEvent, which swaps the list and clears the selection. selectedGiftIndex,
 * selectedCountIndex and currentTab are shared by the click handlers and postSelectionEvent, which
 * posts event 110116 whenever the gift or quantity changes.
 */
package com.quavovo.rtmplive.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.GiftManager;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.http.RequestSender.ResultCallback;
import com.quavovo.kushow.views.DrawableCenterTextView;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.video.gift.CountPopWindow;
import com.quavovo.rtmplive.model.GiftDialogBean;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;
import com.quavovo.rtmplive.model.ResponseStateBean;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDialogLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener, EventDispatcher.EventCallback, ResultCallback {

    private GiftDialogViewPager giftPager;
    private CountPopWindow countPopWindow;
    /**
     * 选择数量
     */
    private DrawableCenterTextView countText;
    /**
     * 赠送按钮
     */
    private TextView sendText;
    private RelativeLayout mainLayout;
    /**
     * 重复赠送UI
     */
    private RepeatSend repeatSend;
    private Activity activity;
    /**
     * -1 means no gift is selected; otherwise this is an absolute index into the current tab's
     * list, page times 8 plus grid position.
     */
    private int selectedGiftIndex = -1;

    /**
     * Index into GiftManager's count arrays; the view ids 0 to 3 in onClick set it directly.
     */
    private int selectedCountIndex;
    /**
     * Set by requestFirstSelect and cleared only once onResult finds a non-empty pay list and
     * clicks the first cell.
     */
    private boolean autoSelectFirst = false;
    /**
     * 1 shows the pay list and 2 shows temp (packet plus owned gifts).
     */
    private int currentTab = 1;
    private View selectedView;
    private Drawable triangleUp;
    private Drawable triangleDown;
    private int selectedPosition;
    private LoadingTextView loadingView;
    private TextView noPacketText;
    GiftDialogBean giftBean;
    private Context context;
    /**
     * Tab in which the last selection was made, so clicking the same index after a tab switch
     * still counts as a new selection.
     */
    private int previousTab = 1;


    public GiftDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Registered for the two tab events for the life of the view until resetAndUnregister
        // unregisters it.
        EventDispatcher.getInstance().register(this, new int[]{-18, -19});

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void refresh() {
        loadingView.show();
        // Keeps whatever bean GiftManager returns right away; if that is null, the loading view
        // stays up until onResult hides it.
        giftBean = GiftManager.getInstance().loadOwnedGifts(this);
        if (giftPager != null && giftBean != null) {
            loadingView.hide();
            if (currentTab == 1) {
                giftPager.setGiftItems(giftBean.getPay());

            } else if (currentTab == 2) {
                giftPager.setGiftItems(giftBean.temp);
            }
        }

        triangleUp = getResources().getDrawable(R.drawable.ic_triangle_up2);
        triangleDown = getResources().getDrawable(R.drawable.ic_triangle_down2);
        // Switches the popup to bulkGiftCounts, replacing the quickGiftCounts set in bindViews,
        // and the label drops the amount prefix used there.
        countPopWindow.setCounts(GiftManager.bulkGiftCounts);
        countText.setText(GiftManager.bulkGiftCounts[selectedCountIndex]+context.getString(R.string.friends_song_muen_gift_count));
        if (!NetworkUtils.isNetworkConnected()) {
            MessageToast.showText(context, context.getString(R.string.net_is_invalid_tip));
            if (loadingView != null) {
                loadingView.hide();
            }
        }
        setCountDrawable(triangleUp);

    }


    /**
     * Unlike refresh, this leaves giftBean and the widgets untouched until onResult arrives.
     */
    public void reloadGifts() {
        GiftManager.getInstance().loadOwnedGifts(this);
    }

    private void bindViews() {
        loadingView = (LoadingTextView) findViewById(R.id.chat_bootombar_loading);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        giftPager = (GiftDialogViewPager) findViewById(R.id.gift_input_page);
        countText = (DrawableCenterTextView) findViewById(R.id.bottom_layout_gift_count_dct);
        sendText = (TextView) findViewById(R.id.bottom_layout_send_gift_tv);
        giftPager.setOnItemClickListener(this);
        countText.setOnClickListener(this);
        sendText.setOnClickListener(this);
        countPopWindow = new CountPopWindow(getContext(), this);
        countPopWindow.setOnDismissListener(this);
        countPopWindow.setCounts(GiftManager.quickGiftCounts);
        countText.setText(getContext().getString(R.string.friends_song_muen_gift_amount)+GiftManager.quickGiftCounts[selectedCountIndex]+
                getContext().getString(R.string.friends_song_muen_gift_count));
        repeatSend = (RepeatSend) findViewById(R.id.gift_input_repeat_send);
        noPacketText= (TextView) findViewById(R.id.chat_bootombar_nopacket);
    }

    /** 选择礼物 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the page-local position to a list index at 8 cells per page; page 2, cell 3
        // gives 19.
        int index = giftPager.currentPosition * 8 + position;
        // Clicking the same gift again in the same tab does nothing, so the chosen quantity
        // survives.
        if (index != selectedGiftIndex || previousTab != currentTab) {
            selectedCountIndex = 0;//重置第一个的数量
            if (countText != null) {
                int number = GiftManager.bulkGiftCounts[selectedCountIndex];
                countText.setText(number+getContext().getString(R.string.friends_song_muen_gift_count));
            }
            selectedView = parent;
            selectedPosition = position;
            giftPager.setSelectedItem(parent, position, currentTab);
            selectedGiftIndex = index;
            previousTab = currentTab;
            // Posted after selectedGiftIndex is updated so the event carries the new gift.
            postSelectionEvent();
            sendText.setVisibility(View.VISIBLE);
            repeatSend.cancelSend();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only entries with packetid -1 are decremented, and only the first one whose gid matches; if
     * none match, the list is unchanged. Example: num 5 minus 3 leaves 2, while 5 minus 5 leaves
     * 0, which is below 1, so the entry is removed.
     */
    public void consumeGift(int giftID, int num) {
        int length = giftBean.temp.size();
        for (int i = 0; i < length; i++) {
            GiftDialogEveryBean bean = giftBean.temp.get(i);
            if (giftID == bean.getGid()) {
                if (bean.getPacketid() == -1) {
                    bean.setNum(bean.getNum() - num);
                    if (bean.getNum() < 1) {
                        giftBean.temp.remove(bean);
                    }
                    // Pages are rebuilt only while tab 2 is showing, because temp is the list that
                    // tab displays.
                    if (currentTab == 2) {
                        giftPager.updatePointers();
                    }
                    // Leaving the loop right after a removal means the shifted indices and the old
                    // length are never used.
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These ids are handled as quantity choices and index bulkGiftCounts directly, so they
            // must stay within its length.
            case 0:
            case 1:
            case 2:
            case 3:
                //选择数量时候，只针对所购买的礼物
                if (countPopWindow != null) {
                    countPopWindow.dismiss();
                }
                if (countText != null) {
                    selectedCountIndex = v.getId();
                    int number = GiftManager.bulkGiftCounts[selectedCountIndex];
                    countText.setText(number+getContext().getString(R.string.friends_song_muen_gift_count));
                }
                postSelectionEvent();
                break;
            case R.id.bottom_layout_gift_count_dct:
                // The popup opens only in tab 1, and for gift ids 2001 to 2004 it stays closed, so
                // their quantity cannot be changed here.
                if (currentTab == 1) {//必须是已购买礼物标签，而且已经点中一个礼物
                    if (selectedGiftIndex != -1) {
                        int giftID = giftBean.getPay().get(selectedGiftIndex).getId();
                        if (giftID != 2001 && giftID != 2002 && giftID != 2003 && giftID != 2004) {
                            // The x offset is 1.57/3 of the screen width, so a 1080 px screen
                            // gives 565; y is 46.67 dp up from the bottom edge.
                            countPopWindow.showAtLocation(activity.getWindow().getDecorView(),
                                    Gravity.BOTTOM | Gravity.LEFT,
                                    (int) (1.57f * DisplayUtil.getScreenWidth(context) / 3.00f),
                                    DisplayUtil.dpToPx(getContext(), 46.67f));
                            setCountDrawable(triangleDown);
                        }
                    } else {//还没有点中礼物，进行提示
                        // With no gift chosen yet, the popup still opens, at 1.52/3 of the width
                        // (547 px on a 1080 px screen).
                        countPopWindow.showAtLocation(activity.getWindow().getDecorView(),
                                Gravity.BOTTOM | Gravity.LEFT,
                                (int) (1.52f * DisplayUtil.getScreenWidth((context)) / 3.00f),
                                DisplayUtil.dpToPx(getContext(), 46.67f));
                        setCountDrawable(triangleDown);
                    }
                }
                break;
        }
    }

    /**
     * data carries the chosen quantity, extra carries the chosen bean or null, and extraInfo tells
     * listeners the source tab (0 for pay, 1 for temp). Nothing is posted while that tab's list is
     * empty, and giftBean must already be set.
     */
    private void postSelectionEvent() {
        if (currentTab == 1) {
            EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(110116);
            event.data = GiftManager.bulkGiftCounts[selectedCountIndex];
            event.extraInfo = 0;
            if (giftBean.getPay().size() > 0) {
                if (selectedGiftIndex != -1) {
                    event.extra = giftBean.getPay().get(selectedGiftIndex);
                } else {
                    event.extra = null;
                }
                EventDispatcher.getInstance().post(event);
            }
        } else if (currentTab == 2) {
            EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(110116);
            event.data = GiftManager.bulkGiftCounts[selectedCountIndex];

            event.extraInfo = 1;
            if (giftBean.temp.size() > 0) {
                if (selectedGiftIndex != -1) {
                    // The tab-2 bean is marked with type 1 before it is sent in the event.
                    giftBean.temp.get(selectedGiftIndex).setType(1);
                    event.extra = giftBean.temp.get(selectedGiftIndex);
                } else {
                    event.extra = null;
                }
                EventDispatcher.getInstance().post(event);
            }
        }
    }

    private void setCountDrawable(Drawable drawableRight) {
        if (countText != null) {
            //非常重要，必须设置setBounds ，否则出不来图片
            drawableRight.setBounds(0, 0,
                    DisplayUtil.dpToPx(getContext(),9.33f),
                    DisplayUtil.dpToPx(getContext(),5.33f));
            countText.setCompoundDrawables(null, null, drawableRight, null);
        }
    }

    public void requestFirstSelect() {
        autoSelectFirst = true;
    }

    @Override
    public void onDismiss() {
        setCountDrawable(triangleUp);
    }

    public CountPopWindow getCountPopWindow() {
        if (countPopWindow != null) {
            return countPopWindow;
        }
        return null;
    }

    public void resetSelection() {
        // Clears the selection in both this view and the pager, then posts the event with a null
        // gift so listeners drop their choice.
        selectedGiftIndex = -1;

        selectedCountIndex = 0;//重置第一个的数量
        countText.setText(GiftManager.bulkGiftCounts[selectedCountIndex] + context.getString(R.string.friends_song_muen_gift_count));
        giftPager.setSelectedItem(null, 0, currentTab);
        postSelectionEvent();
        sendText.setVisibility(View.VISIBLE);
        repeatSend.cancelSend();
        selectedView = null;
    }

    /**
     * Only statusCode == 200 is handled. The body needs response_status with an empty or null error.
     * response_data must hold "pay" and may hold owned_gift with "owned" and "packet". The loading
     * view is hidden for every result.
     */
    @Override
    public void onResult(int statusCode, String rawResult, int operation, Object extraParams) {
        if (loadingView != null) {
            loadingView.hide();
        }
        if (statusCode == 200) {
            try {
                JSONObject all = new JSONObject(rawResult);
                ResponseStateBean responseState = com.alibaba.fastjson.JSONObject.parseObject(all.getString("response_status"), ResponseStateBean.class);
                if (responseState != null) {
                    if (responseState.getError() == null || responseState.getError().equals("")) {
                        JSONObject response_data;
                        if (all.has("response_data")) {
                            response_data = all.getJSONObject("response_data");
                            // An existing bean is cleared and refilled rather than replaced by a
                            // new object.
                            if (giftBean != null) {
                                giftBean.clearAll();
                            } else {
                                giftBean = new GiftDialogBean();
                            }
                            giftBean.setPay(com.alibaba.fastjson.JSONObject.parseArray(response_data.getString("pay"), GiftDialogEveryBean.class));
                            //判断是否有已购买的礼包
                            boolean packetEventPosted=false;
                            if(response_data.has("owned_gift")){
                                JSONObject owned_gift = response_data.getJSONObject("owned_gift");
                                giftBean.setOwned(com.alibaba.fastjson.JSONObject.parseArray(owned_gift.getString("owned"), GiftDialogEveryBean.class));
                                List<GiftDialogBean.Packet> entities = com.alibaba.fastjson.JSONObject.parseArray(owned_gift.getString("packet"), GiftDialogBean.Packet.class);
                                int length = entities.size();
                                // Flattens every packet into giftBean.packet, stamping each
                                // contained gift with its packet's addtime and packetid.
                                for (int i = 0; i < length; i++) {
                                    GiftDialogBean.Packet packet = entities.get(i);
                                    List<GiftDialogEveryBean> content = packet.getContext();
                                    int contentSize = content.size();
                                    for (int j = 0; j < contentSize; j++) {
                                        GiftDialogEveryBean gift = content.get(j);
                                        gift.setAddtime(packet.getAddtime());
                                        gift.setPacketid(packet.getPacketid());
                                        giftBean.packet.add(gift);
                                    }
                                }
                                // -1 means no count was stored yet, so the first load never posts.
                                // Example: stored 2 and now 3 packets, so event -20 with data 1 is
                                // posted; the new count is stored either way.
                                int oldPacketCount = PreferenceStore.getInstance().getInt("old_packets_num", -1);
                                if (oldPacketCount != -1 && entities.size() > oldPacketCount) {
                                    packetEventPosted=true;
                                    EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(-20);
                                    event.data = 1;
                                    EventDispatcher.getInstance().post(event);
                                }
                                PreferenceStore.getInstance().putInt("old_packets_num", entities.size());
                            }
                            // The pay-list check runs only when no packet event went out, so at
                            // most one -20 event is posted per result; data 2 marks growth of the
                            // pay list.
                            if(!packetEventPosted){
                                //排除有红包的情况
                                //判断付费礼物是否增加
                                int oldGiftCount = PreferenceStore.getInstance().getInt("old_gift_num", -1);
                                if (oldGiftCount != -1 && giftBean.getPay().size() > oldGiftCount) {
                                    EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(-20);
                                    event.data = 2;
                                    EventDispatcher.getInstance().post(event);
                                }
                            }
                            PreferenceStore.getInstance().putInt("old_gift_num", giftBean.getPay().size());
                            // temp lists packet gifts first, then owned gifts, and this order
                            // fixes the tab-2 positions that selectedGiftIndex points into.
                            giftBean.temp.addAll(giftBean.packet);
                            giftBean.temp.addAll(giftBean.getOwned());

                            if (giftPager != null) {
                                if (currentTab == 1) {
                                    giftPager.setGiftItems(giftBean.getPay());

                                } else if (currentTab == 2) {
                                    giftPager.setGiftItems(giftBean.temp);
                                }
                            }
                            // If the pay list is empty, the flag stays set and the first cell is
                            // clicked on a later result.
                            if (autoSelectFirst) {
                                if (giftBean.getPay().size() > 0) {
                                    autoSelectFirst = false;
                                    giftPager.getFirstGirdView().performItemClick(giftPager.getFirstGirdView(), 0, 0);
                                }
                            }
                            if(noPacketText!=null){
                                if(currentTab==1){
                                    noPacketText.setVisibility(View.GONE);
                                }else if(currentTab==2){
                                    if(giftBean!=null&&giftBean.temp.size()>0){
                                        noPacketText.setVisibility(View.GONE);
                                    }else{
                                        noPacketText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The whole bean is written as JSON into the download cache directory,
                            // replacing the file's contents since append is false.
                            PathUtils.writeTextLine(new File(PathUtils.getDownloadCacheDir(), "cache_liveshow_gift_list2"), com.alibaba.fastjson.JSONObject.toJSONString(giftBean), false);

                            ExecutorManager.getInstance().executeLong(new PreloadImagesRunnable(this));

                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After this the view receives no tab events; giftBean's lists are emptied but the object
     * itself is kept.
     */
    public void resetAndUnregister() {
        if(giftBean!=null){
            giftBean.clearAll();
        }
        EventDispatcher.getInstance().unregister(this);
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        // An event for the tab already showing is dropped, so tapping the active tab does not
        // reset the selection.
        if ((currentTab == 1 && event.requestId == -18) || (currentTab == 2 && event.requestId == -19)) {
            return;//tab 和点击事件冲突的地方
        }
        switch (event.requestId) {
            case -19:
                if (giftPager != null && giftBean != null) {
                    giftPager.setGiftItems(giftBean.temp);
                }
                // previousTab takes the old tab before currentTab changes, so the next onItemClick
                // sees a tab change.
                previousTab = currentTab;
                currentTab = 2;
                if(noPacketText!=null){
                    if(giftBean!=null&&giftBean.temp.size()>0){
                        noPacketText.setVisibility(View.GONE);
                    }else{
                        noPacketText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case -18:
                noPacketText.setVisibility(View.GONE);
                if (giftPager != null && giftBean != null) {
                    giftPager.setGiftItems(giftBean.getPay());

                }
                previousTab = currentTab;
                currentTab = 1;
                break;
            default:
                break;
        }
        // Every event that gets past the check ends here, which clears the selection and posts the
        // selection event for the new tab.
        resetSelection();
    }
}
