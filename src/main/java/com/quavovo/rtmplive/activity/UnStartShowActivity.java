/*
 * Shows another user's profile card with a follow button for the uid taken from the intent. It
 * first binds whatever UserInfoCache or, failing that, the UserInfoDao database holds. It then
 * asks ShowerInfoLoader for fresh data and rebinds when the answer for this uid arrives. focusText
 * and uid are package-visible, and the activity itself is passed to
 * UnStartShowFollowClickListener. Unfollowing goes through a ConfirmDialog built by
 * createCancelFocusDialog.
 */
package com.quavovo.rtmplive.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.db.UserInfoDao;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.rtmplive.model.ShowerInfoBean;
import com.quavovo.rtmplive.profile.ShowerInfoLoader;

public class UnStartShowActivity extends BasicActivity implements ShowerInfoLoader.Callback {

    private RoundImageView iconView;
    private TextView nameText;
    private TextView uidText;
    private TextView placeText;
    private TextView describeText;
    TextView focusText;
    private TextView tagText;
    private TextView followNumText;
    private TextView fansNumText;
    int uid;
    /**
     * Replaced with a new dialog on each createCancelFocusDialog call.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_start_show);

        // Defaults to 0 when the intent has no uid. StartShowActivity.onOwnerChanged writes it as a
        // long, the join-failure paths as an int, so it is read as whichever number was written.
        Object uidExtra = getIntent().getExtras() == null ? null : getIntent().getExtras().get("uid");
        uid = uidExtra instanceof Number ? ((Number) uidExtra).intValue() : 0;
        iconView = (RoundImageView) findViewById(R.id.un_start_show_icon);
        iconView.setBorder(3.3f, 0xFF717171);
        nameText = (TextView) findViewById(R.id.un_start_show_name);
        uidText = (TextView) findViewById(R.id.un_start_show_uid);
        placeText = (TextView) findViewById(R.id.un_start_show_place);
        describeText = (TextView) findViewById(R.id.un_start_show_describe);
        focusText = (TextView) findViewById(R.id.un_start_show_focus);
        tagText = (TextView) findViewById(R.id.un_start_show_tag);
        followNumText = (TextView) findViewById(R.id.un_start_show_follow_num);
        fansNumText = (TextView) findViewById(R.id.un_start_show_fans_num);

        // Only the focused case changes the button. Otherwise the layout's default background and
        // text stay.
        if (RelationManager.getInstance().isFocused(uid)) {
            focusText.setBackgroundResource(R.drawable.btn_un_start_show_follow_style);
            focusText.setText(R.string.activity_un_start_live_show_follow);
        }
        focusText.setOnClickListener(new UnStartShowFollowClickListener(this));

         // Cache first, then the local database. If both return null, bindUserInfo leaves the
         // layout defaults in place until the loader answers.
         UserInfo userInfo = UserInfoCache.getInstance().getCachedUserInfo(uid);
         if (userInfo == null) {
            userInfo = UserInfoDao.getInstance(HSingApplication.getInstance()).getUserInfo(uid);
        }
        bindUserInfo(userInfo, ShowerInfoLoader.getInstance().getLiveLevel(uid));
        // The two flags are OR-ed into one mask, and the answer arrives through onResult.
        ShowerInfoLoader.getInstance().requestUnionInfo(uid, ShowerInfoLoader.FLAG_FOUR |
                ShowerInfoLoader.FLAG_EIGHT, this);
    }

    private void bindUserInfo(UserInfo info, ShowerInfoBean.LiveLevelInfo llInfo) {
        // A null record, whether from the lookups above or from a loader result, leaves every
        // field as it was.
        if (info == null) {
            return;
        }
        HSingApplication.getInstance();
        ImageLoader.getInstance().displayImage(info.headImg, iconView, HSingApplication.avatarDisplayOptions);
        iconView.setAnchorIcon(info.getIdentity_icon());
        nameText.setText(info.nick);
        uidText.setText("ID:" + info.uid);
        placeText.setText(info.getZone());
        // A null or empty sign falls back to the no_describe string. The same test on the tag
        // hides the tag view instead.
        if (info.getSign() != null && !info.getSign().equals("")) {
            describeText.setText(info.sign);
        } else {
            describeText.setText(getString(R.string.no_describe));
        }
        // Counts follow the label after a space, so 12 follows read as the follow label, a space,
        // then 12.
        followNumText.setText(getString(R.string.activity_liveshow_follow) + " " + info.focusCnt);
        fansNumText.setText(getString(R.string.activity_liveshow_fans) + " " + info.fansNum);
        if (info.getTag() != null && !info.getTag().equals("")) {
            tagText.setVisibility(View.VISIBLE);
            tagText.setText(info.getTag());
        } else {
            tagText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(boolean success, int targetUid, String errMsg, ShowerInfoBean bean) {
        // Answers whose targetUid differs from this screen's uid are dropped without any toast.
        if (targetUid == uid) {
            if (success) {
                bindUserInfo(bean.getUserInfo(), bean.getLiveLevelInfo());
            } else {
                // On failure the loader's errMsg is shown as a short toast and the earlier binding
                // stays.
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The uid parameter, not the field, is the one passed to the unfollow confirm listener.
     */
    void showCancelFocusDialog(int uid, boolean each) {
        confirmDialog = createCancelFocusDialog(uid, each);
        confirmDialog.show();
    }

    private ConfirmDialog createCancelFocusDialog(int uid, boolean each) {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTextSize(17);
        confirmDialog.setTitle(R.string.cancel_focus);
        // each selects the mutual-follow wording of the question.
        confirmDialog.setContentResource(each ? R.string.is_cancel_each_focus : R.string.is_cancel_focus);
        confirmDialog.setNegativeButton(getString(R.string.no), new UnStartShowCancelListener(this));
        confirmDialog.setPositiveButton(getString(R.string.yes), new UnStartShowUnfollowConfirmListener(this, uid));
        return confirmDialog;
    }

}
