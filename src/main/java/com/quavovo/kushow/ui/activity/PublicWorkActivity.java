/*
 * Screen where the user writes a description for a recorded work and then publishes it, saves it
 * as a draft or drops it. onCreate binds the views, reads the intent into fields, stores a Draft
 * row through DraftDao and then fills in the cover and the description, so parseIntent has to run
 * before fillViews. The intent action sets mode (1, 2 or 3), and mode decides both the back
 * behaviour and the publish path. Publishing either hands the draft's files to UploadManager or
 * starts VideoUploadTask, then opens MainActivity. The event and status listeners registered in
 * onCreate are removed in onDestroy.
 */
package com.quavovo.kushow.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.db.DraftDao;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.MessageListener;
import com.quavovo.kushow.filterandrecord.media.StoragePaths;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.service.HSingService;
import com.quavovo.kushow.task.VideoUploadTask;
import com.quavovo.kushow.ui.activity.main.MainActivity;
import com.quavovo.kushow.ui.activity.video.DraftBoxActivity;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.KeyboardUtils;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.NetworkStatus;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.upload.UploadManager;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.ListDialogs;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.ThemedDialog;
import com.quavovo.kushow.views.video.ComposeProgressDialog;
import com.quavovo.kushow.views.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublicWorkActivity extends BasicActivity
		implements TextWatcher, View.OnClickListener, ViewTreeObserver.OnPreDrawListener, MessageListener,
		EventDispatcher.EventCallback {
	/**
	 * Read from the type_from extra in parseIntent, default 0.
	 */
	int fromType;
	/**
	 * draftId through workDesc below are filled only for action_get_work_info, and persistDraft
	 * uses them to build a new Draft.
	 */
	private int draftId;
	private int videoType;
	private String dubName;
	private int effectId;
	private int mp3Id;
	private String workDesc;
	private Bitmap coverBitmap;
	private int effectType;
	private int dubId;
	private RoundImageView avatarView;
	private TextView wordLimitView;
	EditText descInput;
	private View avatarBg;
	private long createTime;
	private int wordCount;
	ThemedDialog backDialog;
	private List<ListDialogs.ListDialogItem> menuItems;
	/**
	 * 1 for action_get_work_info, 2 for action_get_draft_data, 3 for extra_public_work, and 0 if
	 * no action matched, in which case onBackPressed does nothing.
	 */
	int mode;
	/**
	 * The what code that WorkHandler acts on.
	 */
	private static final int EXIT = 0;

	private HSingService service;
	ConfirmDialog uploadingDialog;
	private ComposeProgressDialog waitDialog;
	ConfirmDialog exitDialog;
	/**
	 * Its pending messages are removed and the field set to null in onDestroy.
	 */
	private WorkHandler handler = new WorkHandler();
	/**
	 * Temporary recording files that the 110121 event copies into the draft's own folder, which is
	 * named by createTime.
	 */
	private String videoInfoPath = StoragePaths.TEMP_PATH + File.separator + "videoinfo.tmp";
	private String videoPath = StoragePaths.TEMP_PATH + File.separator + "video.tmp";
	private String audioPath = StoragePaths.TEMP_PATH + File.separator + "audio.tmp";
	private String timePtsPath = StoragePaths.TEMP_PATH + File.separator + "timepts.tmp";

	/**
	 * Set in parseIntent, either from the intent or by persistDraft, so it is non-null once the
	 * intent carried any action.
	 */
	Draft draft;
	private int selectionStart;
	private int selectionEnd;
	protected ComposeProgressDialog noticeDialog;
	private ComposeProgressDialog keyDialog;

	/**
	 * For EXIT it cancels noticeDialog, so noticeDialog must be set before EXIT is sent. It then
	 * opens MainActivity with the same tab extras as onDecodeFinished and finishes. Messages that
	 * arrive once the activity is finishing are ignored.
	 */
	class WorkHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (this != null) {
				if (PublicWorkActivity.this != null) {
					if (!PublicWorkActivity.this.isFinishing()) {
						switch (msg.what) {
							case EXIT:
								noticeDialog.cancel();

								Intent i = new Intent(PublicWorkActivity.this, MainActivity.class);
								i.putExtra("extra_tab_position", 0);
								i.putExtra("extra_square_tab_position", 2);
								PublicWorkActivity.this.startActivity(i);
								finish();

								break;
							default:
								break;
						}
					}
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_work);
		TitleBarHelper.setup(getToolbar(), this, R.string.public_work, backClickListener);
		getToolbar().setBackgroundColor(0);

		// Only 110121 has a case in onEvent; the other ids fall to default.
		EventDispatcher.getInstance().register(this, new int[] {2041, 207, 110121});
		service = HSingApplication.getInstance().getHSingService();
		service.addStatusListener(this);

		// 1.bindViews
		bindViews();
		// 2.parseIntent
		parseIntent();
		// 3.setListeners
		setupListeners();
		// 4.fillViews
		fillViews();
	}

	/**
	 * At most one action branch can match. persistDraft runs for any non-null action, including
	 * one that matches no branch, and then stores a Draft built from the default field values.
	 */
	private void parseIntent() {
		Intent i = getIntent();
		fromType = i.getIntExtra("type_from", 0);
		String action = i.getAction();
		if (action != null) {

			if ("action_get_work_info".equals(action)) {

				createTime = i.getLongExtra("get_create_time", 0L);
				draftId = i.getIntExtra("get_draft_id", 0);
				dubId = i.getIntExtra("get_dub_id", 0);
				dubName = i.getStringExtra("get_dub_name");
				videoType = i.getIntExtra("get_video_type", -1);
				effectType = i.getIntExtra("get_effect_type", 0);
				effectId = i.getIntExtra("get_effect_id", -1);
				mp3Id = i.getIntExtra("get_mp3_id", 0);
				workDesc = i.getStringExtra("get_desc");

				mode = 1;
				buildMenuItems();
			}

			if ("action_get_draft_data".equals(action)) {

				// The extra must hold a Draft, because createTime is read from it right away.
				draft = (Draft) i.getSerializableExtra("get_draft_data");
				createTime = draft.createTime;
				mode = 2;
			}
			if ("extra_public_work".equals(action)) {

				draft = (Draft) i.getSerializableExtra("extra_draft_data");
				createTime = draft.createTime;
				mode = 3;
				buildMenuItems();
			}
			persistDraft();
		}
	}

	/**
	 * The items are continue editing, give up publishing and cancel, in that order. The list is
	 * built only in modes 1 and 3.
	 */
	private void buildMenuItems() {
		menuItems = new ArrayList<>();
		menuItems.add(new ListDialogs.ListDialogItem(getString(R.string.continue_edit), false, 0));
		menuItems.add(new ListDialogs.ListDialogItem(getString(R.string.giveup_public), false, 0));
		menuItems.add(new ListDialogs.ListDialogItem(getString(R.string.cancel), false, -1));
	}

	private void bindViews() {

		avatarBg = findViewById(R.id.public_work_avatar_bg);
		avatarView = (RoundImageView) findViewById(R.id.public_work_avatar_riv1);
		descInput = (EditText) findViewById(R.id.public_work_desc_et);
		// The keyboard is opened on the description field as soon as it is bound.
		KeyboardUtils.showKeyboard(descInput);
		wordLimitView = (TextView) findViewById(R.id.public_work_max_word_limit_tv);
	}

	/**
	 * The cover is loaded from the draft folder keyed by createTime, and the hint is chosen by
	 * draft.type. The text watcher is added after setText so that the initial text does not pass
	 * through afterTextChanged. The first count is computed here instead; for example, 12 words
	 * gives the label "12/140", since File.separator is "/" on Android.
	 */
	private void fillViews() {

		if (draft == null) {
			coverBitmap = loadCover(createTime);

			if (TextUtils.isEmpty(workDesc)) {

				descInput.setHint(R.string.desc_your_work);
			} else {
				descInput.setText(workDesc);
			}
		} else {
			coverBitmap = loadCover(draft.createTime);

			if (TextUtils.isEmpty(draft.draftDesc)) {
				if (draft.type == 1) {

					descInput.setHint(R.string.mv_draft_default_desc);
				} else {
					descInput.setHint(R.string.desc_your_work);
				}
			} else {
				descInput.setText(draft.draftDesc);
			}
		}

		if (coverBitmap == null) {

			avatarView.setImageResource(R.drawable.ic_default_cover);
		} else {

			showCover(coverBitmap);
		}

		String desc = descInput.getText().toString().trim();

		descInput.addTextChangedListener(this);

		wordCount = NumberFormatUtil.countWords(desc);

		wordLimitView.setText(wordCount + File.separator + "140");
	}

	private void setupListeners() {

	}

	/**
	 * The callers shown pass the coverBitmap field, so the image view and the background layer get
	 * the same bitmap. The pre-draw listener delays blurring until the background view has a size.
	 */
	public boolean showCover(Bitmap coverBitmap) {
		boolean hasCover = false;
		if (coverBitmap != null) {
			avatarView.setImageBitmap(this.coverBitmap);
			avatarBg.setBackground(new LayerDrawable(new Drawable[] {
					new BitmapDrawable(getResources(), coverBitmap),
					new ColorDrawable(1711276032),
			}));
			hasCover = true;
			avatarBg.getViewTreeObserver().addOnPreDrawListener(this);
		}

		return hasCover;
	}

	@Override
	public boolean onPreDraw() {
		// The listener removes itself first, so the blur runs once per showCover call.
		avatarBg.getViewTreeObserver().removeOnPreDrawListener(this);
		avatarBg.buildDrawingCache();
		Bitmap cover = avatarBg.getDrawingCache();
		LayerDrawable layers = (LayerDrawable) avatarBg.getBackground();
		// Layer 0 is the unblurred cover set by showCover.
		BitmapDrawable coverLayer = (BitmapDrawable) layers.getDrawable(0);
		Bitmap bg = coverLayer.getBitmap();
		if (cover != null && bg != null) {
			// sh is the height of a bitmap band with the same aspect ratio as the view. For
			// example, a 720x720 cover and a 1080x540 view give sh = 720*540/1080 = 360 and sy =
			// (720-360)/2 = 180.
			int sh = bg.getWidth() * avatarBg.getHeight() / avatarBg.getWidth();
			int sy = (bg.getHeight() - sh) / 2;

			// This skips views that are taller than the bitmap's aspect ratio. For example, a
			// 720x720 cover in a 540x1080 view gives sh = 1440 and sy = -360, so sy + sh = 1080 >
			// 720 and the overlay-only background stays.
			if (sy + sh <= bg.getHeight()) {
				Bitmap band = Bitmap.createBitmap(bg, 0, sy, bg.getWidth(), sh);

				// The band is scaled to the view's drawing-cache size, blurred, and set back under
				// the same colour overlay. Returning true lets the current frame draw.
				Bitmap scaled = Bitmap.createScaledBitmap(band,cover.getWidth(),cover.getHeight(),false);
				if (scaled != null) {
					scaled = DisplayUtil.blurBitmapFromView(scaled, avatarBg);
					avatarBg
							.setBackground(new LayerDrawable(new Drawable[] { new BitmapDrawable(getResources(), scaled),
									new ColorDrawable(1711276032) }));
				}
			}

		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// A single publish action, always shown in the toolbar with its text.
		MenuItemCompat.setShowAsAction(menu.add(0, R.id.public_work, 0, R.string.issue_id),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The checks run in this order: network, then another upload in progress
		// (HSingApplication.draft with a non-zero draftId), then mode 3, then draft.type. Type 0
		// needs a .v file; type 1 goes through publishDraft; other types do nothing. Every item
		// returns true.
		switch (item.getItemId()) {

			case R.id.public_work:

				if (!NetworkUtils.isNetworkConnected()) {
					MessageToast.showResource(this,R.string.net_is_invalid_tip);

					break;
				}

				if (HSingApplication.draft != null && HSingApplication.draft.draftId != 0) {

					showUploadingDialog();
					break;
				}

				if (mode == 3) {

					publishDraft(draft);
					break;
				}

				if (draft.type == 0) {
					File video = new File(PathUtils.getDraftDir() + File.separator
							+ draft.createTime,draft.createTime + ".v");
					if (video.exists()) {
						if (NetworkUtils.isNetworkConnected()) {
							// The typed description is saved to the draft row before the upload
							// task reads the draft.
							draft.draftDesc = descInput.getText().toString();
							DraftDao.getInstance(getApplicationContext()).save(draft);
							prepareDraft(draft);
							EventDispatcher.getInstance().post(
									new EventDispatcher.ResponseEvent(110122));

							onDecodeFinished();
						} else {
							MessageToast.showResource(HSingApplication.getInstance(),R.string.net_is_invalid_tip);
						}
					} else {
						MessageToast.showResource(HSingApplication.getInstance(),R.string.public_work_video_no_exist);
					}
				} else if (draft.type == 1) {
					publishDraft(draft);
				}

				break;

			default:
				break;
		}

		return true;
	}

	/**
	 * Opens MainActivity at tab 0 with square tab 2, the same extras WorkHandler uses, and closes
	 * this screen.
	 */
	public void onDecodeFinished() {
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("extra_tab_position", 0);
		i.putExtra("extra_square_tab_position", 2);
		startActivity(i);
		finish();
	}

	/**
	 * Files live at draftDir/createTime/createTime plus a suffix. For example, createTime 42 gives
	 * draftDir/42/42.mv, draftDir/42/42.star and draftDir/42/42.cover. Only .mv and .star must
	 * exist. The description comes straight from the input field, not from draft.draftDesc.
	 */
	public void publishDraft(Draft draft) {

		File mv = new File(PathUtils.getDraftDir()
				+ File.separator + draft.createTime + File.separator
				+ draft.createTime+ ".mv");
		File starFile = new File(PathUtils.getDraftDir() + File.separator
				+ draft.createTime + File.separator + draft.createTime+ ".star");

		File coverFile = new File(PathUtils.getDraftDir() + File.separator
				+ draft.createTime
				+ File.separator + draft.createTime+ ".cover");

		if (mv.exists() && starFile.exists()) {
			String desc = descInput.getText().toString();
			if (NetworkUtils.isNetworkConnected()) {

				UploadManager.getInstance().upload(draft,mv, starFile, coverFile, desc, draft.dubId);
				EventDispatcher.getInstance().post(
						new EventDispatcher.ResponseEvent(110122));
				onDecodeFinished();
			} else {
				MessageToast.showResource(HSingApplication.getInstance(),R.string.net_is_invalid_tip);
			}
		} else {
			MessageToast.showResource(HSingApplication.getInstance(),R.string.public_work_video_no_exist);
		}
	}

	@Override
	public void onBackPressed() {
		// Mode 1 asks via a list dialog. Mode 2 saves and returns to the draft box. Mode 3
		// confirms dropping the work.
		if (mode == 1) {
			showContinueDialog();
		} else if (mode == 2) {
			backToDraftBox(draft);
			finish();
		} else if (mode == 3) {
			showExitDialog();
		}
	}

	/**
	 * 标题栏的返回操作，与返回键相同。
	 */
	@Override
	protected void goBack() {
		onBackPressed();
	}

	/**
	 * The upload itself runs through the static VideoUploadTask.uploadDraftAsync.
	 */
	private void prepareDraft(Draft draft) {

		new VideoUploadTask();
		VideoUploadTask.uploadDraftAsync(draft);
	}

	/**
	 * 开始保存草稿操作
	 */
	private void persistDraft() {
		// In mode 1 draft is still null here and is built from the intent fields; otherwise only
		// modifyTime is refreshed.
		if (draft == null) {
			draft = new Draft();
			if (videoType != -1) {
				draft.vtype = videoType;
				if (videoType == 1) {
					draft.dubName = dubName;
				}
			}
			draft.dubId = dubId;
			// When createTime is 0 the Draft keeps its own createTime, and only modifyTime is set.
			if (createTime == 0L) {
				draft.modifyTime = System.currentTimeMillis();
			} else {
				draft.createTime = createTime;
				draft.modifyTime = System.currentTimeMillis();
			}

			// Each optional value is copied only when it differs from its skip value: -1 for
			// videoType and effectType, 0 for effectId, mp3Id and draftId.
			if (effectType != -1) {
				draft.effectType = effectType;
			}
			if (effectId != 0) {
				draft.effectId = effectId;
			}
			if (mp3Id != 0) {
				draft.mp3Id = mp3Id;
			}
			if (draftId != 0) {
				draft.draftId = draftId;
			}
		} else {
			draft.modifyTime = System.currentTimeMillis();
		}

		if (!TextUtils.isEmpty(draft.draftDesc)) {

			// Collapses repeated line breaks. "a\n\n\nb" becomes "a\nb", and two or more \r\n pairs
			// become a single \r\n.
			draft.draftDesc = draft.draftDesc.
					replaceAll("(\r\n){2,}", "\r\n").
					replaceAll("\r{2,}", "\r").
					replaceAll("\n{2,}", "\n");
		}

		// Mode 3 always inserts a new row. Other modes update the row if it exists and insert
		// otherwise. A result of -1 leaves draftId unchanged; a result of 17 sets draftId to 17.
		if (mode == 3) {

			long result = DraftDao.getInstance(getApplicationContext()).insert(draft);
			if (result != -1L) {
				draft.draftId = (int) result;
			}
		} else {
			if (DraftDao.getInstance(HSingApplication.getInstance()).exists(draft)) {

				DraftDao.getInstance(HSingApplication.getInstance()).update(draft);
			} else {
				long result = DraftDao.getInstance(getApplicationContext()).insert(draft);
				if (result != -1L) {
					draft.draftId = (int) result;
				}
			}
		}
	}

	/**
	 * 显示返回提示dialog，确定继续编辑或者放弃。
	 */
	private void showContinueDialog() {

		// A new list dialog is built on each call from menuItems, which parseIntent filled for
		// mode 1.
		backDialog = ListDialogs.createListDialog(this, menuItems, new PublicWorkMenuClickListener(this));
		if (backDialog != null) {
			if (!backDialog.isShowing()) {

				backDialog.show();
			}
		}
	}

	/**
	 * 保存描述后进入草稿箱。
	 */
	private void backToDraftBox(Draft draft4Continue) {
		// The current input text overwrites the stored description before the draft is passed on
		// with action_get_draft_data.
		draft4Continue.draftDesc = descInput.getText().toString();
		DraftDao.getInstance(getApplicationContext()).save(draft4Continue);

		Intent intent = new Intent(this, DraftBoxActivity.class);
		intent.putExtra("get_draft_data", draft4Continue);
		intent.setAction("action_get_draft_data");
		startActivity(intent);
	}

	/**
	 * 加载草稿的封面图，不存在时返回 null
	 */
	public static Bitmap loadCover(long createTime) {
		// Static and independent of activity state. It returns null when the file is missing, and
		// BitmapFactory also returns null for a file it cannot decode; fillViews shows the default
		// cover in both cases.
		File coverFile = new File(PathUtils.getDraftDir() + File.separator
				+ createTime ,createTime + ".cover");
		if (coverFile.exists()) {
			return BitmapFactory.decodeFile(coverFile.getPath());
		} else {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so every click reaches default.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// This runs before afterTextChanged, which relies on this count.
		wordCount = NumberFormatUtil.countWords(s.toString().trim());

		wordLimitView.setText(wordCount + File.separator + "140");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		// The selection is captured before any trimming changes it.
		selectionStart = descInput.getSelectionStart();
		selectionEnd = descInput.getSelectionEnd();
		if (wordCount > 140) {

			// Removes the character before the cursor through the selection end, then keeps
			// trimming before the cursor until the text is within 140 words. The watcher is
			// detached meanwhile so the trimming does not fire it again.
			descInput.removeTextChangedListener(this);
			s.delete(selectionStart - 1, selectionEnd);
			int cursor = selectionStart - 1;
			wordCount = NumberFormatUtil.countWords(s.toString().trim());
			// Trimming stops at the start of the text even if the count is still above 140. For
			// example, a keystroke at cursor 300 that makes 141 words deletes the character at
			// 299; if that leaves 140 words the loop never runs and the cursor goes to 299.
			while (wordCount > 140 && cursor > 0) {
				s.delete(cursor - 1, cursor);
				cursor--;
				wordCount = NumberFormatUtil.countWords(s.toString().trim());
			}
			// setText replaces the field's content with the trimmed text, so the cursor is set
			// again afterwards.
			descInput.setText(s);
			descInput.setSelection(cursor);
			descInput.addTextChangedListener(this);
			wordLimitView.setText(wordCount + File.separator + "140");
			MessageToast.showResource(this, R.string.over_max_word_limit);
		}
	}

	@Override
	public void onEvent(EventDispatcher.ResponseEvent event) {
		// Events that arrive once the activity is finishing are dropped.
		if (!isFinishing()) {
			switch (event.requestId) {
				// Requires draft to be non-null. The temp recording files are copied into
				// that draft's folder.
				case 110121: {// 将临时录制文件复制到草稿目录
					Logger.info("PublicWorkActivity", "执行copy草稿箱文件");
					PathUtils.copyFileWithParent(videoInfoPath, PathUtils.getDraftDir() + File.separator +  draft.createTime+ File.separator + "videoinfo.tmp");
					PathUtils.copyFileWithParent(videoPath, PathUtils.getDraftDir() + File.separator +  draft.createTime+ File.separator + "video.tmp");
					PathUtils.copyFileWithParent(audioPath, PathUtils.getDraftDir() + File.separator +  draft.createTime+ File.separator + "audio.tmp");
					PathUtils.copyFileWithParent(timePtsPath, PathUtils.getDraftDir() + File.separator +  draft.createTime+ File.separator + "timepts.tmp");

					// After the temporary files, the draft's dub file and dub folder are copied to
					// the draft video path and the draft path, and then the draft box opens.
					PathUtils.copyFileWithParent(PathUtils.getDraftDubPath(draft), PathUtils.getDraftVideoPath(draft));
					PathUtils.copyFileWithParent(PathUtils.getDraftDubDirPath(draft), PathUtils.getDraftPath(draft));
					startActivity(new Intent(this, DraftBoxActivity.class));
					finish();

				}
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Null-safe; the dialog reference is kept.
	 */
	private void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	/**
	 * Built once and reused. Cancel and OK are handled by listener objects given this activity.
	 */
	final void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new ConfirmDialog(this);
			exitDialog.setContentResource(R.string.exit_no_store_tip);
			exitDialog.setNegativeButton(HSingApplication.getInstance().getString(R.string.cancel), new PublicWorkCancelListener(this));
			exitDialog.setPositiveButton(HSingApplication.getInstance().getString(R.string.ok), new PublicWorkSaveDraftListener(this));
		}
		exitDialog.show();
	}

	/**
	 * The field is set to null, so the next showExitDialog builds a new dialog.
	 */
	private void dismissExitDialog() {
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog = null;
		}
	}

	private void showUploadingDialog() {
		if (uploadingDialog == null) {
			uploadingDialog = new ConfirmDialog(this);
			uploadingDialog.setContentResource(R.string.other_work_is_uploading);
			// The dialog is not cancelable, so only its positive button closes it.
			uploadingDialog.setCancelable(false);
			uploadingDialog.setPositiveButton(HSingApplication.getInstance().getString(R.string.i_know), new PublicWorkDismissListener(this));
		}
		uploadingDialog.show();
	}

	private void dismissUploadingDialog() {
		if (uploadingDialog != null) {
			uploadingDialog.dismiss();
			uploadingDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in onCreate, so no event or status callback reaches the
		// destroyed activity.
		EventDispatcher.getInstance().unregister(this);
		service.removeStatusListener(this);
		dismissWaitDialog();
		dismissExitDialog();
		dismissUploadingDialog();
		if (handler != null) {
			// Removes any pending EXIT, so WorkHandler cannot start MainActivity after
			// destruction.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
			// Dismissing falls through to default, and the key still goes to super, so back
			// handling continues.
			case KeyEvent.KEYCODE_BACK:
				if (noticeDialog != null) {
					noticeDialog.dismiss();
				}
				if (keyDialog != null) {
					keyDialog.dismiss();
				}
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMessage(NetworkStatus status) {
		// A connected status is ignored. Otherwise the upload of a type 1 draft is cancelled and
		// 2041 is posted with netInvalid set.
		if (status != null && status.connected) {
			return;
		}

		if (draft.type == 1) {
			// The cancel is keyed by draftId, the row id that persistDraft assigns.
			UploadManager.getInstance().cancel(draft.draftId);
			EventDispatcher.ResponseEvent ee = new EventDispatcher.ResponseEvent(2041);
			ee.netInvalid = true;
			EventDispatcher.getInstance().post(ee);
		}
	}

}
