/*
 * Lists the user's phone contacts so they can be followed, unfollowed or invited by SMS, after
 * first guiding the user to bind a phone and allow address-book access. On start the fragment
 * registers for dispatcher events and shows one of three states: a bind-phone prompt, an
 * allow-contacts prompt, or a sync with a loading view. Results come back through onEvent: 801
 * fills the list, and follow or unfollow responses flip isFocus on a row, either by the position
 * in data or by the uid in extraObject. Package-private fields let the small listener classes
 * drive the prompts, the sync and the unfollow dialog.
 */
package com.quavovo.kushow.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.EncoreContactsAdapter;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.ContactsUser;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.util.ContactsFriendFinder;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class FindContactsFragment extends Fragment
        implements EncoreContactsAdapter.EncoreItemClickListener, EncoreContactsAdapter.EncoreInviteListener,
        EncoreContactsAdapter.EncoreFollowListener, EventDispatcher.EventCallback {
    /**
     * Created on the first unfollow prompt, reused after that, and dropped in onDestroy.
     */
    private ConfirmDialog focusDialog;

    private EncoreContactsAdapter contactsAdapter;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list instance, so it is changed in place and never reassigned
     * after initViews; ConfirmFocusDialogCallback also reads from it.
     */
    ArrayList<ContactsUser> contacts;

    private int clickedPosition;
    /**
     * Row whose follow button was tapped last; the unfollow dialog's confirm callback acts on this
     * row.
     */
    int selectedPosition;

    /**
     * Package-private so the click listeners can hide the prompt views.
     */
    TextView topTextView;
    TextView bottomTextView;
    Button actionButton;

    private NoDataView2 noDataView;
    private LoadingTextView loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_contacts, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Registration comes before updateContactsState, which may start a sync, so a listener is
        // already in place when its response comes back.
        EventDispatcher.getInstance().register(this,
                new int[]{801, 802, 3107, 3205, 3103, 3203, 3105});
        updateContactsState();
    }

    private void initViews() {
        // 缺省提示
        noDataView = (NoDataView2) getView().findViewById(R.id.fragment_find_contacts_no_data_view);
        initNoDataView();
        // 加载提示
        loadingView = (LoadingTextView) getActivity().findViewById(R.id.loading);
        loadingView.setImageSrc(R.drawable.loading);
        // 通讯录
        topTextView = (TextView) getView().findViewById(R.id.fragment_find_contacts_top_tv);
        bottomTextView = (TextView) getView().findViewById(R.id.fragment_find_contacts_bottom_tv);
        actionButton = (Button) getView().findViewById(R.id.fragment_find_contacts_action_btn);
        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_find_contacts_rv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        contacts = new ArrayList<ContactsUser>();
        contactsAdapter = new EncoreContactsAdapter(contacts);
        contactsAdapter.setFollowListener(this);
        contactsAdapter.setItemClickListener(this);
        contactsAdapter.setInviteListener(this);
        recyclerView.setAdapter(contactsAdapter);
    }

    private void initNoDataView() {
        noDataView.setVisibility(View.GONE);
        noDataView.setNoDataText(R.string.no_address_book_friend);
        noDataView.setOnClickListener(new FindContactsNoDataClickListener(this));
    }

    /**
     * Any non-null stored mobile number counts as bound.
     */
    private void updateContactsState() {
        // 检测手机号绑定状态
        if (AppPreferences.getInstance().getBindMobile() != null) {
            // 手机号已绑定，检测通讯录状态
            updateAddressBookState();
        } else {
            // 手机号未绑定
            showBindMobilePrompt();
        }
    }

    /**
     * Shows either the sync state or the allow-access prompt; onActivityResult also calls it after
     * a successful bind.
     */
    private void updateAddressBookState() {
        // 检测通讯录状态
        if (AppPreferences.getInstance().isContactsAllowed()) {
            // 允许访问通讯录，开始同步
            topTextView.setVisibility(View.GONE);
            bottomTextView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            syncAddressBook();
        } else {
            // 未授权, 显示"去授权"界面
            topTextView.setVisibility(View.VISIBLE);
            topTextView.setText(R.string.find_address_book_friend_top);
            bottomTextView.setVisibility(View.VISIBLE);
            bottomTextView.setText(R.string.find_address_book_friend_bottom);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.start_use_address_book);
            // A new listener is attached on each call; it saves the permission and starts the sync
            // itself.
            actionButton.setOnClickListener(new AddressBookClickListener(this));
        }
    }

    /**
     * Only the bottom text is shown here; the top text keeps the visibility it had before.
     */
    private void showBindMobilePrompt() {
        // 显示"去绑定"界面
        bottomTextView.setVisibility(View.VISIBLE);
        bottomTextView.setText(R.string.you_have_not_bind_mobile);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.bind_now);
        actionButton.setOnClickListener(new BindPhoneClickListener(this));
    }

    final void syncAddressBook() {
        // 同步通讯录
        loadingView.show();
        // The loading view stays up until an 801 event arrives, which hides it whatever the
        // outcome.
        ContactsFriendFinder.syncContacts();
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps late responses away from views while the fragment is torn
        // down.
        EventDispatcher.getInstance().unregister(this);
        loadingView.hide();
        releaseFocusDialog();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 matches BindPhoneClickListener; on RESULT_OK the phone is taken as
            // bound and the address-book step runs without reading the stored number again.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    updateAddressBookState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancel only closes the dialog; OK unfollows the contact at selectedPosition.
     */
    private ConfirmDialog createFocusDialog(Context context) {
        focusDialog = new ConfirmDialog(context);
        focusDialog.setContentGravity(Gravity.CENTER);
        focusDialog.setContent(context.getString(R.string.is_cancel_focus));

        focusDialog.setNegativeButton(context.getString(R.string.cancel), new CancelFocusDialogCallback(this));

        focusDialog.setPositiveButton(context.getString(R.string.ok), new ConfirmFocusDialogCallback(this));
        return focusDialog;
    }

    /**
     * Reuses the cached dialog if there is one; after releaseFocusDialog a new one is built
     * against the current activity.
     */
    public void showFocusDialog() {
        if (focusDialog == null) {
            focusDialog = createFocusDialog(getActivity());
        }
        focusDialog.show();
    }

    public void dismissFocusDialog() {
        if (focusDialog != null) {
            focusDialog.dismiss();
        }
    }

    public void releaseFocusDialog() {
        dismissFocusDialog();
        // Clearing the reference lets the next showFocusDialog build a fresh dialog.
        focusDialog = null;
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent response) {
        // Events can arrive after the fragment has left its activity; returning early keeps them
        // away from detached views.
        if (getActivity() == null) {
            return;
        }

        switch (response.requestId) {
            case 801:
                loadingView.hide();
                // When handleError returns true, all of the handling below is skipped.
                if (!response.handleError()) {
                    // A cancelled sync shows the empty state, with every prompt view hidden.
                    if (response.cancelled) {
                        noDataView.showNoData();
                        topTextView.setVisibility(View.GONE);
                        bottomTextView.setVisibility(View.GONE);
                        actionButton.setVisibility(View.GONE);
                    } else if (response.success) {
                        noDataView.setVisibility(View.GONE);
                        topTextView.setVisibility(View.GONE);
                        bottomTextView.setVisibility(View.GONE);
                        actionButton.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Refilled in place because the adapter keeps this instance; extraInfo is
                        // cast to a list of ContactsUser without a check.
                        contacts.clear();
                        contacts.addAll((ArrayList<ContactsUser>) response.extraInfo);
                        contactsAdapter.notifyDataSetChanged();
                    } else {
                        noDataView.showLoadFailed();
                    }
                }
                break;
            case 3107:
                if (!response.handleError()) {
                    if (response.success) {
                        noDataView.setVisibility(View.GONE);
                        // data carries the row position that onFollowClick passed to focusAsync,
                        // so only that row is redrawn.
                        contacts.get((Integer) response.data).isFocus = true;
                        contactsAdapter.notifyItemChanged((Integer) response.data);
                    } else {
                        noDataView.showLoadFailed();
                    }
                }
                break;
            case 3103:
                // Unlike 3107 and 3205, this case and 3203 and 3105 do not call handleError, and
                // they find rows by uid instead of by position.
                if (response.success) {
                    noDataView.setVisibility(View.GONE);
                    updateFocusState(response, true);
                } else {
                    noDataView.showLoadFailed();
                }
                break;
            case 3205:
                if (!response.handleError()) {
                    if (response.success) {
                        noDataView.setVisibility(View.GONE);
                        // The position here comes from the unfocusAsync call in
                        // ConfirmFocusDialogCallback.
                        contacts.get((Integer) response.data).isFocus = false;
                        contactsAdapter.notifyItemChanged((Integer) response.data);
                    } else {
                        noDataView.showLoadFailed();
                    }
                }
                break;
            case 3203:
                if (response.success) {
                    noDataView.setVisibility(View.GONE);
                    updateFocusState(response, false);
                } else {
                    noDataView.showLoadFailed();
                }
                break;
            case 3105:
                if (response.success) {
                    noDataView.setVisibility(View.GONE);
                    updateFocusState(response, true);
                } else {
                    noDataView.showLoadFailed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates every row whose uid equals event.extraObject, so duplicate contacts change together;
     * for example, rows 2 and 5 that both have uid 42 are both updated and redrawn.
     */
    private void updateFocusState(EventDispatcher.ResponseEvent event, boolean focused) {
        int size = contacts.size();
        for (int i = 0; i < size; ++i) {
            ContactsUser item = contacts.get(i);
            if (item.uid == (Integer) event.extraObject) {
                item.isFocus = focused;
                contactsAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onInviteClick(View view, int position) {
        String mobile = contacts.get(position).mobile;
        // 号码带一个 "-" 时只取其后的部分，带多个时去掉所有 "-"
        if (mobile.contains("-")) {
            // One dash keeps the second piece: "86-12345" gives "12345". Several dashes are
            // removed: "138-1234-5678" gives "13812345678".
            String[] pieces = mobile.split("-");
            mobile = pieces.length == 2 ? pieces[1] : mobile.replace("-", "");
        }

        // A number with no dash is used as stored; ACTION_SENDTO with an smsto URI opens an SMS
        // composer with the invite text already filled in.
        Uri smsToUri = Uri.parse("smsto:" + mobile);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", getActivity().getString(R.string.invite_friend_by_sms));
        ActivityUtil.startActivityWithFlags(getActivity(), intent);
    }

    @Override
    public void onFollowClick(View view, int position) {
        // Saved before the branch so that the confirm callback of the unfollow dialog acts on this
        // row.
        selectedPosition = position;
        ContactsUser contacts_user = contacts.get(position);
        // Following happens at once, while unfollowing waits for the user to confirm in the
        // dialog.
        if (contacts_user.isFocus) {
            showFocusDialog();
        } else {
            RelationManager.getInstance().focusAsync(contacts_user.uid, 3107, position);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        clickedPosition = position;
        int uid = contacts.get(position).uid;
        // A uid of 0 opens nothing; openUserSpace checks this again.
        if (uid != 0) {
            openUserSpace(uid);
        }
    }

    private void openUserSpace(int uid) {
        // 打开此 uid 对应的主播空间
        if (uid != 0) {
            Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
            // extra_uid is the same key that WalletCoinUidClickListener uses to open a user space.
            intent.putExtra("extra_uid", uid);
            startActivity(intent);
        }
    }
}
