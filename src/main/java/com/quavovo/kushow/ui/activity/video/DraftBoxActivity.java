/*
 * Lists the drafts stored by DraftDao and sends each one to editing, preview or publishing once
 * its files are found in a folder named after its createTime under the draft directory. onCreate
 * registers with EventDispatcher for the upload manager's progress event and the video upload
 * event, with request types -41, 110123 and 207 handled in onEvent, then loads the drafts and
 * binds the list; onDestroy unregisters. Item clicks check the files that a draft's type needs and
 * open FixVideoActivity or DraftPreviewActivity. The adapter's issue button comes back through
 * onPositionChanged and opens PublicWorkActivity unless HSingApplication.draft marks another
 * upload. A long press asks before a draft is deleted.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.db.DraftDao;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.task.VideoUploadTask;
import com.quavovo.kushow.ui.activity.PublicWorkActivity;
import com.quavovo.kushow.ui.adapter.DraftAdapter;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.upload.UploadManager;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;

import java.io.File;
import java.util.ArrayList;

public class DraftBoxActivity extends BasicActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, EventDispatcher.EventCallback, PositionCallback {
    private ListView listView;
    NoDataView2 noDataView;
    /**
     * Backing list of the adapter; loadDrafts refills it in place, so the adapter keeps the same
     * reference.
     */
    ArrayList<Draft> draftList;
    DraftAdapter draftAdapter;
    ConfirmDialog uploadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);
        TitleBarHelper.setup(getToolbar(), this, R.string.draft_box, backClickListener);
        ArrayList<EventDispatcher.ResponseEvent> espList = new ArrayList<>();
        espList.add(UploadManager.getInstance().getProgressEvent());
        espList.add(VideoUploadTask.uploadVideoEvent);
        // The request ids that onEvent switches on.
        int[] requestTypeList = new int[] {
                -41,
                110123,
                207
        };
        EventDispatcher.getInstance().registerAndAttach(this, espList, requestTypeList);
        // The list must exist before loadDrafts, which clears it and refills it.
        initDraftList();
        loadDrafts();
        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister(this);
        dismissUploadingDialog();
    }

    private void initDraftList() {
        draftList = new ArrayList<>();
    }

    private void loadDrafts() {
        // clear then addAll keeps the same list object, so notifyDataSetChanged is enough after a
        // reload.
        ArrayList<Draft> drafts = DraftDao.getInstance(this).loadAll();
        draftList.clear();
        draftList.addAll(drafts);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.draft_box_listview);
        noDataView = (NoDataView2) findViewById(R.id.draft_box_no_data_view);
        noDataView.setNoDataText(R.string.no_data_draft_box);
        // An empty list shows the no-data view and hides the list; this is checked only here, when
        // the screen is built.
        if (draftList.size() == 0) {
            noDataView.showNoData();
        }
        draftAdapter = new DraftAdapter(this, draftList, this);
        listView.setAdapter(draftAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        if (draftList.size() == 0) {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes draftList directly, which is the list given to the adapter.
        Draft draft = draftList.get(position);
        if (draft != null) {
            switch (draft.type) {
                // Type 0 needs its recording temp files; the draft goes to FixVideoActivity with
                // type_from 1 and the draft action, and this list closes.
                case 0:
                    if (!canPreviewDraft(draft)) {
                        MessageToast.show(this, R.string.draft_no_support_preview);
                        return;
                    }
                    Intent intent = new Intent(this, FixVideoActivity.class);
                    intent.putExtra("type_from", 1);
                    intent.putExtra("get_draft_data", draft);
                    intent.setAction("action_get_draft_data");
                    startActivity(intent);
                    finish();
                    break;
                // Types 1 and 2 need the .mv and .star files; the preview opens on top and this
                // list stays. Any other type does nothing.
                case 1:
                case 2:
                    if (!hasMvAndStar(draft)) {
                        MessageToast.show(this, R.string.draft_no_support_preview);
                        return;
                    }
                    Intent previewIntent = new Intent(this, DraftPreviewActivity.class);
                    previewIntent.putExtra("get_draft_data", draft);
                    startActivity(previewIntent);
                    break;
            }
        }
    }

    public boolean hasMvAndStar(Draft draft) {
        // Both files sit in the draft's own folder: with createTime 123 they are 123/123.mv and
        // 123/123.star under the draft directory, and both must exist.
        File mvFile = new File(PathUtils.getDraftDir() + File.separator + draft.createTime + File.separator
                + draft.createTime + ".mv");
        File starFile = new File(PathUtils.getDraftDir() + File.separator + draft.createTime + File.separator
                + draft.createTime + ".star");
        return mvFile.exists() && starFile.exists();
    }

    public boolean canPreviewDraft(Draft draft) {
        // The four temp files are looked up in the draft's folder; all of them must exist for any
        // vtype.
        File videoTmp = new File(PathUtils.getDraftDir() + File.separator + draft.createTime + File.separator
                + "video.tmp");
        File audioTmp = new File(PathUtils.getDraftDir() + File.separator + draft.createTime + File.separator
                + "audio.tmp");
        File videoinfoTmp = new File(PathUtils.getDraftDir() + File.separator + draft.createTime + File.separator
                + "videoinfo.tmp");
        File timeptsTmp = new File(PathUtils.getDraftDir() + File.separator + draft.createTime + File.separator
                + "timepts.tmp");
        // vtype 1 also needs audio, either at the draft path or at the dub directory path.
        if (draft.vtype == 1) {
            String audioPath = PathUtils.getDraftPath(draft);
            String dubPath = PathUtils.getDraftDubDirPath(draft);
            boolean isAudioPathExists;
            File audioFile = new File(audioPath);
            isAudioPathExists = audioFile.exists() || new File(dubPath).exists();
            if (videoTmp.exists() && audioTmp.exists()
                    && videoinfoTmp.exists() && timeptsTmp.exists() && isAudioPathExists) {
                return true;
            }
        } else {
            if (videoTmp.exists() && audioTmp.exists()
                    && videoinfoTmp.exists() && timeptsTmp.exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPositionChanged(int viewId, int position) {
        Draft draft = draftList.get(position);
        if (draft != null) {
            switch (viewId) {
                case (R.id.item_draft_box_issue_fb):
                    // A global draft with a nonzero draftId marks another upload in progress, so
                    // only the notice is shown; event 110123 resets draftId to 0.
                    if (HSingApplication.draft != null && HSingApplication.draft.draftId != 0) {
                        showUploadingDialog();
                        break;
                    }
                    // Type 1 needs .mv and .star and type 0 its .v file; any other type goes
                    // straight to publishing.
                    if (draft.type == 1) {
                        File mvFile = new File(PathUtils.getDraftDir() + File.separator + draft.createTime + File.separator
                                + draft.createTime + ".mv");
                        File starFile = new File(PathUtils.getDraftDir() + File.separator + draft.createTime + File.separator
                                + draft.createTime + ".star");
                        if (!mvFile.exists() || !starFile.exists()) {
                            MessageToast.show(this, R.string.draft_no_exist);
                            return;
                        }
                    } else if (draft.type == 0) {
                        File videoFile = new File(PathUtils.getDraftDir() + File.separator + draft.createTime + File.separator
                                + draft.createTime + ".v");
                        if (!videoFile.exists()) {
                            MessageToast.show(this, R.string.draft_no_exist);
                            return;
                        }
                    }
                    // Publishing gets the draft with the draft action, and this list closes.
                    Intent issueIntent = new Intent(this, PublicWorkActivity.class);
                    issueIntent.putExtra("get_draft_data", draft);
                    issueIntent.setAction("action_get_draft_data");
                    startActivity(issueIntent);
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A new dialog is built on each long press, and the delete listener is given the row
        // position. Returning true consumes the long press, so no item click follows.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTextSize(17);
        dialog.setContentResource(R.string.is_delete_draft);
        dialog.setNegativeButton(getString(R.string.cancel), new DraftBoxCancelDialogListener(this));
        dialog.setPositiveButton(getString(R.string.sure), new DraftBoxDeleteDialogListener(this, position));
        dialog.create();
        dialog.show();
        return true;
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        switch (event.requestId) {
            // -41 closes the draft box.
            case -41:
                finish();
                break;
            case 110123:
                // Clears the upload marker, so the issue button is no longer blocked.
                if (HSingApplication.draft != null) {
                    HSingApplication.draft.draftId = 0;
                }
                // Reloads the draft list 1 s later, without blocking the delivering (UI) thread.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDrafts();
                        draftAdapter.notifyDataSetChanged();
                    }
                }, 1000);
                break;
            case 207:
                // extraInfo carries a fraction that is turned into a capped percent: 0.456 gives
                // 45.6, which is stored as 45, and 1.02 gives 102, which is capped to 100.
                float progress = (Float) event.extraInfo;
                progress *= 100;
                if (progress >= 100) {
                    progress = 100;
                }
                draftAdapter.setUploadedCount((int) progress);
                break;
        }
    }

    private void showUploadingDialog() {
        // Built once and reused until dismissUploadingDialog clears the field.
        if (uploadingDialog == null) {
            uploadingDialog = new ConfirmDialog(this);
            uploadingDialog.setContentResource(R.string.other_work_is_uploading);
            uploadingDialog.setSingleButton();
            uploadingDialog.setPositiveButton(HSingApplication.getInstance().getString(R.string.i_know),
                    new DraftBoxCancelListener(this));
        }
        uploadingDialog.show();
    }

    private void dismissUploadingDialog() {
        if (uploadingDialog != null) {
            uploadingDialog.dismiss();
            uploadingDialog = null;
        }
    }
}
