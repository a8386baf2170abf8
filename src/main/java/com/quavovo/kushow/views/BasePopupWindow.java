/*
 * Focusable full-width popup that dims its owning activity's window while shown. showAtLocation
 * sets the window alpha to 0.5, and onDismiss, registered on itself, restores 1.0; showAsDropDown
 * does not dim. As a touch listener it dismisses when a touch lifts above anchorView's top.
 */
package com.quavovo.kushow.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quavovo.kushow.R;

public class BasePopupWindow extends PopupWindow implements View.OnTouchListener, PopupWindow.OnDismissListener {

    protected View anchorView;
    protected Activity activity;
    private boolean dimEnabled = true;

    public BasePopupWindow(Context context) {
        super(context);

        // With a non-Activity context, activity stays null and setWindowAlpha does nothing.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setAnimationStyle(R.style.showFromBottom);
        setBackgroundDrawable(new ColorDrawable(0));

        // This registration is what restores the alpha; a later setOnDismissListener call replaces
        // it and the window would stay dimmed.
        setOnDismissListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (anchorView == null) {
            return false;
        }

        int anchorTop = anchorView.getTop();
        int touchY = (int) event.getY();

        // Example: with the anchor top at 400, a finger lifted at y 250 dismisses and one lifted
        // at 600 does not. Every event is consumed once an anchor exists.
        if (event.getAction() == MotionEvent.ACTION_UP && touchY < anchorTop) {
            dismiss();
        }

        return true;
    }

    /**
     * Change this only while the popup is hidden, since the same flag decides both dimming on show
     * and restoring on dismiss.
     */
    public void setDimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        if (dimEnabled) {
            setWindowAlpha(0.5f);
        }
    }

    /*
     * set the owning activity window's alpha
     */
    private void setWindowAlpha(float alpha) {
        if (activity != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = alpha; //0.0-1.0
            activity.getWindow().setAttributes(params);
        }
    }

    @Override
    public void onDismiss() {

        if (dimEnabled) {
            setWindowAlpha(1.0f);
        }
    }
}
