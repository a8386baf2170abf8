/*
 * Holds one list row's view references and its index in public fields, with no behavior of its
 * own.
 */
package com.quavovo.kushow.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovo.kushow.views.RoundImageView;

public class ItemViewHolder {
    public View divider;
    public ImageView checkIcon;
    public TextView nickText;
    public RoundImageView avatar;
    public int index;
}
