/*
 * Full-screen dialog for picking accompaniment songs, with two tabs backed by child fragments and
 * a separate search dialog. On start it reads the ordered songs from SongDao and opens the ordered
 * tab if there are any, else the hot tab. A tab switch first hides both children in one
 * transaction, then shows the chosen one in another, re-colouring the tab labels and icons and
 * passing the current SongCallback down. Each child is added to song_frame once, kept in a field
 * and found again by tag when the field is empty. A -10 event from the dispatcher closes the
 * dialog.
 */
package com.quavovo.kushow.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.callback2.SongCallback;
import com.quavovo.kushow.db.SongDao;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.model.Song;

import java.util.ArrayList;

/**
 * 伴奏库对话框
 */
public class SongDialogFragment  extends  DialogFragment implements View.OnClickListener,EventDispatcher.EventCallback {

    /**
     * Passed to a child fragment each time its tab is shown, and to the search fragment when it is
     * created; set it before the dialog is shown so the first tab gets it.
     */
    public SongCallback listener;

    private Toolbar toolbar;

    private ImageView orderSongIcon; //已点列表icon
    private ImageView hotSongIcon; //热门歌曲icon

    private LinearLayout orderSongLayout; //已点歌曲列表按钮layout
    private LinearLayout hotSongLayout; //热门歌曲列表按钮layout
    private RelativeLayout searchSongLayout;//歌曲搜索按钮layout

    private TextView orderSongTextView; //已点歌曲列表按钮Text
    private TextView hotSongTextView;//热门歌曲列表按钮Text

    private HotSongFragment hotSongFragment;//热门歌曲列表Fragment
    private OrderSongFragment orderSongFragment;//已点歌曲列表Fragment
    private InputFragment searchSongFragment;//歌曲搜索Fragment

    /**
     * Read once in showSongsByState; only its size is used, to pick the first tab.
     */
    private ArrayList<Song> songs; //已点歌曲列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // The black no-title-bar theme is used for the dialog window in place of a dialog theme.
       setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy.
        EventDispatcher.getInstance().register(this, new int[]{-10});
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_song, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        showSongsByState();//根据点歌状态显示不同的点歌列表fragment
        bindClickListeners();
    }


    private void initViews(){
        // 初始化 toolbar
        toolbar = (Toolbar) getView().findViewById(R.id.tool_bar);
        // 初始化 title bar 和 close 按钮
        TitleBarHelper.setup(toolbar, (BasicActivity) getActivity(),
                R.string.accompany_lib,
                new SongDialogCloseListener(this));
        searchSongLayout = (RelativeLayout) getView().findViewById(R.id.search_song_rlayout);
        orderSongLayout = (LinearLayout) getView().findViewById(R.id.order_song_llayout);
        hotSongLayout = (LinearLayout) getView().findViewById(R.id.hot_song_llayout);
        orderSongIcon = (ImageView)getView().findViewById(R.id.order_song_iv);
        hotSongIcon = (ImageView)getView().findViewById(R.id.hot_song_iv);
        orderSongTextView = (TextView) getView().findViewById(R.id.order_song_tv);
        hotSongTextView = (TextView) getView().findViewById(R.id.hot_song_tv);
    }

    private void showSongsByState(){
        songs = SongDao.getInstance(getActivity()).getAllSongs();
        FragmentManager fm = getChildFragmentManager();
        // Any saved song, say a single row in the table, opens the ordered list; an empty table
        // opens the hot songs.
        if(songs.size()>0){
            showOrderSong(fm);
        }else {
            showHotSong(fm);
        }
    }

    private void bindClickListeners(){
        searchSongLayout.setOnClickListener(this);
        orderSongLayout.setOnClickListener(this);
        hotSongLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = getChildFragmentManager();
        switch (v.getId()){
            case R.id.order_song_llayout:
                // Both children are hidden in their own transaction first, so only the chosen one
                // is left visible.
                hideSongFragments(fm);
                showOrderSong(fm);
                break;
            case R.id.hot_song_llayout:
                hideSongFragments(fm);
                showHotSong(fm);
                break;
            case R.id.search_song_rlayout:
                // Created only once; its listener is set only here, so a later setListener call
                // does not reach a search fragment that already exists.
                if (searchSongFragment == null) {
                    searchSongFragment = new InputFragment();
                    searchSongFragment.setListener(listener);
                }
                // Shown through the activity's fragment manager rather than the child manager, so
                // it opens as a separate dialog.
                searchSongFragment.show(getActivity().getSupportFragmentManager(),"searchSong");
                break;
        }
    }

    //点歌对话框回调
    public void setListener(SongCallback listener){
        this.listener = listener;
    }

    private void showOrderSong(FragmentManager fm){
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The active tab gets green text and a green icon background; the other tab goes back to
        // gray text and a white icon.
        orderSongTextView.setTextColor(getResources().getColor(R.color.green));
        orderSongIcon.setBackgroundColor(getResources().getColor(R.color.green));
        hotSongTextView.setTextColor(getResources().getColor(R.color.gray));
        hotSongIcon.setBackgroundColor(getResources().getColor(R.color.pure_white));

        if (orderSongFragment == null){
            // After a recreate the field is empty but the child may still sit in the child manager
            // under its tag, so it is looked up before a new one is made.
            orderSongFragment = (OrderSongFragment) fm.findFragmentByTag("orderSong");
            if (orderSongFragment == null) {
                orderSongFragment = new OrderSongFragment();
                // 注意，此时没有调用 add() 加入 fragment，所以 onCreateView() 还没调用
                // 需要等到提交 fragmentTransaction 之后，fragment 的生命周期才走到 onCreateView()
            }
        }
        // Adding only when not yet added keeps repeated tab switches from putting a second copy
        // into song_frame.
        if(!orderSongFragment.isAdded()){
            fragmentTransaction.add(R.id.song_frame, orderSongFragment, "orderSong");
        }
        fragmentTransaction.show(orderSongFragment);
        // The visibility hint is set on the children directly: true for the tab being shown, false
        // for the other one.
        orderSongFragment.setUserVisibleHint(true);

        orderSongFragment.setListener(listener);

        if(hotSongFragment != null){
            hotSongFragment.setUserVisibleHint(false);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state was
        // saved, but the change is then missing from the restored state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showHotSong(FragmentManager fm){
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        orderSongTextView.setTextColor(getResources().getColor(R.color.gray));
        orderSongIcon.setBackgroundColor(getResources().getColor(R.color.pure_white));
        hotSongTextView.setTextColor(getResources().getColor(R.color.green));
        hotSongIcon.setBackgroundColor(getResources().getColor(R.color.green));

        if (hotSongFragment == null){
            hotSongFragment = (HotSongFragment) fm.findFragmentByTag("hotSong");
            if (hotSongFragment == null) {
                hotSongFragment = new HotSongFragment();
            }
        }
        if(!hotSongFragment.isAdded()){
            fragmentTransaction.add(R.id.song_frame, hotSongFragment, "hotSong");
        }

        fragmentTransaction.show(hotSongFragment);
        hotSongFragment.setUserVisibleHint(true);
        hotSongFragment.setListener(listener);

        if(orderSongFragment != null){
            orderSongFragment.setUserVisibleHint(false);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Only hides children; it fills the fields from the tag lookup when they are empty, and skips
     * any child that was never created.
     */
    private void hideSongFragments(FragmentManager fm){
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (orderSongFragment == null){
            orderSongFragment = (OrderSongFragment) fm.findFragmentByTag("orderSong");
        }
        if (orderSongFragment != null){
            fragmentTransaction.hide(orderSongFragment);
        }
        if (hotSongFragment == null){
            hotSongFragment = (HotSongFragment) fm.findFragmentByTag("hotSong");
        }
        if (hotSongFragment != null){
            fragmentTransaction.hide(hotSongFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent response) {
        switch (response.requestId) {
            case -10:
                // Any -10 event closes the dialog, wherever it was posted from.
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister(this);
    }
}
