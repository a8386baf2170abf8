/*
 * Collects the profile of a new account (nickname, sex, zone, birthday and avatar) and submits it
 * as one UserInfoUpdateTask of type 6 with scope "all". The listeners created in initViews each
 * receive this activity as their argument. Replies come through EventDispatcher: event 108
 * delivers an avatar file, which is decoded and shown, and a 401 reply of type 6 moves on to
 * HotRecommendActivity. A chosen zone comes back as an activity result with request code 101.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.task.UserInfoUpdateTask;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.AvatarPicker;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.RoundImageView;

import java.io.File;

/**
 * 设置个人基本信息
 */
public class SetBriefInfoActivity extends BasicActivity implements EventDispatcher.EventCallback {

    /**
     * The defaults set in initViews stand until the user changes them.
     */
    EditText nickEditText;
    int sex = 1;
    int nicknameLength, nicknameDisplayLength;
    String zoneName;
    /**
     * Stays 0 until a request code 101 result supplies "extra_zone_id".
     */
    private int zoneId = 0;
    int birthYear;
    int birthMonth;
    int birthDay;
    String birthday;
    Bitmap portraitBitmap;
    TextView birthView;
    /**
     * phoneNumberEncode, password and uid are filled only when "want_to" is 2; otherwise they stay
     * null or 0.
     */
    private String phoneNumberEncode;
    private String password;
    /**
     * Set on event 108 and passed to HotRecommendActivity once the profile is saved.
     */
    private boolean portraitUploaded;
    RoundImageView portraitView;
    private Button completeButton;
    private RadioGroup sexGroup;
    private TextView zoneView;
    private TextView portraitTextView;
    int pendingKind;
    int pendingCode;
    private int uid;
    private boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_brief_info);
        TitleBarHelper.setup(getToolbar(), this, R.string.complete_info);
        EventDispatcher.getInstance().register(this, new int[]{108, 104, 401});
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AvatarPicker.reset();
        EventDispatcher.getInstance().unregister(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        int wantTo = intent.getIntExtra("want_to", 0);
        if (wantTo == 2) {
            phoneNumberEncode = intent.getStringExtra("phone_number_encode");
            password = intent.getStringExtra("password");
            uid = intent.getIntExtra("uid", 0);
        }
    }

    private void initViews() {
        nickEditText = findViewById(R.id.activity_set_brief_info_nick_et);
        portraitView = findViewById(R.id.activity_set_brief_info_add_portrait_iv);
        portraitTextView = findViewById(R.id.activity_set_brief_info_add_portrait_tv);
        sexGroup = findViewById(R.id.activity_set_brief_info_sex_radiogroup);
        zoneView = findViewById(R.id.activity_set_brief_info_zone_tv);
        birthView = findViewById(R.id.activity_set_brief_info_birth_tv);
        completeButton = findViewById(R.id.activity_set_brief_info_complete_btn);

        UserInfoCache.getInstance().getMyUserInfo();
        // These defaults show until the user picks something; birthday and its year, month and day
        // parts are set to the same date.
        zoneName = "台北市";
        birthday = "1995-1-1";
        birthYear = 1995;
        birthMonth = 1;
        birthDay = 1;
        zoneView.setText(zoneName);
        birthView.setText(birthday);
        nickEditText.addTextChangedListener(new NicknameLengthWatcher(this));
        portraitTextView.setOnClickListener(new PortraitTextClickListener(this));
        portraitView.setOnClickListener(new PortraitImageClickListener(this));
        sexGroup.setOnCheckedChangeListener(new GenderRadioListener(this));
        zoneView.setOnClickListener(new SelectZoneClickListener(this));
        birthView.setOnClickListener(new BirthdayPickClickListener(this));
        completeButton.setOnClickListener(new BriefInfoSubmitListener(this));
    }

    final void submitBriefInfo() {
        // If the nickname is empty after trimming, nothing is sent and nothing is shown. Otherwise
        // a loading dialog opens and the task is sent, with its reply arriving as event 401.
        UserInfo info = new UserInfo();
        info.nick = nickEditText.getText().toString().trim();
        if (!info.nick.equals("")) {
            info.sex = sex;
            info.zoneId = zoneId;
            info.setZone(zoneName);
            info.setBirthday(birthday);
            LoadingDialog.show(this, R.string.loading, false);
            new UserInfoUpdateTask(6, "all", info, null).send();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never calls the superclass, so it submits the form instead of closing the screen;
        // with an empty nickname it does nothing.
        submitBriefInfo();
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent response) {
        switch (response.requestId) {
            case 108:
                // extraInfo must be a File. Decoding runs on the calling thread, and only the
                // display step is posted to the UI thread.
                File file = (File) response.extraInfo;
                portraitBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                runOnUiThread(new ShowAvatarRunnable(this));
                portraitUploaded = true;
                break;
            case 401:
                if (!response.handleError()) {
                    if (response.extraObject != null) {
                        // Only the type 6 reply sent by submitBriefInfo continues to
                        // HotRecommendActivity.
                        int update_type = (Integer) response.extraObject;
                        if (update_type == 6) {
                            LoadingDialog.dismiss();
                            Intent intent = new Intent(this, HotRecommendActivity.class);
                            intent.putExtra("need_upload _portrait", portraitUploaded);
                            Logger.warn("debug", "onEvent=" + portraitUploaded);
                            ActivityUtil.startActivityWithFlags(this, intent);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Avatar request codes 1 to 3 have no break, so they fall into default and the
            // superclass sees the result too.
            case 1:
            case 2:
            case 3:
                AvatarPicker.onActivityResult(this, requestCode, resultCode, data);
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 101:
                // A null data intent leaves the zone unchanged. A missing name extra sets zoneName
                // to null, and a missing id extra sets zoneId to 0.
                if (data != null) {
                    zoneName = data.getStringExtra("extra_zone");
                    zoneId = data.getIntExtra("extra_zone_id", 0);
                    zoneView.setText(zoneName);
                }
                break;
        }
    }
}
