/*
 * Popup window for choosing and sending gifts, built on BasePopupWindow around a GiftDialogLayout
 * that holds the gift list. onClick handles the clickable views: it opens the wallet, switches
 * between the gift and packet tabs (posting event -18 or -19 through EventDispatcher), advances
 * the guide, or passes the clicked view's id and tag to the PositionCallback. After sends, the
 * caller keeps the view in step through resetAfterSend, setBalance and updateGiftCount, while
 * GiftInputListener restores the send controls when repeat sending is cancelled. Showing and
 * dismissing reload and reset the gift layout and report visibility to stateListener.
 */
package com.quavovo.rtmplive.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.views.BasePopupWindow;
import com.quavovo.kushow.views.video.gift.CountPopWindow;
import com.quavovo.rtmplive.callback.StateListener;
import com.quavovo.rtmplive.customview.GiftDialogLayout;
import com.quavovo.rtmplive.customview.RepeatSend;

public class GiftInputDialog extends BasePopupWindow implements View.OnClickListener
{

    /**
     * Receives the id and tag of any clicked view that onClick does not handle itself.
     */
    private PositionCallback sendListener;
    private StateListener stateListener;

    private RelativeLayout rootLayout;

    private TextView balanceView;
    private TextView gotoPayView;

    private View guideView;
    private TextView guidePostView;

    /**
     * sendGiftView and giftCountView are package-visible so GiftInputListener can show them again.
     */
    TextView sendGiftView;
    View giftCountView;
    private RepeatSend repeatSend;

    private ImageView giftLine;
    private ImageView packetLine;

    private TextView giftTab;
    private TextView packetTab;

    /**
     * Most recent formatted balance string, rebuilt by setBalance.
     */
    private String balanceText = "";
    private GiftDialogLayout giftLayout;
    private CountPopWindow countPopWindow;

    public GiftInputDialog(Activity activity, PositionCallback sendListener)
    {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.gift_input_layout2, null);// 显示布局

        this.setDimEnabled(false);
        setContentView(rootLayout);
        this.sendListener = sendListener;

        giftLayout = (GiftDialogLayout) rootLayout.findViewById(R.id.main_layout);
        giftLayout.refresh();
        giftLayout.setActivity(activity);
        countPopWindow = giftLayout.getCountPopWindow();
        rootLayout.setOnTouchListener(this);
        anchorView = giftLayout;
        initViews();
    }

    public void refreshGiftLayout()
    {
        if (giftLayout != null)
        {
            // Resets only the gift layout; the tabs and the guide keep their current state.
            giftLayout.resetAndUnregister();
        }
    }

    private void initViews()
    {
        balanceView = (TextView) rootLayout.findViewById(R.id.gift_input_head_balance_tv);
        balanceView.setOnClickListener(this);
        // Each clickable view gets tag 0. onClick's default branch casts the tag to Integer, so
        // any view that can reach that branch needs an Integer tag.
        balanceView.setTag(0);
        gotoPayView = (TextView) rootLayout.findViewById(R.id.gift_input_head_gotopay_tv);
        gotoPayView.setOnClickListener(this);
        gotoPayView.setTag(0);

        sendGiftView = (TextView) rootLayout.findViewById(R.id.bottom_layout_send_gift_tv);
        sendGiftView.setOnClickListener(this);
        sendGiftView.setTag(0);
        // giftCountView gets no click listener here; it is only shown and hidden.
        giftCountView = rootLayout.findViewById(R.id.bottom_layout_gift_count_dct);
        giftLine = (ImageView) rootLayout.findViewById(R.id.gift_input_header2_gift_line);
        packetLine = (ImageView) rootLayout.findViewById(R.id.gift_input_header2_packet_line);
        giftTab = (TextView) rootLayout.findViewById(R.id.gift_input_header2_gift);
        packetTab = (TextView) rootLayout.findViewById(R.id.gift_input_header2_packet);

        rootLayout.findViewById(R.id.gift_input_header2_gift_ll).setOnClickListener(this);
        rootLayout.findViewById(R.id.gift_input_header2_packet_ll).setOnClickListener(this);
        guideView = rootLayout.findViewById(R.id.gift_input_guide);
        guideView.setOnClickListener(this);
        guideView.setTag(0);
        guidePostView = (TextView) rootLayout.findViewById(R.id.gift_input_guide_post);
        guidePostView.setOnClickListener(this);
        guidePostView.setTag(0);

        repeatSend = (RepeatSend) rootLayout.findViewById(R.id.gift_input_repeat_send);
        repeatSend.setOnClickListener(this);
        repeatSend.setTag(0);
        // GiftInputListener brings back the send and count views that resetAfterSend hides in
        // combo mode.
        repeatSend.setOnCancleListener(new GiftInputListener(this));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.gift_input_head_balance_tv:
            // Both balance views open the wallet, and their tags are never read.
            case R.id.gift_input_head_gotopay_tv:
                ActivityUtil.openWallet(activity);
                break;
            case R.id.gift_input_header2_gift_ll:
                // Gift tab: the highlight color and underline move to it and -18 is posted. The
                // packet case mirrors this with -19.
                giftTab.setTextColor(0xff27c2a3);
                giftLine.setVisibility(View.VISIBLE);
                packetTab.setTextColor(0xff333333);
                packetLine.setVisibility(View.INVISIBLE);
                EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-18));
                break;
            case R.id.gift_input_header2_packet_ll:
                packetTab.setTextColor(0xff27c2a3);
                packetLine.setVisibility(View.VISIBLE);
                giftTab.setTextColor(0xff333333);
                giftLine.setVisibility(View.INVISIBLE);
                EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-19));
                break;
            case R.id.gift_input_guide:
                // Only the first click has an effect: it selects the first gift, shows
                // guidePostView and swaps the guide image. Once guidePostView is visible, later
                // clicks fall through to break.
                if (guidePostView.getVisibility() == View.GONE)
                {
                    giftLayout.requestFirstSelect();
                    guidePostView.setVisibility(View.VISIBLE);
                    guideView.setBackgroundResource(R.drawable.liveshow_guide_gift2);
                }
                break;
            default:
                // Reached by sendGiftView, guidePostView and repeatSend, all tagged 0, so
                // sendListener receives (viewId, 0).
                if (sendListener != null)
                {
                    sendListener.onPositionChanged(v.getId(), (Integer) v.getTag());
                }
                break;
        }
    }

    /**
     * In combo mode the repeat state is cleared and the send controls are hidden. Otherwise they
     * are left unchanged.
     */
    public void resetAfterSend(boolean comboMode)
    {
        if (comboMode)
        {

            repeatSend.reset();
            if (sendGiftView.getVisibility() == View.VISIBLE)
            {
                sendGiftView.setVisibility(View.GONE);
            }
            if (giftCountView.getVisibility() == View.VISIBLE)
            {
                giftCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Performs the same tab switch as a packet click in onClick, and also makes the guide visible.
     */
    public void selectPacketTab()
    {
        packetTab.setTextColor(0xff27c2a3);
        packetLine.setVisibility(View.VISIBLE);
        giftTab.setTextColor(0xff333333);
        giftLine.setVisibility(View.INVISIBLE);
        EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-19));
        guideView.setVisibility(View.VISIBLE);
    }

    public void hideGuide()
    {
        guideView.setVisibility(View.GONE);
    }

    /**
     * Identical to selectPacketTab except that guideView's visibility is left untouched; -19 is
     * still posted.
     */
    public void selectPacketTabQuietly()
    {
        packetTab.setTextColor(0xff27c2a3);
        packetLine.setVisibility(View.VISIBLE);
        giftTab.setTextColor(0xff333333);
        giftLine.setVisibility(View.INVISIBLE);
        EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-19));
    }

    public void setBalance(int balance)
    {
        // Formats balance into the xiu_coin_d resource string with String.format, which uses the
        // default locale.
        balanceText = String.format(activity.getResources().getString(R.string.xiu_coin_d), balance);
        balanceView.setText(balanceText);
    }

    public void updateGiftCount(int giftId, int num)
    {
        // Passes giftId and num straight to giftLayout.consumeGift; nothing else in this popup
        // changes.
        giftLayout.consumeGift(giftId, num);
    }

    public void setStateListener(StateListener listener)
    {
        stateListener = listener;
    }

    /**
     * stateListener gets true on every show and false on every dismiss. The gift layout
     * reloads its gifts while shown and resets its selection on dismiss.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y)
    {
        super.showAtLocation(parent, gravity, x, y);
        if (stateListener != null)
        {
            stateListener.onStateChanged(true);
        }
        giftLayout.reloadGifts();
    }

    @Override
    public void onDismiss()
    {
        super.onDismiss();
        if (stateListener != null)
        {
            stateListener.onStateChanged(false);
        }
        giftLayout.resetSelection();
    }
}
