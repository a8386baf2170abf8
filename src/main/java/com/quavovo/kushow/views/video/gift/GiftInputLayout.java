/*
 * Gift picker panel made of a paged grid of gifts, a count button that opens a CountPopWindow, and
 * a send button. start() registers with GiftManager and requests the gift list, and
 * onGiftMenuLoaded fills the pager. Choosing a gift or a count updates giftCountIndex and
 * selectedItemPosition, then posts one event carrying the count and the chosen item, or null.
 * stop() unregisters, and reset() returns the selection and count to their first state.
 */
package com.quavovo.kushow.views.video.gift;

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
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.GiftManager;
import com.quavovo.kushow.model.FriendsSongGiftItem;
import com.quavovo.kushow.model.FriendsSongMenuGiftItem;
import com.quavovo.kushow.views.DrawableCenterTextView;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftInputLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener, GiftManager.GiftListener {

    private Context context;
    private RelativeLayout mainLayout;
    private Activity activity;

    private GiftViewPage giftPage;
    private CountPopWindow countPopWindow;
    private DrawableCenterTextView countButton;
    private TextView sendButton;
    private Drawable triangleUpDrawable, triangleDownDrawable;

    private ArrayList<FriendsSongMenuGiftItem> giftMenuItems;
    /**
     * Index into GiftManager.quickGiftCounts, not the count itself; 0 picks the first quick count.
     */
    private int giftCountIndex;
    /**
     * Absolute position in the full gift list across all pages, or -1 when no gift is chosen.
     */
    private int selectedItemPosition = -1;
    private LoadingTextView loadingView;

    public GiftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Child views exist only once inflation ends, so the lookups and the popup are built here
     * rather than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * This has to run before any click reaches this view, since postGiftSelection reads
     * giftMenuItems, which is created here.
     */
    public void start() {
        giftMenuItems = new ArrayList<>();
        // The listener is added before the load request, so a result delivered during loadGiftList
        // still reaches onGiftMenuLoaded.
        GiftManager.getInstance().addListener(this);

        loadingView.show();
        GiftManager.getInstance().loadGiftList();

        triangleUpDrawable = getResources().getDrawable(R.drawable.ic_triangle_up);
        triangleDownDrawable = getResources().getDrawable(R.drawable.ic_triangle_down);

        // Without a network the loading view is hidden and a toast is shown, though the load
        // request has already been made.
        if (!NetworkUtils.isNetworkConnected()) {
            MessageToast.showText(context, context.getString(R.string.net_is_invalid_tip));
            if (loadingView != null) {
                loadingView.hide();
            }
        }

        setCountDrawable(triangleUpDrawable);
    }

    private void bindViews() {
        loadingView = (LoadingTextView) findViewById(R.id.chat_bootombar_loading);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        giftPage = (GiftViewPage) findViewById(R.id.gift_input_page);
        countButton = (DrawableCenterTextView) findViewById(R.id.bottom_layout_gift_count_dct);
        sendButton = (TextView) findViewById(R.id.bottom_layout_send_gift_tv);

        giftPage.setOnItemClickListener(this);
        countButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        countPopWindow = new CountPopWindow(getContext(), this);
        countPopWindow.setOnDismissListener(this);
        countPopWindow.setCounts(GiftManager.quickGiftCounts);

        // giftCountIndex is still 0 here, so the button starts with the first quick count.
        countButton.setText(getContext().getString(R.string.friends_song_muen_gift_amount)
                + GiftManager.quickGiftCounts[giftCountIndex] + getContext().getString(R.string.friends_song_muen_gift_count));
    }

    public void stop() {
        GiftManager.getInstance().removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Pages hold eight items, so page 1, cell 3 maps to 8*1+3 = 11 in giftMenuItems.
        int actualPosition = giftPage.currentPosition * 8 + position;
        // Picking a gift resets the count to the first option.
        giftCountIndex = 0;
        if (countButton != null) {
            int toSendGiftCount = GiftManager.quickGiftCounts[giftCountIndex];
            countButton.setText(getContext().getString(R.string.friends_song_muen_gift_amount) + toSendGiftCount + getContext().getString(R.string.friends_song_muen_gift_count));
        }
        // Highlighting goes through the pager so that cells on other pages are cleared. Tapping
        // the same gift again toggles it off both here and in the adapter.
        giftPage.highlightItem(parent, position);

        if (actualPosition == selectedItemPosition) {
            selectedItemPosition = -1;
        } else {
            selectedItemPosition = actualPosition;
        }

        postGiftSelection();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // the count options of the popup use their index as view id
            case 0:
            case 1:
            case 2:
            case 3:
                // The chosen row's id is its index in quickGiftCounts, so it becomes
                // giftCountIndex directly.
                if (countPopWindow != null) {
                    countPopWindow.dismiss();
                }
                if (countButton != null) {
                    giftCountIndex = view.getId();
                    int toSendGiftCount = GiftManager.quickGiftCounts[giftCountIndex];
                    countButton.setText(getContext().getString(R.string.friends_song_muen_gift_amount) + toSendGiftCount + getContext().getString(R.string.friends_song_muen_gift_count));
                }
                postGiftSelection();
                break;
            case R.id.bottom_layout_gift_count_dct:
                // Shown over the activity's decor view, anchored bottom-left with offsets of 64dp
                // and 56dp. The arrow flips down while the popup is open, and onDismiss flips it
                // back.
                countPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, DisplayUtil.dpToPx(getContext(), 64f), DisplayUtil.dpToPx(getContext(), 56f));
                setCountDrawable(triangleDownDrawable);
                break;
            default:
                break;
        }
    }

    private void postGiftSelection() {
        // Nothing is posted until the gift list has loaded. The event's data is the count value,
        // for example quickGiftCounts[0] after a reset, and extra is the chosen item or null.
        if (giftMenuItems.size() > 0) {
            EventDispatcher.ResponseEvent responseEvent = new EventDispatcher.ResponseEvent(110116);
            responseEvent.data = GiftManager.quickGiftCounts[giftCountIndex];
            if (selectedItemPosition != -1) {
                responseEvent.extra = giftMenuItems.get(selectedItemPosition);
            } else {
                responseEvent.extra = null;
            }
            EventDispatcher.getInstance().post(responseEvent);
        }
    }

    private void setCountDrawable(Drawable drawable) {
        if (countButton != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without them the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            countButton.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void onDismiss() {
        setCountDrawable(triangleUpDrawable);
    }

    @Override
    public void onGiftMenuLoaded(boolean isSuccess, ArrayList<FriendsSongMenuGiftItem> giftList, ArrayList<FriendsSongMenuGiftItem> speGiftList) {
        // On failure nothing changes: the previous list stays and the loading view is left as it
        // was.
        if (isSuccess) {
            giftMenuItems.clear();
            giftMenuItems.addAll(giftList);
            if (giftPage != null) {
                // The same list goes to the pager, which builds its pages from it.
                giftPage.setGiftItems(giftList);
            }
            if (loadingView != null) {
                loadingView.hide();
            }
        }
    }

    @Override
    public void onUserRankLoaded(boolean isSuccess, ArrayList<FriendsSongMenuGiftItem> giftMenuList, int sendMenuCount, int recvMenuCount) {

    }

    @Override
    public void onGiftSent(int giftId, JSONObject giftItem, int level, int balance, int coin) {

    }

    @Override
    public void onRankLoaded(boolean isSuccess, ArrayList<FriendsSongGiftItem> rankList) {

    }

    public CountPopWindow getCountPopWindow() {
        return countPopWindow != null ? countPopWindow : null;
    }

    public void reset() {
        selectedItemPosition = -1;
        giftCountIndex = 0;
        countButton.setText(getContext().getString(R.string.friends_song_muen_gift_amount)
                + GiftManager.quickGiftCounts[giftCountIndex] + getContext().getString(R.string.friends_song_muen_gift_count));
        // A null view makes the pager clear the highlight on every page.
        giftPage.highlightItem(null, 0);
    }
}
