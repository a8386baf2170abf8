/*
 * Shows a right-side panel listing room watchers under a watcher count, paging users from KRoomJNI
 * in batches of 20. showWatchers opens the dialog, replaces the list and slides the panel in from
 * the right. onActionDone, given to the adapter as its listener, requests the next batch, and
 * appendUsers adds it. Clicking a row opens a UserInfoCardPopup for that user with the owner info
 * and role from showWatchers, and entering a user through the card slides the panel out. Back key,
 * root click and user entry all close through slideOut, whose animation listener then dismisses
 * the dialog.
 */
package com.quavovo.rtmplive.dialog;

import JNI.pack.KRoomJNI;
import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.ui.adapter.LoadMoreRecyclerAdapter;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.kushow.views.ThemedAlertDialog;
import com.quavovo.rtmplive.callback.UserListener;

import java.util.ArrayList;
import java.util.List;

public class WatcherListDialog extends ThemedAlertDialog implements ActionListener {
    /**
     * Card popup for a single user; row clicks show it, and setUserSelectListener installs its
     * action listener.
     */
    UserInfoCardPopup userCardHelper;
    // 用户列表
    List<KRoomUserInfo> users = new ArrayList<>();
    // 布局管理器
    private LinearLayoutManager layoutManager;
    // 适配器
    private WatcherAdapter adapter;
    // 列表控件
    private RecyclerView recyclerView;
    // 正在观看人数
    private TextView peopleCountText;
    // 观看页面主布局
    LinearLayout rootLayout;
    // 显示时传入的用户信息
    KRoomUserInfo ownerInfo;
    // 显示时传入的类型值
    int userRole;
    public Context context;

    public WatcherListDialog(Context context) {
        super(context, R.style.loading_dialog);
        this.context = context;
        // Touches outside and the back key do not cancel; WatcherKeyListener handles back with the
        // slide-out instead.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        userCardHelper = new UserInfoCardPopup(context);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // The content view is built here on the first show, so recyclerView, adapter and
        // peopleCountText exist only after show() has run once.
        w.setContentView(createContentView());

        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setOnKeyListener(new WatcherKeyListener(this));
    }

    public void showWatchers(List<KRoomUserInfo> users, KRoomUserInfo ownerInfo, int userRole) {
        // show() comes first because the first show runs onCreate, which creates the views used
        // below.
        super.show();
        this.ownerInfo = ownerInfo;
        this.userRole = userRole;
        // Scrolls to the top before the data is replaced, so each opening starts at the first
        // user.
        recyclerView.scrollToPosition(0);
        this.users.clear();
        // A batch of 20 or more keeps load-more enabled, while fewer, or null, marks the list
        // complete; a null batch also leaves the list empty.
        if (users != null && users.size() >= 20)
            adapter.setHasMore(true);
        else
            adapter.setHasMore(false);
        if (users != null)
            this.users.addAll(users);
        adapter.notifyDataSetChanged();
        // The count shown is the room total from KRoomJNI, not the size of the list.
        peopleCountText.setText(KRoomJNI.getUserNum() + context.getResources().getString(R.string.peopletosee));
        slideIn(rootLayout);
    }

    /**
     * 用户选择回调
     */
    public void setUserSelectListener(UserListener callback) {
        // Each call replaces the card's listener with a new wrapper around the given callback.
        userCardHelper.setActionListener(new WatcherSelectCallback(this, callback));
    }

    // 右侧弹出动画
    private void slideIn(View view) {
        // Moves the view in from one parent width to the right at constant speed over 300 ms;
        // fillAfter holds it at the final position.
        TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        showAnimation.setDuration(300);
        showAnimation.setFillAfter(true);
        showAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(showAnimation);
    }

    // 右侧滑出动画
    final void slideOut(View view) {
        // Mirror of slideIn, moving the view out by one parent width. fillAfter keeps it
        // off-screen until SlideOutAnimationListener dismisses the dialog.
        TranslateAnimation dismissAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        dismissAnimation.setDuration(300);
        dismissAnimation.setFillAfter(true);
        dismissAnimation.setInterpolator(new LinearInterpolator());
        dismissAnimation.setAnimationListener(new SlideOutAnimationListener(this));
        view.startAnimation(dismissAnimation);
    }

    public View createContentView() {
        rootLayout = new LinearLayout(context);
        // A click that reaches the root layout closes the panel through slideOut.
        rootLayout.setOnClickListener(new WatcherCloseClickListener(this));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Right gravity puts the 244.67 dp wide children against the right edge, which matches the
        // slide direction.
        rootLayout.setGravity(Gravity.RIGHT);

        // 总人数文字栏
        LinearLayout.LayoutParams textLParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 244.67f), LinearLayout.LayoutParams.WRAP_CONTENT);
        peopleCountText = new TextView(context);
        peopleCountText.setLayoutParams(textLParams);
        peopleCountText.setPadding(DisplayUtil.dpToPx(context, 13.3f), DisplayUtil.dpToPx(context, 13.3f), DisplayUtil.dpToPx(context, 13.3f), DisplayUtil.dpToPx(context, 13.3f));
        peopleCountText.setTextColor(0xff999999);
        peopleCountText.setTextSize(15.3f);
        peopleCountText.setBackgroundColor(0xe6ffffff);

        // 分割线
        LinearLayout.LayoutParams imageLParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 244.67f), DisplayUtil.dpToPx(context, 0.3f));
        ImageView line = new ImageView(context);
        line.setLayoutParams(imageLParams);
        line.setBackgroundColor(0xffd9d9d9);

        // 观众列表
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 244.67f), LinearLayout.LayoutParams.MATCH_PARENT);
        layoutManager = new LinearLayoutManager(context);
        // The adapter is built over the users field and reports load-more requests to
        // onActionDone.
        adapter = new WatcherAdapter(users);
        adapter.setListener(this);
        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(0xe6ffffff);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A fixed size tells the RecyclerView that data changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutParams(params);

        rootLayout.addView(peopleCountText);
        rootLayout.addView(line);
        rootLayout.addView(recyclerView);
        return rootLayout;
    }

    public void appendUsers(List<KRoomUserInfo> users) {
        // A null batch only turns off load-more.
        if (users != null) {
            this.users.addAll(users);
            peopleCountText.setText(KRoomJNI.getUserNum() + context.getResources().getString(R.string.peopletosee));
        }
        // A batch smaller than the page size ends paging: a batch of 20 keeps it on, and a batch
        // of 7 turns it off.
        if (users == null || users.size() < 20) {
            adapter.setHasMore(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The offset is the number of users already held, so after a first batch of 20 this asks for
     * 20 users starting at index 20.
     */
    @Override
    public void onActionDone() {
        // 请求加载更多用户
        KRoomJNI.getUserListMore(users.size(), 20);
    }

    // 贡献文字中从第 3 个字符到“票”字之前的部分着色
    private SpannableStringBuilder buildDevoteText(CharSequence text) {
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);
        // Colours the text from index 2 up to the first occurrence of the ticket string. For the
        // label + count + ticket text built in bindContentViewHolder, the span ends right before
        // the ticket word.
        ssBuilder.setSpan(
                new ForegroundColorSpan(0xffff7101),
                2,
                text.toString().indexOf(context.getString(R.string.ticket)),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssBuilder;
    }

    /**
     * 观众列表适配器
     */
    class WatcherAdapter extends LoadMoreRecyclerAdapter<KRoomUserInfo> {
        // 外部对话框，供条目点击监听使用
        final WatcherListDialog dialog = WatcherListDialog.this;

        public WatcherAdapter(List<KRoomUserInfo> users) {
            this.setItems(users);
            notifyDataSetChanged();
        }

        @Override
        protected int getContentViewType(int position) {
            // Returning the position as view type gives each row its own type, so
            // createContentViewHolder receives the row position as viewType, and rows at different
            // positions do not share a view type.
            return position;
        }

        @Override
        protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_watcherlist, viewGroup, false);
            // viewType equals the row position here, and the listener uses it to index users.
            view.setOnClickListener(new WatcherItemClickListener(this, viewType));
            return new WatcherViewHolder(view);
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder vh, int pos) {
            WatcherViewHolder holder = (WatcherViewHolder) vh;
            // Rows 0 to 2 show their own ranked icon layouts marked FIRST, SECOND and THIRD; every
            // later row uses the fourth icon with rank NONE.
            switch (pos) {
                case 0:
                    holder.iconLayout1.setVisibility(View.VISIBLE);
                    holder.icon1.setRank(true, RoundImageView.AnchorRank.FIRST);
                    holder.icon1.setAnchorIcon((users.get(pos)).getPropers().getIdenurl());
                    ImageLoader.getInstance().displayImage(users.get(pos).getAvatar(),
                            holder.icon1, HSingApplication.getInstance().avatarDisplayOptions);
                    break;
                case 1:
                    holder.iconLayout2.setVisibility(View.VISIBLE);
                    holder.icon2.setRank(true, RoundImageView.AnchorRank.SECOND);
                    holder.icon2.setAnchorIcon((users.get(pos)).getPropers().getIdenurl());
                    ImageLoader.getInstance().displayImage(users.get(pos).getAvatar(),
                            holder.icon2, HSingApplication.getInstance().avatarDisplayOptions);
                    break;
                case 2:
                    holder.iconLayout3.setVisibility(View.VISIBLE);
                    holder.icon3.setRank(true, RoundImageView.AnchorRank.THIRD);
                    holder.icon3.setAnchorIcon((users.get(pos)).getPropers().getIdenurl());
                    ImageLoader.getInstance().displayImage(users.get(pos).getAvatar(),
                            holder.icon3, HSingApplication.getInstance().avatarDisplayOptions);
                    break;
                default:
                    holder.icon4.setVisibility(View.VISIBLE);
                    holder.icon4.setRank(true, RoundImageView.AnchorRank.NONE);
                    holder.icon4.setAnchorIcon((users.get(pos)).getPropers().getIdenurl());
                    ImageLoader.getInstance().displayImage(users.get(pos).getAvatar(),
                            holder.icon4, HSingApplication.getInstance().avatarDisplayOptions);
                    break;
            }
            holder.nameText.setText((users.get(pos)).getNick());
            // The text is the devote label, the user's ticket count and the ticket word, with the
            // span colour applied by buildDevoteText.
            holder.devoteText.setText(buildDevoteText(context.getString(R.string.devote) + (users.get(pos)).getPropers().getTicket() + context.getString(R.string.ticket)));
        }
    }

    /**
     * 观看列表子项
     */
    class WatcherViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView icon1;
        private RoundImageView icon2;
        private RoundImageView icon3;
        private RoundImageView icon4;
        private TextView nameText;
        private TextView devoteText;
        private RelativeLayout iconLayout1;
        private RelativeLayout iconLayout2;
        private RelativeLayout iconLayout3;

        /**
         * Looks up the three ranked icon layouts, four icons and two texts of item_watcherlist;
         * which icon shows depends on the row position.
         */
        public WatcherViewHolder(View itemView) {
            super(itemView);
            iconLayout1 = (RelativeLayout) itemView.findViewById(R.id.item_watcherlist_icon1_rl);
            iconLayout2 = (RelativeLayout) itemView.findViewById(R.id.item_watcherlist_icon2_rl);
            iconLayout3 = (RelativeLayout) itemView.findViewById(R.id.item_watcherlist_icon3_rl);
            icon1 = (RoundImageView) itemView.findViewById(R.id.item_watcherlist_icon1);
            icon2 = (RoundImageView) itemView.findViewById(R.id.item_watcherlist_icon2);
            icon3 = (RoundImageView) itemView.findViewById(R.id.item_watcherlist_icon3);
            icon4 = (RoundImageView) itemView.findViewById(R.id.item_watcherlist_icon4);
            nameText = (TextView) itemView.findViewById(R.id.item_watcherlist_name);
            devoteText = (TextView) itemView.findViewById(R.id.item_watcherlist_devote);
        }
    }
}
