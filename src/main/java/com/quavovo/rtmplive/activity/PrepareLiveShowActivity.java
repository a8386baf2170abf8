/*
 * Lets the user choose a cover picture and a room title, then hands the title to StartShowActivity
 * and closes. Tapping the picture opens PathCropper's chooser, and onActivityResult passes the
 * results back to PathCropper. The activity listens on EventDispatcher for request id -17, whose
 * event carries a File. That event shows a loading dialog and starts PhotoUploadTask. The listener
 * is registered in onCreate and removed in onDestroy, together with PathCropper.reset().
 */
package com.quavovo.rtmplive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.rtmplive.profile.PathCropper;

import java.io.File;

public class PrepareLiveShowActivity extends BasicActivity implements TextWatcher, View.OnClickListener, EventDispatcher.EventCallback {
    /**
     * uploadFile is set from the event before the upload task starts. photoFile names the crop
     * kept in the photo directory.
     */
    File photoFile, uploadFile;
    ImageView iconView;
    private TextView startLiveButton;
    private EditText titleEdit;
    /**
     * Count returned by NumberFormatUtil.countWords for the trimmed text. It is refreshed on every
     * edit and checked in afterTextChanged.
     */
    private int textLength;
    private int selectionStart, selectionEnd;
    private boolean canStart = false; // 是否可以开始直播, 防止点击速度过快

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_live_show);
        EventDispatcher.getInstance().register(this,
                new int[]{-17}
        );
        startLiveButton = (TextView) findViewById(R.id.prepare_live_show_startlive);
        startLiveButton.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.prepareliveshow_title);
        titleEdit.addTextChangedListener(this);
        iconView = (ImageView) findViewById(R.id.prepareliveshow_icon);
        iconView.setOnClickListener(this);

        photoFile = new File(PathUtils.getPhotoDir(), "crop_chooseShowPicUtil.jpg");
        if (photoFile.exists()) {
            ImageLoader.getInstance().displayImage("file://" + photoFile.getPath(),
                    iconView, HSingApplication.stretchedNoCacheDisplayOptions);
        } else {
            ImageLoader.getInstance().displayImage(
                    UserInfoCache.getInstance().getMyUserInfo().headImg,
                    iconView, HSingApplication.avatarDisplayOptions);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prepareliveshow_icon:
                PathCropper.showChooser(this, "chooseShowPicUtil_temp.jpg");
                break;
            case R.id.prepare_live_show_startlive:
                // The network check runs before canStart is consumed, so an offline tap leaves the
                // button usable.
                if (!NetworkUtils.isNetworkConnected()) {
                    showToast(getString(R.string.no_network));
                    return;
                }
                if (canStart) {
                    canStart = false;
                } else {
                    return;
                }
                Intent intent = new Intent(this, StartShowActivity.class);
                // Only spaces are stripped for this test. A blank or all-space title sends the
                // default live string, while any other title is passed unchanged, including its
                // outer spaces.
                if (titleEdit.getText().toString().replaceAll(" ", "").equals("")) {
                    intent.putExtra("roomName", getString(R.string.inlive));
                } else {
                    intent.putExtra("roomName", titleEdit.getText().toString());
                }
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PathCropper.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the start guard each time the screen returns to the front.
        canStart = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PathCropper.reset();
        EventDispatcher.getInstance().unregister(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textLength = NumberFormatUtil.countWords(s.toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s) {
        selectionStart = titleEdit.getSelectionStart();
        selectionEnd = titleEdit.getSelectionEnd();
        // At a count of 40 or more, the character before the cursor is removed along with any
        // selected text. A cursor at the very start leaves the text alone.
        if (textLength >= 40 && selectionStart > 0) {
            s.delete(selectionStart - 1, selectionEnd);
            int tempSelection = selectionStart;
            // setText runs these watcher callbacks again, so textLength is recounted for the
            // shortened title before the cursor is restored.
            titleEdit.setText(s);
            titleEdit.setSelection(tempSelection);
        }

    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        switch (event.requestId) {
            case -17:
                uploadFile = (File) event.extraInfo;//得到返回的图片文件
                LoadingDialog.show(this, getString(R.string.upload_show_pic), false);
                // The upload runs on the long-task executor while the loading dialog stays up.
                ExecutorManager.getInstance().executeLong(new PhotoUploadTask(this));
                break;
            default:
                break;
        }
    }

    final void renameCropFile() {
        // Runs CropFileRenamer on its own new thread instead of through ExecutorManager.
        new Thread(new CropFileRenamer(this)).start();
    }
}
