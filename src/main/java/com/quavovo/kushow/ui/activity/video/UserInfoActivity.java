/*
 * Shows and edits the signed-in user's profile: avatar, nick, sex, zone, birthday and signature.
 * loadUserInfo fills the labels from the cached user info and wires every row to onClick, which
 * opens the avatar picker, the gender dialog, the zone selector, the birthday date picker or an
 * EditActivity for nick and signature. Edits leave as UserInfoUpdateTask requests tagged with a
 * field code, and results return through EventDispatcher to onEvent, which updates the matching
 * label, closes the loading dialog and shows a toast. Event registration in onCreate is paired
 * with unregistration in onDestroy, where the gender dialog and avatar picker are also reset.
 */
package com.quavovo.kushow.ui.activity.video;

import JNI.pack.LocateInterface;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.activity.EditActivity;
import com.quavovo.kushow.activity.SelectZoneActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.EditParam;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.task.HeadPhotoUploadTask;
import com.quavovo.kushow.task.UserInfoUpdateTask;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.AvatarPicker;
import com.quavovo.kushow.util.GenderDialog;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.RoundImageView;

/**
 * Acts as its own click listener for the six profile rows and as the callback for dispatcher
 * events.
 */
public class UserInfoActivity extends BasicActivity implements View.OnClickListener,
		EventDispatcher.EventCallback {
	private RoundImageView portrait;
	private LinearLayout portraitLayout;
	private LinearLayout nickLayout;
	private LinearLayout sexLayout;
	private LinearLayout zoneLayout;
	private LinearLayout birthdayLayout;
	private LinearLayout signLayout;
	private UserInfo user;
	private TextView nickTv;
	private TextView roomIdTv;
	private TextView sexTv;
	private TextView zoneTv;
	/**
	 * Package-visible so BirthdayDateSetListener can compare the picked date with the shown text.
	 */
	TextView birthdayTv;
	private TextView signTv;
	/**
	 * Replaced by a new dialog each time the birthday row is tapped.
	 */
	private DatePickerDialog datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// init title bar
		TitleBarHelper.setup(getToolbar(), this, R.string.edit_info, backClickListener);
		// Binds the views that onEvent writes to later, before any event can arrive.
		loadUserInfo();

		// register for modify, head image and photo album events
		EventDispatcher.getInstance().register(this,
				new int[] { 401, 104, 108 });
	}

	private void loadUserInfo() {
		// The cached user must be non-null here; its fields fill the labels below.
		user = UserInfoCache.getInstance().getMyUserInfo();

		portrait = (RoundImageView) findViewById(R.id.activity_user_info_portrait_iv);
		ImageLoader.getInstance().displayImage(user.headImg, portrait,
				HSingApplication.avatarDisplayOptions);
		portrait.setAnchorIcon(user.getIdentity_icon());

		portraitLayout = (LinearLayout) findViewById(R.id.activity_user_info_portrait_layout);
		nickLayout = (LinearLayout) findViewById(R.id.activity_user_info_nick_layout);
		sexLayout = (LinearLayout) findViewById(R.id.activity_user_info_sex_layout);
		zoneLayout = (LinearLayout) findViewById(R.id.activity_user_info_zone_layout);
		birthdayLayout = (LinearLayout) findViewById(R.id.activity_user_info_birthday_layout);
		signLayout = (LinearLayout) findViewById(R.id.activity_user_info_sign_layout);

		nickTv = (TextView) findViewById(R.id.activity_user_info_nick_tv);
		roomIdTv = (TextView) findViewById(R.id.activity_user_info_room_id_tv);
		sexTv = (TextView) findViewById(R.id.activity_user_info_sex_tv);
		zoneTv = (TextView) findViewById(R.id.activity_user_info_zone_tv);
		birthdayTv = (TextView) findViewById(R.id.activity_user_info_birthday_tv);
		signTv = (TextView) findViewById(R.id.activity_user_info_sign_tv);

		nickTv.setText(user.nick);
		roomIdTv.setText(user.uid + "");
		// Sex 0 shows boy; any other value shows girl.
		sexTv.setText(user.sex == 0 ? getString(R.string.boy)
				: getString(R.string.girl));

		// Both an empty zone and the literal text "null" show the not-filled-in text.
		if (TextUtils.isEmpty(user.getZone())) {
			zoneTv.setText(getString(R.string.no_fill_in));
		} else {
			if (user.getZone().equals("null")) {
				zoneTv.setText(getString(R.string.no_fill_in));
			} else {
				zoneTv.setText(user.getZone());
			}
		}

		// The signature follows the same rule as the zone.
		if (TextUtils.isEmpty(user.sign)) {
			signTv.setText(getString(R.string.no_fill_in));
		} else {
			if (user.sign.equals("null")) {
				signTv.setText(getString(R.string.no_fill_in));
			} else {
				signTv.setText(user.sign);
			}
		}

		portraitLayout.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		zoneLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);

		// When the cached birthday is empty the label is left as it is, and showBirthdayPicker
		// treats an empty label as no birthday set.
		String birthday = UserInfoCache.getInstance().getMyUserInfo()
				.getBirthday();
		if (!TextUtils.isEmpty(birthday)) {
			birthdayTv.setText(birthday);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_user_info_portrait_layout: {
			// portrait.jpg is the file name handed to the picker; onActivityResult passes the
			// results back to it.
			AvatarPicker.showSourceDialog(this, "portrait.jpg");
			break;
		}

		case R.id.activity_user_info_nick_layout: {
			openNickEditor();
			break;
		}

		case R.id.activity_user_info_sex_layout: {
			// Passes the current sex value to the dialog.
			GenderDialog.show(this, user.sex);
			break;
		}

		case R.id.activity_user_info_zone_layout: {
			Intent intent = new Intent(this, SelectZoneActivity.class);
			// The zone label goes out as the preset name unless it shows the not-filled-in text,
			// so that placeholder is never sent as a zone.
			String name = zoneTv.getText().toString();

			if (!getString(R.string.no_fill_in).equals(name)) {
				intent.putExtra("extra_name", name);
			}

			intent.putExtra("extra_type", 1);
			startActivity(intent);
			break;
		}
		case R.id.activity_user_info_birthday_layout: {
			showBirthdayPicker();
			break;
		}
		case R.id.activity_user_info_sign_layout: {
			openSignEditor();
			break;
		}
		}
	}

	private void showBirthdayPicker() {

		BirthdayDateSetListener listener = new BirthdayDateSetListener(this);

		// The label is read back in the year-month-day form that BirthdayDateSetListener builds.
		String birthday = birthdayTv.getText().toString().trim();

		if (TextUtils.isEmpty(birthday)) {
			// default date when no birthday is set
			String newTime = "2015-11-25";

			// Fallback date parsed from fixed text; month is reduced by 1 because DatePickerDialog
			// months are zero-based.
			int year = Integer.valueOf(newTime.split("-")[0]);
			int month = Integer.valueOf(newTime.split("-")[1]) - 1;
			int day = Integer.valueOf(newTime.split("-")[2]);

			datePicker = new DatePickerDialog(this, listener, year, month, day);
			datePicker.setCancelable(true);

		} else {
			// Example: "1990-3-7" gives year 1990, month 2, day 7; text with fewer than three
			// parts throws ArrayIndexOutOfBoundsException, and non-digit parts throw
			// NumberFormatException.
			String[] birthdaySplit = birthday.split("-");
			datePicker = new DatePickerDialog(this, listener,
					Integer.parseInt(birthdaySplit[0]),
					Integer.parseInt(birthdaySplit[1]) - 1,
					Integer.parseInt(birthdaySplit[2]));
			datePicker.setCancelable(true);
		}

		datePicker.show();
	}

	/**
	 * Called by BirthdayDateSetListener with the new date; null does nothing. Offline it only
	 * shows a toast; online it shows a loading dialog and sends field code 5, and onEvent's code 5
	 * branch closes the dialog and reloads the label from the cache.
	 */
	void saveBirthday(String birthday) {
		if (null != birthday) {
			if (NetworkUtils.isNetworkConnected()) {
				LoadingDialog.show(this, R.string.saving, true);

				UserInfoUpdateTask task = new UserInfoUpdateTask(
						5, "birthday",
						birthday, null);
				task.send();
			} else {
				MessageToast.showResource(this, R.string.net_is_invalid_tip);
			}
		}
	}

	/**
	 * Static, so the callback stored in EditParam holds no implicit reference to this activity; it
	 * sends field code 1 with the edited nick.
	 */
	private static class NickEditListener extends EditActivity.SaveCallback {
		@Override
		public void onSave(String content) {
			UserInfoUpdateTask task = new UserInfoUpdateTask(
					1, "nick", content, null);
			task.send();
		}
	}

	private void openNickEditor() {
		Intent intent = new Intent(this, EditActivity.class);
		EditParam param = new EditParam();
		param.mContent = UserInfoCache.getInstance().getMyUserInfo().nick;
		param.mHint = getString(R.string.please_input_nick);
		// Length limits are counted in bytes, from 1 to 10.
		param.mMaxByteLength = 10;
		param.mMinByteLength = 1;
		param.mTitle = getString(R.string.nick);
		param.mOnSaveListener = new NickEditListener();
		// 401 is the same event id registered in onCreate, so save results come back to onEvent.
		param.mEventId = 401;
		intent.putExtra("edit_param", param);
		// Only the nick editor sets extra_allow_enter to false.
		intent.putExtra("extra_allow_enter", false);
		ActivityUtil.startActivityWithFlags(this, intent);
	}

	/**
	 * Static like NickEditListener; sends field code 4 with the edited signature.
	 */
	private static class SignEditListener extends EditActivity.SaveCallback {
		@Override
		public void onSave(String content) {
			UserInfoUpdateTask task = new UserInfoUpdateTask(
					4, "sign", content, null);
			task.send();
		}
	}

	private void openSignEditor() {
		Intent intent = new Intent(this, EditActivity.class);
		EditParam param = new EditParam();
		param.mContent = UserInfoCache.getInstance().getMyUserInfo().sign;
		// The hint is "0-60" followed by the edit_hint string.
		param.mHint = "0-" + 60 + getString(R.string.edit_hint);

		param.mMaxByteLength = 60;
		// A minimum of 0 lets the signature be cleared; onEvent shows the not-filled-in text for
		// an empty result.
		param.mMinByteLength = 0;
		param.mTitle = getString(R.string.sign);
		param.mOnSaveListener = new SignEditListener();
		param.mEventId = 401;
		intent.putExtra("edit_param", param);
		ActivityUtil.startActivityWithFlags(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// AvatarPicker gets the result first, then the base class handling runs.
		AvatarPicker.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops events from reaching this destroyed activity; GenderDialog and
		// AvatarPicker are reset through static calls.
		EventDispatcher.getInstance().unregister(this);
		GenderDialog.reset();
		AvatarPicker.reset();
	}

	@Override
	public void onEvent(EventDispatcher.ResponseEvent event) {
		// Events that arrive while finishing are dropped, so no views on a closing screen are
		// touched.
		if (isFinishing()) {
			return;
		}

		switch (event.requestId) {
		case 401: {
			if (event.success) {

				// On success extraObject carries the field code: 1 nick, 2 sex, 3 zone, 4
				// signature, 5 birthday; other codes change nothing.
				switch ((Integer) event.extraObject) {
				case 1:
					nickTv.setText(event.extraInfo.toString());
					break;

				case 2:
					LoadingDialog.dismiss();
					MessageToast.showResource(this, R.string.modify_success);
					// extraInfo 0 maps to boy and locate sex 1; any other value maps to girl and
					// locate sex 2.
					if ((Integer) event.extraInfo == 0) {
						sexTv.setText(getString(R.string.boy));
						LocateInterface.PosLocateSetSex(1);
					} else {
						sexTv.setText(getString(R.string.girl));
						LocateInterface.PosLocateSetSex(2);
					}
					break;

				case 3:
					// The zone comes from the cache rather than from the event.
					zoneTv.setText(UserInfoCache.getInstance().getMyUserInfo()
							.getZone());
					break;

				case 4:
					// An empty signature shows the not-filled-in text.
					if (TextUtils.isEmpty(event.extraInfo.toString())) {
						signTv.setText(getString(R.string.no_fill_in));
					} else {
						signTv.setText(event.extraInfo.toString());
					}
					break;

				case 5:
					LoadingDialog.dismiss();
					MessageToast.showResource(this, R.string.modify_success);
					String birthday = UserInfoCache.getInstance()
							.getMyUserInfo().getBirthday();
					// The birthday label is refreshed from the cache, not from the event.
					birthdayTv.setText(birthday);
					break;
				}
			} else {
				// On failure, event.data holds the field code. Codes 1 and 4 show the expression
				// toast only on parseError. Only codes 2 and 5 close the loading dialog.
				if ((Integer) event.data == 1) {
					if (event.parseError) {
						MessageToast.showResource(this,
								R.string.cant_input_expression);
					}
				} else if ((Integer) event.data == 2 || (Integer) event.data == 5) {
					LoadingDialog.dismiss();
					MessageToast.showResource(this,
							R.string.net_is_invalid_tip);
				} else if ((Integer) event.data == 4) {
					if (event.parseError) {
						MessageToast.showResource(this,
								R.string.cant_input_expression);
					}
				}
			}
			break;
		}

		case 108: {
			// Event 108 starts a portrait upload behind a loading dialog, which the 104 branch
			// dismisses.
			LoadingDialog.show(this, R.string.uploading, false);
			HeadPhotoUploadTask task = new HeadPhotoUploadTask();
			task.uploadPortrait();

			break;
		}

		case 104: {
			// Dismissed first, whatever the outcome.
			LoadingDialog.dismiss();

			// When handleError returns true, no image update or toast happens here.
			if (!event.handleError()) {
				if (event.success) {

					// On success extraInfo holds the new portrait bitmap.
					portrait.setImageBitmap((Bitmap) event.extraInfo);

					MessageToast.showResource(this, R.string.modify_success);
				} else {
					MessageToast.showResource(this,
							R.string.upload_portrait_fail);
				}
			}
			break;
		}
		}
	}

}
