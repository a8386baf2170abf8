package com.quavovo.kushow.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quavovo.kushow.R;

/**
 * A 'Loading...' dialog, show user the wait is on.
 */
public class SpinnerDialog extends ThemedDialog {

    private Animation rotateAnimation;
    private ImageView loadingImage;
    private Context ownerContext;

    /**
     * Create a dialog with the loading dialog style
     *
     * @param context
     */
    public SpinnerDialog(Context context) {
        this(context, R.style.loading_dialog);
    }

    /**
     * @param context
     * @param theme
     */
    public SpinnerDialog(Context context, int theme) {
        super(context, theme);
        // The owner context is kept so dismiss can check whether the creating Activity is
        // finishing.
        setOwnerContext(context);
    }


    /**
     * Set Owner context, the context the dialog was created with.
     *
     * @param context The owner context
     */
    private void setOwnerContext(Context context) {
        ownerContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);

        loadingImage = (ImageView) findViewById(R.id.loading_iv);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.set_progressbar);

        // Outside touches do not cancel the dialog. The cancelable flag itself is left unchanged.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate runs before the first onStart, so loadingImage is set here. The animation
        // restarts on every show.
        loadingImage.startAnimation(rotateAnimation);
    }

    @Override
    public void dismiss() {
        // loadingImage is null if dismiss is called before the dialog was ever shown.
        if (loadingImage != null) {
            // The animation is cleared even when the dismiss below is skipped.
            loadingImage.clearAnimation();
        }

        // skip dismissing when the owner activity is finishing
        if (!(ownerContext instanceof Activity && ((Activity) ownerContext).isFinishing())) {
            super.dismiss();
        }
    }
}
