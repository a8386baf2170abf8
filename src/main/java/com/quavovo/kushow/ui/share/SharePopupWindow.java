/*
 * Popup that shares either a video or a banner to Facebook, Line, WeChat chat, WeChat moments, the
 * app's friend list, or the clipboard. The caller binds content first: bindVideo or bindBanner
 * fills shareTitle, shareUrl and shareContent, and bindBanner also switches shareType to banner
 * mode. A grid tap then picks the target by position, and the popup dismisses. Most targets hand
 * the bound fields to ShareManager, while copying writes to the clipboard. For banners, a
 * #SHARE_TYPE# placeholder in the URL is replaced with a per-target tag. While the popup is shown
 * the activity window is dimmed to half opacity, and onDismiss restores it.
 */
package com.quavovo.kushow.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.ShareGridAdapter;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.ShareManager;
import com.quavovo.kushow.util.ShareRecorder;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.BasePopupWindow;
import com.quavovo.kushow.views.MessageToast;

public class SharePopupWindow extends BasePopupWindow implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    private View contentView;
    private GridView gridView;
    private ShareGridAdapter shareAdapter;
    /**
     * Does the actual sending; it also holds the recordShare flag that copyLink checks.
     */
    private ShareManager shareHelper;
    /**
     * Hidden when the popup is built and shown only through showSuccessTip.
     */
    private TextView successTip;

    // 2 分享视频，1 分享 Banner
    private int shareType = 2;

    /**
     * These three are filled by bindVideo or bindBanner, and the share methods read them directly,
     * so one of the bind methods must run before a grid item is tapped.
     */
    private String shareTitle;
    private String shareUrl;
    private String shareContent;
    /**
     * Set only by bindVideo; the video targets use it for the description, cover and friend share.
     */
    private VideoItem video;
    /**
     * Set only by bindBanner; shareToFacebook reads its share content and image in banner mode.
     */
    private Banner banner;
    /**
     * Starts as the app logo decoded in the constructor and is replaced by a banner's own bitmap
     * or by setShareBitmap.
     */
    private Bitmap shareBitmap;

    public SharePopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        shareHelper = new ShareManager(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.friends_song_share_pop, null);
        setContentView(contentView);
        contentView.setOnTouchListener(this);
        anchorView = contentView.findViewById(R.id.pop_layout);

        TextView cancel = (TextView) contentView.findViewById(R.id.pop_layout_cancel);
        cancel.setOnClickListener(this);

        // The two arrays are parallel, and their order fixes the positions that onItemClick
        // switches on: 0 Facebook, 1 Line, 2 WeChat chat, 3 moments, 4 friends, 5 copy link.
        int[] drawables = {R.drawable.share_fb_friends, R.drawable.share_to_line, R.drawable.ic_wx,
                R.drawable.ic_wx_circle, R.drawable.ic_friend_list, R.drawable.copy_link};
        String[] labels = {
                activity.getString(R.string.facebook), activity.getString(R.string.line), activity.getString(R.string.weixin_friends),
                activity.getString(R.string.weixin_circle), activity.getString(R.string.kshow_friend), activity.getString(R.string.copy_link)};
        shareAdapter = new ShareGridAdapter(activity, labels, drawables);
        gridView = (GridView) contentView.findViewById(R.id.friend_song_share_pop_gridview);
        gridView.setAdapter(shareAdapter);
        gridView.setOnItemClickListener(this);
        shareBitmap = BitmapFactory.decodeResource(getContentView().getResources(), R.drawable.ic_logo_144);
        successTip = (TextView) contentView.findViewById(R.id.public_success_share);
        successTip.setVisibility(View.GONE);
    }

    public void setRecordShare(boolean record) {
        if (shareHelper != null) {
            shareHelper.setRecordShare(record);
        }
    }

    /**
     * Replaces the grid contents. onItemClick still maps by position, so a new list must keep
     * positions 0 to 5 in the same order to reach the matching targets.
     */
    public void updateShareItems(String[] labels, int[] resIds) {
        shareAdapter = new ShareGridAdapter(activity, labels, resIds);
        gridView.setAdapter(shareAdapter);
        shareAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(0.5f);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1f);
    }

    /**
     * Leaves shareType untouched, so video mode depends on the default 2 not having been changed
     * by an earlier bindBanner.
     */
    public void bindVideo(VideoItem item) {
        video = item;
        // title为用户昵称
        shareTitle = video.mUserInfo.nick;
        // The query is concatenated directly, e.g. vid 42 and uid 7 give shareUrl +
        // "vid=42&uid=7&new=1". ApiUrls.shareUrl must already end where a parameter can follow.
        shareUrl = ApiUrls.shareUrl + "vid=" + item.getId() + "&uid=" + HSingApplication.getInstance().getUid() + "&new=1";
        // A description of length 0 falls back to the stock share text.
        if (video.getDesc().isEmpty()) {
            shareContent = getContentView().getResources().getString(R.string.share_my_video);
        } else {
            shareContent = video.getDesc();
        }
    }

    /**
     * Switches to banner mode; the banner's bitmap replaces the current one only when it is
     * present.
     */
    public void bindBanner(Banner banner) {
        shareType = 1;
        this.banner = banner;
        shareTitle = banner.mShareTitle;
        shareUrl = banner.mShareUrl;
        shareContent = banner.mShareContent;
        if (banner.mSharebmp != null) {
            shareBitmap = banner.mSharebmp;
        }
    }

    /**
     * 显示分享成功字样
     */
    public void showSuccessTip() {
        successTip.setVisibility(View.VISIBLE);
    }

    public void setShareBitmap(Bitmap bitmap) {
        shareBitmap = bitmap;
    }

    public void release() {
        shareHelper.release();
    }

    /**
     * The host activity forwards its activity results here so that ShareManager receives them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_layout_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When offline only a toast is shown and the popup stays open; otherwise the chosen target
        // runs and the popup is dismissed.
        if (!NetworkUtils.isNetworkConnected()) {
            MessageToast.show(activity, R.string.net_is_invalid_tip);
        } else {
            switch (position) {
                case 0:
                    shareToFacebook();
                    break;
                case 1:
                    shareToLine();
                    break;
                case 2:
                    shareToWechat();
                    break;
                case 3:
                    shareToMoments();
                    break;
                case 4:
                    // In banner mode, position 4 copies the link instead, because shareVideo needs
                    // the video set by bindVideo.
                    if (shareType == 1) {
                        copyLink();
                        break;
                    }
                    shareVideo();
                    break;
                case 5:
                    copyLink();
                    break;
            }
            dismiss();
        }
    }

    private void shareToFacebook() {
        // Video mode passes a null title with the video's own description and cover. Banner mode
        // uses the banner's share title, content and image with the tag fb.
        if (shareType == 2) {
            shareHelper.shareLink(null, shareUrl, video.getDesc(),
                    video.getCover_img(), 2);
        } else if (shareType == 1) {
            String url = shareUrl;
            // replaceAll treats the placeholder as a regex, and it has no special characters, so
            // it is replaced literally: a URL ending in from=#SHARE_TYPE# becomes from=fb.
            if (shareUrl.contains("#SHARE_TYPE#"))
                url = shareUrl.replaceAll("#SHARE_TYPE#", "fb");
            shareHelper.shareLink(shareTitle, url, banner.mShareContent, banner.mShareImage, 2);
        }
    }

    // 微信聊天
    private void shareToWechat() {
        // Video mode sends the video link with its title, content and bitmap; banner mode sends a
        // web page link tagged wechat.
        if (shareType == 2) {
            shareHelper.shareVideoToWeChat(shareUrl, shareTitle, shareContent, shareBitmap, 2);
        } else if (shareType == 1) {
            String url = shareUrl;
            if (shareUrl.contains("#SHARE_TYPE#"))
                url = shareUrl.replaceAll("#SHARE_TYPE#", "wechat");
            shareHelper.shareWebpageToTimeline(url, shareTitle, shareContent, shareBitmap);
        }
    }

    // 微信朋友圈
    private void shareToMoments() {
        // Same as shareToWechat but with the other mode argument for videos, and for banners the
        // URL tag wechat_time_line through shareWebpageToFriend.
        if (shareType == 2) {
            shareHelper.shareVideoToWeChat(shareUrl, shareTitle, shareContent, shareBitmap, 1);
        } else if (shareType == 1) {
            String url = shareUrl;
            if (shareUrl.contains("#SHARE_TYPE#"))
                url = shareUrl.replaceAll("#SHARE_TYPE#", "wechat_time_line");
            shareHelper.shareWebpageToFriend(url, shareTitle, shareContent, shareBitmap);
        }
    }


    private void shareToLine() {
        // Builds one text block. For a video it is the fixed Line label, then the URL on the next
        // line; for a banner it is the title, the content and the tagged URL, each on its own
        // line.
        String title = HSingApplication.getInstance().getString(R.string.share_to_line);
        String url = shareUrl;
        if (shareType == 1) {
            if (shareUrl.contains("#SHARE_TYPE#"))
                url = shareUrl.replaceAll("#SHARE_TYPE#", "line");
            title = shareTitle + System.getProperty("line.separator") + shareContent;
        }

        title += System.getProperty("line.separator") + url;

        shareHelper.shareToLine(title);
    }

    /**
     * Requires bindVideo to have run; in banner mode onItemClick routes position 4 to copyLink
     * instead.
     */
    private void shareVideo() {
        shareHelper.shareToGoodFriend(video);
    }


    private void copyLink() {
        // The placeholder becomes copy, while a video URL has no placeholder and is copied as
        // built. The share is reported to ShareRecorder only when recording was turned on through
        // setRecordShare.
        String copyUrl = shareUrl;
        if (shareUrl.contains("#SHARE_TYPE#"))
            copyUrl = shareUrl.replaceAll("#SHARE_TYPE#", "copy");
        ClipboardManager clipboard = (ClipboardManager) HSingApplication.getInstance().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setText(copyUrl);
        Toast.makeText(HSingApplication.getInstance(), R.string.copied, Toast.LENGTH_SHORT).show();
        if (shareHelper.recordShare) {
            ShareRecorder.getInstance().reportShare(copyUrl, 5);
        }
    }
}
