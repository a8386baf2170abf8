/*
 * Popup window that hosts the gift picker layout, its header and the send button. The constructor
 * inflates the layout and starts the inner GiftInputLayout so it loads the gift list. It then
 * wires its own clicks: the balance and pay entries open the wallet, and the send button is
 * forwarded to the PositionCallback. release() unregisters the layout from GiftManager, and
 * onDismiss resets the picker.
 */
package com.quavovo.kushow.views.video.gift;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.views.BasePopupWindow;

/**
 * @描述: 赠送礼物
 */
public class GiftInputDialog extends BasePopupWindow implements View.OnClickListener{

	private RelativeLayout rootView;
	private PositionCallback positionCallback;

	private CountPopWindow countPopWindow;
	private TextView balanceView, coinView, sendView, gotoPayView;
	private View countView;
	private GiftInputLayout giftInputLayout;

	public GiftInputDialog(Activity activity, PositionCallback callback) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (RelativeLayout) inflater.inflate(R.layout.gift_input_layout, null);
		setContentView(rootView);

		positionCallback = callback;
		
		giftInputLayout = (GiftInputLayout) rootView.findViewById(R.id.main_layout);
		giftInputLayout.start();
		// setActivity has to run before the count button is tapped, because the layout uses that
		// activity's window to place the count popup.
		giftInputLayout.setActivity(activity);
		countPopWindow = giftInputLayout.getCountPopWindow();

		rootView.setOnTouchListener(this);
		
		anchorView = giftInputLayout;
		
		// This runs after the layout has bound its own views, and a view keeps only one click
		// listener. So the send button's listener set here replaces the one the layout set. The
		// count button is not touched and stays with the layout.
		bindViews();
	}
	
	public void release() {
		if (giftInputLayout != null) {
			giftInputLayout.stop();
		}
	}

	private void bindViews() {
		balanceView = (TextView) rootView.findViewById(R.id.gift_input_head_balance_tv);
		balanceView.setOnClickListener(this);
		balanceView.setTag(0);
		coinView = (TextView) rootView.findViewById(R.id.gift_input_head_coin_tv);
		gotoPayView = (TextView) rootView.findViewById(R.id.gift_input_head_gotopay_tv);
		gotoPayView.setOnClickListener(this);
		gotoPayView.setTag(0);
		sendView = (TextView) rootView.findViewById(R.id.bottom_layout_send_gift_tv);
		sendView.setOnClickListener(this);
		sendView.setTag(0);
		countView = rootView.findViewById(R.id.bottom_layout_gift_count_dct);
	}

	public CountPopWindow getCountPopWindow() {
		return countPopWindow != null ? countPopWindow : null;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.gift_input_head_gotopay_tv:
		case R.id.gift_input_head_balance_tv:
			ActivityUtil.openWallet(activity);
			break;
		default:
			if (positionCallback != null) {
				// Only the send button reaches this branch. Its Integer tag of 0 is passed along
				// with its id.
				positionCallback.onPositionChanged(view.getId(), (Integer) view.getTag());
			}
			break;
		}
	}

	private String balanceStr;
	public void setBalance(int balance) {
		balanceStr = String.format(activity.getResources().getString(R.string.balance_tatal_d), balance);
		balanceView.setText(balanceStr);
	}
	
	public void setCoin(int coin) {
		String coinStr = String.format(activity.getResources().getString(R.string.coin_tatal_d), coin);
		coinView.setText(coinStr);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}
	
	@Override
	public void onDismiss() {
		super.onDismiss();
		// Clears the chosen gift and count so the picker starts fresh when it is shown again.
		giftInputLayout.reset();
	}

}
