/*
 * Shows short messages centred on screen in a custom layout with a title row, an optional left
 * icon and optional body text. Each static helper builds a new MessageToast, fills it through
 * showToast and shows it at once. show() attaches the inflated layout as the toast's view before
 * the platform displays it.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.NumberFormatUtil;

public class MessageToast extends Toast {
	private TextView titleView;
	private TextView bodyView;
	private View contentView;
	private Resources resources;

	/**
	 * Private, so toasts are made only through the static helpers. The layout is inflated without
	 * a parent, and its title and body views are kept.
	 */
	private MessageToast(Context context) {
		super(context);
		this.resources = context.getResources();
		contentView = LayoutInflater.from(context).inflate(
				R.layout.toast_layout, null);
		this.titleView = ((TextView) this.contentView.findViewById(R.id.toast_layout_title));
		this.bodyView = ((TextView) this.contentView.findViewById(R.id.toast_layout_text));
	}

	/**
	 * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set to
	 * its minimum size first.
	 */
	public void setIcon(Drawable icon) {
		icon.setBounds(0, 0,
				icon.getMinimumWidth(),
				icon.getMinimumHeight());
		this.titleView.setCompoundDrawables(icon, null, null, null);
	}

	public void setTitle(CharSequence title) {
		this.titleView.setText(title);
	}

	/**
	 * Both overrides send text to the body view rather than to Toast's default text.
	 */
	@Override
	public void setText(int paramInt) {
		this.bodyView.setText(paramInt);
	}

	@Override
	public void setText(CharSequence paramCharSequence) {
		this.bodyView.setText(paramCharSequence);
	}

	/**
	 * showToast takes icon, bodyText, titleText in that order. These helpers pass the message as
	 * titleText with a null body, so the body view is hidden and the text shows in the title row.
	 */
	public static void showResource(Context context, int resId) {
		showToast(context, null, null, context.getResources().getString(resId));
	}

	public static void showText(Context context, CharSequence text) {
		showToast(context, null, null, text);
	}

	public static void showIconResource(Context context,
			Drawable icon, int resId) {
		showIconText(context, icon, context.getResources()
				.getString(resId));
	}

	public static void showIconText(Context context,
			Drawable icon,
			CharSequence text) {
		showToast(context, icon, null, text);
	}

	public static void showToast(Context context,
			Drawable icon, CharSequence bodyText,
			CharSequence titleText) {
		MessageToast toast = new MessageToast(context);
		if (icon != null) {
			toast.getTitleView().setCompoundDrawables(icon,
							null, null, null);
			toast.setIcon(icon);
		} else {
			toast.getTitleView().setCompoundDrawables(null,
					null, null, null);
		}
		// A null body hides the body view entirely, and a null title leaves the layout's own title
		// text.
		if (bodyText != null) {
			toast.getBodyView().setVisibility(View.VISIBLE);
			toast.getBodyView().setText(
					bodyText);
		} else {
			toast.getBodyView().setVisibility(View.GONE);
		}
		if (titleText != null) {
			toast.setTitle(titleText);
		}
		toast.setGravity(
						Gravity.CENTER, 0, 0);
		toast.show();
	}

	private TextView getBodyView() {
		return this.bodyView;
	}

	private TextView getTitleView() {
		return this.titleView;
	}

	@Override
	public void show() {
		// Setting the view here means every show uses the custom layout.
		setView(this.contentView);
		super.show();
	}
	
	public static void show(Context context, int resId) {
		showResource(context, resId);
	}

	public static void showLocalized(Context context, int stringId) {
		// The text comes from NumberFormatUtil.getLoginFailureMessage for stringId and is shown in
		// the title row.
		showText(context, NumberFormatUtil.getLoginFailureMessage(stringId));
	}
}
