/*
 * Generic single-field editor: the caller passes an EditParam with title, text, hint, byte limits,
 * an event id and a save listener, and this activity counts bytes as the user types, trims input
 * above the maximum and enables save only from the minimum up. Saving hands the trimmed,
 * newline-free text to the save listener and shows a loading dialog; the outcome comes back
 * through EventDispatcher as a ResponseEvent whose requestId must equal mEventId. Views are set up
 * in onCreateOptionsMenu rather than onCreate because the limit logic needs the save menu item.
 * Leaving with changed text asks for confirmation first.
 */
package com.quavovo.kushow.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.EditParam;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import java.io.Serializable;

/**
 * 编辑界面
 */
public class EditActivity extends BasicActivity implements TextWatcher, EventDispatcher.EventCallback {
    /**
     * 编辑参数
     */
    private EditParam editParam;
    /**
     * 编辑文本输入框
     */
    private EditText editText;
    /**
     * 字数限制文本
     */
    private TextView limitText;
    /**
     * 保存按钮
     */
    private MenuItem saveItem;

    /**
     * 当前输入内容长度
     */
    private int byteCount;
    /**
     * From extra "extra_allow_enter", default true; false makes the field single-line.
     */
    private boolean allowEnter;
    /**
     * 是否超过字数限制
     */
    private boolean overLimit;
    /**
     * changedByteCount is the byte length of the trimmed text after the latest change, read by
     * afterTextChanged; selectionStart and selectionEnd hold the cursor at that moment.
     */
    private int changedByteCount, selectionStart, selectionEnd;
    private ConfirmDialog giveUpDialog;
    /**
     * Text as it was on entry; goBack compares the current untrimmed text against it.
     */
    private String originalContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        // The edit_param extra must be present, since every later step reads editParam directly.
        editParam = (EditParam) getIntent().getSerializableExtra("edit_param");
        allowEnter = getIntent().getBooleanExtra("extra_allow_enter", true);
        TitleBarHelper.setup(getToolbar(), this, editParam.mTitle, backClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        saveItem = menu.add(0, R.id.done_menu_id, 0, R.string.save);
        MenuItemCompat.setShowAsAction(saveItem, MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT |
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // Starts disabled; updateLimitText turns it on once the byte count reaches the minimum.
        saveItem.setEnabled(false);
        // Runs only after saveItem exists, because updateLimitText, called from initViews, enables
        // or disables it.
        initViews();
        // Subscribes to editParam.mEventId, the same id onEvent checks; onDestroy unregisters.
        EventDispatcher.getInstance().register(this, new
                int[]{editParam.mEventId});
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.done_menu_id:
                // Save is refused outside the limits; a count exactly at the maximum is still
                // accepted.
                if (byteCount > editParam.mMaxByteLength || byteCount < editParam.mMinByteLength) {
                    MessageToast.showResource(getApplicationContext(), R.string.char_number_illegal);
                    break;
                }

                // Content is trimmed and every newline removed, e.g. " hi\nthere " becomes
                // "hithere"; if that equals the original, the activity closes without saving.
                String content = editText.getText().toString().trim().replaceAll("\n", "");
                if (editParam.mContent.equals(content)) {
                    finish();
                    break;
                }

                LoadingDialog.show(this, R.string.saving, true);
                // The loading dialog stays up until onEvent, or onDestroy, dismisses it.
                editParam.mOnSaveListener.onSave(content);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void initViews() {
        editText = (EditText) findViewById(R.id.edit_activity_et);
        limitText = (TextView) findViewById(R.id.edit_activity_limit_tv);

        // A mMinLines of 0 keeps the layout's own minimum.
        if (editParam.mMinLines != 0) editText.setMinLines(editParam.mMinLines);
        editText.setHint(editParam.mHint);
        editText.setText(editParam.mContent);
        originalContent = editParam.mContent;
        editText.setSelection(editParam.mContent.length());
        if (!allowEnter) editText.setSingleLine();
        updateLimitText(editParam.mContent);
        // The watcher is added after setText, so filling in the original text does not run it.
        editText.addTextChangedListener(this);
        requestInputFocus(editText);
    }

    /**
     * Sorts the byte count into three bands, e.g. with min 1 and max 30: 0 bytes disables save and
     * shows the not-enough text, 12 shows "18" left, and 30 or more shows the limit text in red
     * while save stays enabled.
     */
    private void updateLimitText(String s) {
        byteCount = NumberFormatUtil.getByteLength(s.trim());
        if (byteCount < editParam.mMinByteLength) {
            saveItem.setEnabled(false);
            limitText.setTextColor(getResources().getColor(R.color.font_red));
            limitText.setText(String.format(getString(R.string.not_enough_word),
                    editParam.mMinByteLength));
        } else if (byteCount >= editParam.mMinByteLength && byteCount <
                editParam.mMaxByteLength) {
            saveItem.setEnabled(true);
            limitText.setTextColor(getResources().getColor(R.color.font_mid_gray));
            limitText.setText(String.valueOf(editParam.mMaxByteLength - byteCount));
        } else if (byteCount >= editParam.mMaxByteLength) {
            saveItem.setEnabled(true);
            limitText.setTextColor(getResources().getColor
                    (R.color.font_red));
            limitText.setText(getString(R.string.text_limit));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventDispatcher and dismisses the shared loading dialog so neither
        // outlives the activity.
        EventDispatcher.getInstance().unregister(this);
        LoadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        // Ignores events once finishing and any event whose requestId is not this edit's id.
        if (isFinishing() || event.requestId != editParam.mEventId) return;
        LoadingDialog.dismiss();
        if (!NetworkUtils.isNetworkConnected()) {
            LoadingDialog.dismiss();
            MessageToast.showResource(HSingApplication.getInstance
                    (), R.string.net_is_invalid_tip);
            return;
        }

        // A failure closes the screen only when the text still equals the original content;
        // otherwise the user stays to retry or keep editing.
        if (event.success) {
            MessageToast.showResource(this, R.string.modify_success);
            finish();
        } else if (editText.getText().toString().equals(editParam.mContent)) {
            finish();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String content = s.toString().trim();
        updateLimitText(content);
        // Recorded here so afterTextChanged can act on it.
        changedByteCount = NumberFormatUtil.getByteLength(content);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        selectionStart = editText.getSelectionStart();
        selectionEnd = editText.getSelectionEnd();
        // Above the maximum, the character before the cursor is removed and the text set again;
        // setText runs this watcher once more, so trimming repeats until the count is no longer
        // above the maximum, e.g. 31 bytes with max 30 drops one character.
        if (changedByteCount > editParam.mMaxByteLength) {
            // 先删掉一个字符
            s.delete(selectionStart - 1, selectionEnd);
            int tempSelection = selectionStart;
            editText.setText(s);
            editText.setSelection(tempSelection);
            if (!overLimit) {
                overLimit = true;
            }
        } else if (changedByteCount < editParam.mMaxByteLength) {
            overLimit = false;
        }
    }

    @Override
    protected void goBack() {
        // Compares the untrimmed text, so an added space alone counts as a change and brings up
        // the dialog.
        if (originalContent.equals(editText.getText().toString())) {
            onBackPressed();
        } else {
            showGiveUpDialog();
        }
    }

    /*显示放弃修改的对话框*/
    public void showGiveUpDialog() {
        // A new dialog is built on every call.
        giveUpDialog = new ConfirmDialog(this);
        giveUpDialog.setTextSize(17);
        giveUpDialog.setContentResource(R.string.is_giveup_notify);
        giveUpDialog.setNegativeButton(getString(R.string.cancel), new EditCancelListener(this));
        giveUpDialog.setPositiveButton(getString(R.string.sure), new EditExitListener(this));
        giveUpDialog.create();
        giveUpDialog.show();
    }

    /**
     * Serializable so it can be written out with Java serialization, such as inside an intent
     * extra; onSave does nothing unless a subclass overrides it.
     */
    public static class SaveCallback implements Serializable {
        public void onSave(String content) {
        }
    }
}
