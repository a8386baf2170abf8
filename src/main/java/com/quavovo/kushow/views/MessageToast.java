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

/**
 * A toast with a custom title and body view. The constructor is private, so instances come from
 * the static show methods.
 */
public class MessageToast extends Toast {
	private TextView titleView;
	private TextView bodyView;
	private View contentView;
	private Resources resources;

	private MessageToast(Context paramContext) {
		super(paramContext);
		this.resources = paramContext.getResources();
		contentView = LayoutInflater.from(paramContext).inflate(
				R.layout.toast_layout, null);
		this.titleView = ((TextView) this.contentView.findViewById(R.id.toast_layout_title));
		this.bodyView = ((TextView) this.contentView.findViewById(R.id.toast_layout_text));
	}

	/**
	 * Bounds are set first because setCompoundDrawables draws nothing for a drawable without
	 * bounds.
	 */
	public void setIcon(Drawable paramDrawable) {
		paramDrawable.setBounds(0, 0,
				paramDrawable.getMinimumWidth(),
				paramDrawable.getMinimumHeight());
		this.titleView.setCompoundDrawables(paramDrawable, null, null, null);
	}

	public void setTitle(CharSequence paramCharSequence) {
		this.titleView.setText(paramCharSequence);
	}

	@Override
	public void setText(int paramInt) {
		this.bodyView.setText(paramInt);
	}

	@Override
	public void setText(CharSequence paramCharSequence) {
		this.bodyView.setText(paramCharSequence);
	}

	public static void showResource(Context context, int resId) {
		showToast(context, null, null, context.getResources().getString(resId));
	}

	/**
	 * This text goes to the title view, and the body view is hidden.
	 */
	public static void showText(Context context, CharSequence text) {
		showToast(context, null, null, text);
	}

	public static void showIconResource(Context paramContext,
			Drawable paramDrawable, int paramInt) {
		showIconText(paramContext, paramDrawable, paramContext.getResources()
				.getString(paramInt));
	}

	public static void showIconText(Context paramContext,
			Drawable paramDrawable,
			CharSequence paramCharSequence) {
		showToast(paramContext, paramDrawable, null, paramCharSequence);
	}

	/**
	 * The argument order is icon, then body text, then title text. A null body hides the body
	 * view, and a null title leaves the layout's default text.
	 */
	public static void showToast(Context paramContext,
			Drawable paramDrawable, CharSequence paramCharSequence1,
			CharSequence paramCharSequence2) {
		MessageToast localMessageToast = new MessageToast(paramContext);
		if (paramDrawable != null) {
			localMessageToast.getTitleView().setCompoundDrawables(paramDrawable,
							null, null, null);
			localMessageToast.setIcon(paramDrawable);
		} else {
			localMessageToast.getTitleView().setCompoundDrawables(null,
					null, null, null);
		}
		if (paramCharSequence1 != null) {
			localMessageToast.getBodyView().setVisibility(View.VISIBLE);
			localMessageToast.getBodyView().setText(
					paramCharSequence1);
		} else {
			localMessageToast.getBodyView().setVisibility(View.GONE);
		}
		if (paramCharSequence2 != null) {
			localMessageToast.setTitle(paramCharSequence2);
		}
		localMessageToast.setGravity(
						Gravity.CENTER, 0, 0);
		localMessageToast.show();
	}

	private TextView getBodyView() {
		return this.bodyView;
	}

	private TextView getTitleView() {
		return this.titleView;
	}

	@Override
	public void show() {
		setView(this.contentView);
		super.show();
	}
	
	public static void show(Context context, int resId) {
		showResource(context, resId);
	}

	public static void showLocalized(Context context, int stringId) {
		showText(context, NumberFormatUtil.getLoginFailureMessage(stringId));
	}
}
