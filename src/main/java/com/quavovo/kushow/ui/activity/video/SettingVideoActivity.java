/*
 * Settings screen that builds a list of rows, sends taps to other screens, dialogs or a version
 * check, and updates itself from async results. onCreate reads the new-version flag from the
 * "is_show_new_version" extra, then initViews fills each row through setupItem, then
 * setClickListeners wires them. setupItem also keeps the views for the version row and the cache
 * row, so onEvent can update them later. onEvent handles events 208 and 4001, which were
 * registered in onCreate. That flag goes back to the caller in onBackPressed.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.AccountBindingActivity;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.activity.FeedbackIdeaActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.util.PackageUtil;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.util.UpdateManager;
import com.quavovo.kushow.util.WorksCache;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

public class SettingVideoActivity extends BasicActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, EventDispatcher.EventCallback {

    private RelativeLayout accountBindingItem;
    private RelativeLayout newMsgNotifyItem;
    private RelativeLayout versionUpdateItem;
    private RelativeLayout feedbackItem;
    private RelativeLayout aboutUsItem;
    private RelativeLayout clearCacheItem;
    private RelativeLayout privacyItem;
    private TextView exitLogoutText;
    /**
     * Both dialogs are built on first use, and onDestroy clears them through the reset methods.
     */
    private ConfirmDialog exitDialog;
    private ConfirmDialog clearCacheDialog;

    private SwitchButton newMsgSwitch;
    private AppPreferences notifySettings;
    private TextView cacheSizeText;
    /**
     * setupItem sets these two only for the version row, so they stay null if that row is never
     * set up.
     */
    private ImageView newVersionIcon;
    private TextView versionText;
    /**
     * Starts from the intent extra and is cleared after a successful version check. onBackPressed
     * sends it back as the result.
     */
    private boolean hasNewVersion = false;

    private UpdateManager versionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_video);
        // 初始化
        TitleBarHelper.setup(getToolbar(), this, R.string.setting, backClickListener);
        // onDestroy must undo this registration, or the dispatcher would keep calling a destroyed
        // activity.
        EventDispatcher.getInstance().register(this,new int[]{208,4001});

        // This must be read before initViews, because initViews uses it to choose whether the
        // version row shows the badge.
        hasNewVersion = getIntent().getBooleanExtra("is_show_new_version", false);

        initViews();
        // This must run after initViews, because it calls setOnClickListener on fields that
        // initViews assigns.
        setClickListeners();

    }

    private void initViews() {
        versionChecker = new UpdateManager(this);
        notifySettings = AppPreferences.getInstance();


        // 账号绑定
        accountBindingItem = (RelativeLayout) findViewById(R.id.setting_account_binding_rlayout);
        // The third argument is a badge drawable, where 0 means no badge. The fourth is the
        // right-hand text, where "" hides it.
        setupItem(accountBindingItem, R.string.setting_account_bindding, 0, "", R.drawable.ic_draft_box_next);


        // 新消息提醒
        newMsgNotifyItem = (RelativeLayout) findViewById(R.id.setting_new_msg_notify_rlayout);

        // 版本更新
        versionUpdateItem = (RelativeLayout) findViewById(R.id.setting_acount_version_update);
        String version=PackageUtil.getVersionName(getApplicationContext());
        System.out.println("版本号"+version);
        if (hasNewVersion) {
            setupItem(versionUpdateItem, R.string.setting_version_update, R.drawable.ic_new, "", R.drawable.ic_draft_box_next);
        } else {
            setupItem(versionUpdateItem, R.string.setting_version_update, 0, "", R.drawable.ic_draft_box_next);
        }

        // 意见反馈
        feedbackItem = (RelativeLayout) findViewById(R.id.setting_suggestion_feedback);
        setupItem(feedbackItem, R.string.setting_suggestion_feedback, 0, "", R.drawable.ic_draft_box_next);

        // 关于我们
        aboutUsItem = (RelativeLayout) findViewById(R.id.setting_about_us);
        setupItem(aboutUsItem, R.string.setting_about_us, 0, "", R.drawable.ic_draft_box_next);

        // 清空缓存
        String cacheSize = WorksCache.getInstance().getCacheSize();
        clearCacheItem = (RelativeLayout) findViewById(R.id.setting_clear_cache);
        setupItem(clearCacheItem, R.string.setting_clear_cache, 0, cacheSize, R.drawable.ic_draft_box_next);

        // 隐私声明
        privacyItem = (RelativeLayout) findViewById(R.id.setting_privacy);
        setupItem(privacyItem, R.string.privacy_statement, 0, "", R.drawable.ic_draft_box_next);

        // 退出登录
        exitLogoutText = (TextView) findViewById(R.id.setting_exit_logout);

        newMsgSwitch = (SwitchButton) findViewById(R.id.setting_new_msg_notify_switch);
        // The saved value is applied before setClickListeners adds the checked-change listener, so
        // this first setChecked does not call onCheckedChanged and write the preference back.
        newMsgSwitch.setChecked(notifySettings.isRemindOnBackground());
    }

    private void setClickListeners() {
        accountBindingItem.setOnClickListener(this);
        newMsgNotifyItem.setOnClickListener(this);
        versionUpdateItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        aboutUsItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
        exitLogoutText.setOnClickListener(this);
        newMsgSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Fills one row layout through four child views it looks up by id. The container's own id
     * decides whether its badge and content views are also kept in fields for later updates.
     */
    private void setupItem(View container, int nameResId, int isNewIconResId, String content,
                           int topIconResId) {
        TextView nameText = (TextView) container.findViewById(R.id.setting_name_tv);
        ImageView isNewIcon = (ImageView) container.findViewById(R.id.setting_new_iv);
        TextView contentText = (TextView) container.findViewById(R.id.setting_content_tv);
        ImageView toNextIcon = (ImageView) container.findViewById(R.id.setting_next_iv);

        int id = container.getId();
        if (id == R.id.setting_acount_version_update) {
            // 保存更新版本入口的图标
            newVersionIcon = isNewIcon;
            versionText=contentText;
        }

        // TextUtils.isEmpty is true for both null and "", and either one hides the text view with
        // GONE, so it takes no space.
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }

        if (id == R.id.setting_clear_cache) {
            // 保存显示缓存大小的控件
            cacheSizeText = contentText;
        }

        nameText.setText(nameResId);
        // INVISIBLE, unlike GONE, keeps the badge's space, so rows with and without a badge keep
        // the same layout.
        if (isNewIconResId == 0) {
            isNewIcon.setVisibility(View.INVISIBLE);
        } else {
            isNewIcon.setImageResource(isNewIconResId);
        }
        toNextIcon.setImageResource(topIconResId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 账号绑定
            case R.id.setting_account_binding_rlayout:
                ActivityUtil.startActivityWithFlags(this, new Intent(this, AccountBindingActivity.class));
                break;

            // 版本更新
            case R.id.setting_acount_version_update:
                // This loading dialog is dismissed in onEvent's 4001 branch or in onDestroy.
                LoadingDialog.show(this, R.string.checking_version, true);

                // onEvent's 4001 branch casts the event's extraInfo to UpdateManager.VersionInfo
                // and uses it to update this row.
                versionChecker.checkUpdateAsync(true);
                versionChecker.setAutoUpdate(false);
                break;

            // 意见反馈
            case R.id.setting_suggestion_feedback:
                ActivityUtil.startActivityWithFlags(this, new Intent(this, FeedbackIdeaActivity.class));
                break;

            // 关于我们
            case R.id.setting_about_us:
                ActivityUtil.startActivityWithFlags(this, new Intent(this, AboutActivity.class));
                break;

            // 清空缓存
            case R.id.setting_clear_cache:
                showClearCacheDialog();
                break;

            // 隐私声明
            case R.id.setting_privacy:
                // BaseWebViewActivity gets its title and page through the "actionbar_title" and
                // "base_webview_url" extras.
                Intent intent = new Intent(this, BaseWebViewActivity.class);
                intent.putExtra("actionbar_title", getString(R.string.privacy_statement));
                intent.putExtra("base_webview_url", ApiUrls.privacyUrl);
                ActivityUtil.startActivityWithFlags(this, intent);
                break;

            // 退出登录
            case R.id.setting_exit_logout:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_new_msg_notify_switch:
                notifySettings.setRemindOnBackground(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is stored in exitDialog here as well as returned, so the field is set even before
     * showExitDialog assigns it. The listeners get this activity.
     */
    private ConfirmDialog createExitDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        exitDialog=dialog;
        dialog.setTextSize(17);
        dialog.setContentResource(R.string.is_confirm_exit);
        dialog.setNegativeButton(context.getString(R.string.no), new SettingVideoCancelListener(this));
        dialog.setPositiveButton(context.getString(R.string.yes), new SettingVideoLogoutListener(this));
        return dialog;
    }

    public void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = createExitDialog(this);
        }
        // The isShowing check stops repeated taps from showing the same dialog twice.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    public void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    /**
     * Dropping the reference means the next showExitDialog builds a new dialog.
     */
    public void resetExitDialog() {
        dismissExitDialog();
        exitDialog = null;
    }


    //创造清除缓存对话框
    private ConfirmDialog createClearCacheDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        clearCacheDialog=dialog;
        dialog.setTextSize(17);
        dialog.setContentResource(R.string.tip_clear_cache);
        dialog.setNegativeButton(context.getString(R.string.no), new SettingVideoDismissListener(this));
        dialog.setPositiveButton(context.getString(R.string.yes), new SettingVideoClearCacheListener(this));
        return dialog;
    }

    public void showClearCacheDialog() {
        if (clearCacheDialog == null) {
            clearCacheDialog = createClearCacheDialog(this);
        }
        if (!clearCacheDialog.isShowing()) {
            clearCacheDialog.show();
        }
    }

    /**
     * Dismisses the dialog if it exists and always clears the field, so a new one is built next
     * time.
     */
    public void resetClearCacheDialog() {
        if (clearCacheDialog != null) {
            clearCacheDialog.dismiss();
        }
        clearCacheDialog = null;
    }


    @Override
    protected void onDestroy() {
        // The checker is released first, then the activity unregisters from events, and then all
        // dialogs are dismissed. This order keeps dialog windows from outliving the activity.
        if (versionChecker != null) {
            versionChecker.release();
        }
        EventDispatcher.getInstance().unregister(this);
        resetClearCacheDialog();
        resetExitDialog();
        LoadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back press is handled fully here, without super, so RESULT_OK and the current flag
        // always reach the caller.
        Intent data = new Intent();
        data.putExtra("is_show_new_version", hasNewVersion);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        // Results that arrive while the activity is finishing are ignored, so views are not
        // touched after teardown has started.
        if (isFinishing())
            return;
        switch (event.requestId) {

            case 208:
                // Success and failure both close the loading dialog, show a toast and re-read the
                // cache size. If that size is null, the old text stays.
                LoadingDialog.dismiss();
                if (event.success) {
                    MessageToast.show(getApplicationContext(), R.string.cache_cleared);
                } else {
                    MessageToast.show(getApplicationContext(), R.string.clear_fail);
                }
                // 刷新缓存大小数据
                String cacheSize = WorksCache.getInstance().getCacheSize();
                if (cacheSize != null) {
                    cacheSizeText.setText(cacheSize);
                }
                break;


            case 4001:
                LoadingDialog.dismiss();
                // The branch goes on only when handleError() returns false and success is set.
                if (!event.handleError() && event.success) {
                    // The badge is hidden and the flag cleared after any successful check, whether
                    // or not a newer version exists.
                    if (newVersionIcon != null){
                        newVersionIcon.setVisibility(View.GONE);
                        hasNewVersion = false;
                    }

                    UpdateManager.VersionInfo newVersionInfo = (UpdateManager.VersionInfo) event.extraInfo;
                    // The "latest" toast appears only when the remote code is not above the
                    // installed one. For example, remote 12 against installed 12 shows it, while
                    // remote 13 shows nothing here.
                    if (newVersionInfo.versionCode <= PackageUtil.getVersionCode(getApplicationContext())) {
                        if (versionText != null){
                            versionText.setText(getString(R.string.version_label)+newVersionInfo.versionCode);
                            System.out.println("最新版本"+newVersionInfo.versionName);
                        }
                        MessageToast.show(this, R.string.current_version_is_latest);
                    }
                }
                break;

            default:
                break;
        }
    }


}
