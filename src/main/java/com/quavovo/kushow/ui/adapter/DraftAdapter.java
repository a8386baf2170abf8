/*
 * Lists saved drafts in a ListView, one recycled row per Draft, caching row views in a holder
 * stored as the view tag. Each row shows the dub name, the description or a placeholder, the
 * last-modified time (or the creation time if never modified), a cover loaded by creation time and
 * a type label. The draft whose id matches HSingApplication.draft is drawn as uploading: shaded,
 * with an overlay, issue button type 10 and the live uploadedCount. Other rows show any progress
 * percentage saved by UploadManager. Clicks on the issue button go to the PositionCallback with
 * the view id and the row position.
 */
package com.quavovo.kushow.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.ui.activity.PublicWorkActivity;
import com.quavovo.kushow.upload.UploadManager;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.TimeFormatter;
import com.quavovo.kushow.views.FocusBtn;
import com.quavovo.kushow.views.RoundImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 草稿箱列表
 */
public class DraftAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<Draft> drafts;
    private PositionCallback listener;
    /**
     * Progress shown only on the uploading row, formatted with the same has_upload string as the
     * saved percentages; setUploadedCount updates it.
     */
    private int uploadedCount = 0;

    public DraftAdapter(Context context, ArrayList<Draft> list, PositionCallback listener) {
        this.context = context;
        this.drafts = list;
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return drafts.size();
    }

    @Override
    public Object getItem(int position) {
        return drafts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Draft draft = drafts.get(position);
        // A row counts as uploading only when a global draft is set and its draftId equals this
        // row's draftId.
        boolean isUploading = HSingApplication.draft != null
                && HSingApplication.draft.draftId == draft.draftId;
        DraftViewHolder holder;

        if (convertView == null) {
            holder = new DraftViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_draft_box, viewGroup, false);
            holder.cover = (RoundImageView) convertView.findViewById(R.id.item_draft_box_avatar_riv1);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_draft_box_title_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_draft_box_time_tv);
            holder.tagText = (TextView) convertView.findViewById(R.id.item_draft_mouth_tag_tv);
            holder.issueButton = (FocusBtn) convertView.findViewById(R.id.item_draft_box_issue_fb);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_draft_box_name_tv);
            holder.transparentView = convertView.findViewById(R.id.transparent_view);
            holder.whiteShade = convertView.findViewById(R.id.item_draft_box_white_shade);
            holder.uploadingText = (TextView) convertView.findViewById(R.id.item_draft_box_uploading_tv);
            convertView.setTag(holder);
        } else {
            holder = (DraftViewHolder) convertView.getTag();
        }

        // The text is reset to empty rather than left alone, so a recycled row never keeps the
        // previous draft's name.
        if (draft.dubName != null && !draft.dubName.isEmpty()) {
            holder.nameText.setText(draft.dubName);
        } else {
            holder.nameText.setText("");
        }

        if (TextUtils.isEmpty(draft.draftDesc)) {
            holder.titleText.setText(HSingApplication.getInstance().getString(R.string.draft_no_desc));
        } else {
            holder.titleText.setText(draft.draftDesc);
        }

        // A modifyTime of 0 means the draft was never edited, so the creation time is shown
        // instead.
        if (draft.modifyTime == 0) {
            holder.timeText.setText(TimeFormatter.formatShortDateTime(draft.createTime));
        } else {
            holder.timeText.setText(TimeFormatter.formatShortDateTime(draft.modifyTime));
        }

        // Covers are looked up by the draft's createTime; when none is found the default cover is
        // shown.
        Bitmap coverBitmap = PublicWorkActivity.loadCover(draft.createTime);
        if (coverBitmap == null) {
            holder.cover.setImageResource(R.drawable.ic_default_cover);
        } else {
            BitmapDrawable coverDrawable = new BitmapDrawable(coverBitmap);
            holder.cover.setImageDrawable(coverDrawable);
        }

        // Type 0 is labelled by vtype (0 original video, 1 mouth show) and type 1 is labelled MV
        // show; any other value sets no label here.
        switch (draft.type) {
            case 0:
                if (draft.vtype == 0) {
                    holder.tagText.setText(R.string.orig_video);
                } else if (draft.vtype == 1) {
                    holder.tagText.setText(R.string.mouth_show);
                }
                break;
            case 1:
                holder.tagText.setText(R.string.MV_show);
                break;
            default:
                break;
        }

        // The row position stored as the tag is read back in onClick and passed to the listener.
        holder.issueButton.setOnClickListener(this);
        holder.issueButton.setTag(position);

        // Registering a listener makes the overlay clickable, so while it is visible it takes the
        // row's taps, and onClick then ignores them.
        holder.transparentView.setOnClickListener(this);

        // The progress text is made visible first because the non-uploading branch may have hidden
        // it on a recycled row.
        holder.uploadingText.setVisibility(View.VISIBLE);
        if (isUploading) {
            holder.transparentView.setVisibility(View.VISIBLE);
            holder.nameText.setSelected(true);
            holder.titleText.setSelected(true);
            holder.tagText.setSelected(true);
            holder.timeText.setSelected(true);
            holder.whiteShade.setVisibility(View.VISIBLE);
            holder.issueButton.setType(10);
            holder.uploadingText.setText(String.format(context.getString(R.string.has_upload), uploadedCount));
        } else {
            holder.transparentView.setVisibility(View.GONE);
            holder.nameText.setSelected(false);
            holder.titleText.setSelected(false);
            holder.tagText.setSelected(false);
            holder.timeText.setSelected(false);
            holder.whiteShade.setVisibility(View.GONE);
            holder.issueButton.setType(9);
            // The saved progress is keyed by a file path inside the draft folder, for example
            // createTime 1500 gives <draftDir>/1500/1500.cover.
            int percent = UploadManager.getSavedPercent(PathUtils.getDraftDir()
                    + File.separator + draft.createTime + File.separator + draft.createTime + ".cover");
            if (percent > 0) {
                // Saved values above 100 are capped, so 120 is shown as 100; a value of 0 or below
                // hides the text.
                percent = percent >= 100 ? 100 : percent;
                holder.uploadingText.setText(String.format(context.getString(R.string.has_upload), percent));
            } else {
                holder.uploadingText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private class DraftViewHolder {
        public RoundImageView cover;
        public TextView tagText, titleText, timeText, nameText, uploadingText;
        public View transparentView, whiteShade;
        public FocusBtn issueButton;
    }

    /**
     * The overlay's clicks are dropped; any other registered view is the issue button, whose
     * Integer tag holds the row position.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transparent_view:
                return;
            default:
                if (listener != null) {
                    listener.onPositionChanged(v.getId(), (Integer) v.getTag());
                }
                break;
        }
    }

    /**
     * Redraws all rows, so the uploading row shows the new count at once.
     */
    public void setUploadedCount(int count) {
        this.uploadedCount = count;
        notifyDataSetChanged();
    }
}
