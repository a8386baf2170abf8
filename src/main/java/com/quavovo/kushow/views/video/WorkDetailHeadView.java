/*
 * Fills an inflated head layout from a VideoItem and drives the embedded ExoVideoView. setVideo
 * stores the item, and refresh copies the author, time, play count, description and cover into the
 * views. Taps and the player's state callbacks switch the play, loading and cover images between
 * states. The playing and resumeWanted flags are shared between startPlay, stopPlay, resumePlay
 * and the callback.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.ViewProvider;
import com.quavovo.kushow.manager.ListenVideoManager;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.TimeFormatter;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.kushow.widget.exo.ExoVideoView;
import com.quavovo.kushow.widget.exo.PlayerCallbacks.PlaybackListener;

/**
 * Head row of the work detail list: the author, the video (square, screen wide) and its
 * description. A tap on the video plays or pauses it; a tap on the author opens the user space.
 * It may be built on the application context, so activities are started with new-task flags.
 */
public class WorkDetailHeadView extends LinearLayout implements ViewProvider, View.OnClickListener, PlaybackListener {

    private View headLayout;
    private RoundImageView avatarView;
    private TextView nameText;
    private TextView rankText;
    private TextView timeText;
    private TextView playCountText;
    private TextView descText;
    private ExoVideoView videoView;
    private ImageView coverView;
    private ImageView playView;
    private ImageView loadingView;

    private VideoItem video;
    private boolean playing;
    /** Set by stopPlay while playing, so resumePlay knows to start again. */
    private boolean resumeWanted;
    /**
     * Limits the listen report to one per work. It is reset only when setVideo brings a work with
     * another id.
     */
    private boolean listenReported;

    public WorkDetailHeadView(Context context) {
        super(context);
        initViews();
    }

    public WorkDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // attachToRoot true puts the inflated children inside this LinearLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_work_detail_head, this, true);
        headLayout = findViewById(R.id.friends_works_head_layout);
        avatarView = (RoundImageView) findViewById(R.id.friends_works_head_roundImg);
        nameText = (TextView) findViewById(R.id.friends_works_head_name_tv);
        rankText = (TextView) findViewById(R.id.friends_works_head_rank_tv);
        timeText = (TextView) findViewById(R.id.friends_works_head_duration_tv);
        playCountText = (TextView) findViewById(R.id.friends_works_head_playCount_tv);
        descText = (TextView) findViewById(R.id.friends_works_head_desc_tv);
        videoView = (ExoVideoView) findViewById(R.id.friends_works_head_show_sv);
        // These three images are looked up inside the video view, so its layout has to contain
        // these ids.
        coverView = (ImageView) videoView.findViewById(R.id.exo_video_layout_cover_iv);
        playView = (ImageView) videoView.findViewById(R.id.exo_video_layout_play_iv);
        loadingView = (ImageView) videoView.findViewById(R.id.exo_video_layout_loading_iv);

        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        // This makes the video square: on a 1080 px wide screen it is 1080 by 1080.
        params.width = DisplayUtil.getScreenWidth(getContext());
        params.height = params.width;
        videoView.setLayoutParams(params);
        // Player state changes arrive in onPlaybackStateChanged.
        videoView.setListener(this);
        videoView.setOnClickListener(this);
        headLayout.setOnClickListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * A different work stops the one playing first.
     */
    public void setVideo(VideoItem item) {
        // Nothing is stopped when there was no item yet, the new item is null, or the id is the
        // same; in those cases only refresh runs.
        if (video != null && item != null && video.getId() != item.getId()) {
            stopPlay(true);
            listenReported = false;
        }
        video = item;
        refresh();
    }

    public void refresh() {
        if (video == null) {
            return;
        }
        UserInfo user = video.mUserInfo;
        if (user != null) {
            // The avatar and the identity icon both come from the user. The icon is cleared when
            // its URL is empty.
            ImageLoader.getInstance().displayImage(user.headImg, avatarView, HSingApplication.avatarDisplayOptions);
            avatarView.setAnchorIcon(user.getIdentity_icon());
            nameText.setText(user.nick);
            rankText.setText(String.format(getContext().getString(R.string.level_d), user.userLv));
        }
        timeText.setText(TimeFormatter.formatRelative(getContext(), video.getCreateAt()));
        playCountText.setText(String.format(getContext().getString(R.string.play_count),
                NumberFormatUtil.formatCount(video.getListenCount())));
        // A null or blank description hides the text view.
        String desc = video.getDesc() == null ? "" : video.getDesc().trim();
        descText.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        descText.setText(desc);
        videoView.setType(video.getType());
        // The cover is not reloaded during playback. It stays hidden until playback ends or
        // stopPlay brings it back.
        if (!playing) {
            ImageLoader.getInstance().displayImage(video.getCover_img(), coverView, HSingApplication.blankDisplayOptions);
        }
    }

    @Override
    public void onClick(View v) {
        if (video == null) {
            return;
        }
        if (v == headLayout) {
            // A uid of 0 opens nothing.
            if (video.getUid() != 0) {
                Intent intent = new Intent(getContext(), UserSpaceActivity.class);
                intent.putExtra("extra_uid", video.getUid());
                ActivityUtil.startActivityWithFlags(getContext(), intent);
            }
        } else if (v == videoView) {
            if (playing) {
                stopPlay(false);
                // A pause by tap clears the flag that stopPlay just set, so resumePlay does not
                // restart a work the user paused.
                resumeWanted = false;
            } else {
                startPlay();
            }
        }
    }

    private void startPlay() {
        // Without a path nothing changes, so the play image stays visible.
        if (video == null || video.getPath() == null) {
            return;
        }
        // playing is set before the source loads, so a second tap during loading pauses instead of
        // starting again.
        playing = true;
        playView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.set_progressbar));
        videoView.setPlayWhenAvailable(true);
        // The third argument is built from the id; for example, id 123 gives "123.v".
        videoView.setVideoSource(video.getId(), video.getPath(), video.getId() + ".v");
    }

    /**
     * Starts again a work that stopPlay interrupted while it played.
     */
    public void resumePlay() {
        if (resumeWanted) {
            resumeWanted = false;
            startPlay();
        }
    }

    /**
     * Pauses playback; showCover also stops the player and brings the cover back.
     */
    public void stopPlay(boolean showCover) {
        // Only a stop while playing marks the work to be resumed. A second call leaves the flag as
        // it is.
        if (playing) {
            resumeWanted = true;
        }
        playing = false;
        // With showCover the player is stopped and the cover is shown. Otherwise it is only
        // paused, and the cover keeps its visibility.
        if (showCover) {
            videoView.stop();
            coverView.setVisibility(View.VISIBLE);
        } else {
            videoView.pause();
        }
        loadingView.clearAnimation();
        loadingView.setVisibility(View.INVISIBLE);
        playView.setVisibility(View.VISIBLE);
    }

    public void release() {
        // Both flags are cleared so that a later resumePlay does nothing.
        playing = false;
        resumeWanted = false;
        loadingView.clearAnimation();
        videoView.release();
    }

    /**
     * 4 is playback started, 5 completed, 1 failed.
     */
    @Override
    public void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 4:
                // Playback has begun, so the cover, play and loading images are all hidden.
                coverView.setVisibility(View.INVISIBLE);
                playView.setVisibility(View.INVISIBLE);
                loadingView.clearAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                // One listen is reported per work shown here.
                if (!listenReported && video != null) {
                    listenReported = true;
                    ListenVideoManager.getInstance().requestListenVideo(video.getId(), 1);
                }
                break;
            case 1:
            case 5:
                // Clearing playing makes the next tap call startPlay again, which sets the source
                // again. resumeWanted is left unchanged.
                playing = false;
                loadingView.clearAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                playView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                break;
            // Other states leave the views unchanged.
            default:
        }
    }
}
