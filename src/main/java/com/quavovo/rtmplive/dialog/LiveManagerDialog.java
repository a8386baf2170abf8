/*
 * Full-screen dialog that lists room managers and muted users through a ManagerAdapter in a
 * RecyclerView. showWithUsers registers the dialog with EventDispatcher for request ids -2, -3 and
 * -1, loads both lists into the adapter, then shows itself. dismiss unregisters it, so events are
 * handled only while the dialog is open. Every event hides the loading view, and -2 also removes
 * an item from the adapter.
 */
package com.quavovo.rtmplive.dialog;

import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.rtmplive.adapter.ManagerAdapter;

import java.util.List;

public class LiveManagerDialog extends AppCompatDialog implements EventDispatcher.EventCallback
{

    private Context context;
    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private ManagerAdapter adapter;
    private LoadingTextView loadingView;

    private View rootView;

    public LiveManagerDialog(Context context)
    {
        super(context, R.style.Theme_Transparent);
        this.context = context;
        // Outside touches are ignored; the toolbar's LiveManagerCloseListener dismisses the
        // dialog.
        setCanceledOnTouchOutside(false);
        rootView = View.inflate(context, R.layout.activity_liveshow_manager, null);
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.tool_bar);
        // context must be a BasicActivity, because it is cast for TitleBarHelper and any other
        // Context throws ClassCastException.
        TitleBarHelper.setup(toolbar, (BasicActivity) context, R.string.activity_liveshow_manager_title, new LiveManagerCloseListener(this));
        initViews();
    }

    private void initViews()
    {
        loadingView = (LoadingTextView) rootView.findViewById(R.id.liveshow_manager_loading);
        // loadingView is shared with the adapter; onEvent hides it when a response arrives.
        adapter = new ManagerAdapter(context, loadingView);
        adapter.setLoadMoreHidden(true);
        layoutManager = new LinearLayoutManager(context);
        listView = (RecyclerView) rootView.findViewById(R.id.liveshow_manager_rv);
        listView.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that changes to the items do not change the list's
        // own size.
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(rootView);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.CENTER;
        window.setAttributes(wmlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    }

    public void showWithUsers(List<KRoomUserInfo> managers, List<KRoomUserInfo> mutedUsers, int role)
    {
        // Registering on each show and unregistering in dismiss keeps the dispatcher from calling
        // a closed dialog.
        EventDispatcher.getInstance().register(this, new int[]{-2, -3, -1});
        adapter.setData(managers, mutedUsers, role);
        super.show();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        EventDispatcher.getInstance().unregister(this);
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event)
    {
        loadingView.hide();
        if (event.requestId == -2)
        {
            // removeItem takes no argument, so the adapter decides which item to drop.
            adapter.removeItem();
        }
    }
}
