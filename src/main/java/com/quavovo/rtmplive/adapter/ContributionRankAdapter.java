/*
 * Shows contributors ranked by tickets given. Each row has a rank badge, avatar, nickname and a
 * highlighted ticket count, all read from the row's UserInfo. The total set through setTicketCount
 * appears only on the first row. Every position is its own view type, so each row's
 * ContributionClickListener is built once with that position and opens that user's space on click.
 */
package com.quavovo.rtmplive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.ui.adapter.LoadMoreRecyclerAdapter;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.rtmplive.model.ShowerInfoBean;

import java.util.List;

public class ContributionRankAdapter extends LoadMoreRecyclerAdapter<ShowerInfoBean> {

    Context context;
    // 定义票图标
    private int[] ticketIcons = {R.drawable.icn_ticket_no_1, R.drawable.icn_ticket_no_2, R.drawable.icn_ticket_no_3};
    // 票数
    private int ticketCount;

    /**
     * 构造方法
     */
    public ContributionRankAdapter(Context context, List<ShowerInfoBean> data) {
        this.context = context;
        setItems(data);
    }

    /**
     * Rebinds all rows because the total is drawn only while binding position 0.
     */
    public void setTicketCount(int ticketCount) {
        this.ticketCount = ticketCount;
        notifyDataSetChanged();
    }

    @Override
    protected int getContentViewType(int position) {
        // Using the position as view type ties each holder to one position. The click listener
        // built in createContentViewHolder relies on this.
        return position;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        LinearLayout viewGroup = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_contribution, parent, false);
        // 点击监听
        viewGroup.getChildAt(1).setOnClickListener(new ContributionClickListener(this,viewType));
        return new RankViewHolder(viewGroup);
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        RankViewHolder viewHolder = (RankViewHolder) holder;
        UserInfo userInfo = (getItem(position)).getUserInfo();
        getItem(position).getLiveLevelInfo();
        // 头部票数显示
        if (position == 0) {
            viewHolder.ticketText.setVisibility(View.VISIBLE);
            // Shows the total followed by the ticket unit string, for example 300 and then the
            // unit.
            viewHolder.ticketText.setText(ticketCount + context.getString(R.string.ticket));
        } else {
            viewHolder.ticketText.setVisibility(View.GONE);
        }
        // 设置标号
        if (position < 3) {
            // Positions 0–2 get the medal backgrounds. Later rows show position + 1 as text, so
            // position 5 reads "6".
            viewHolder.numText.setBackgroundResource(ticketIcons[position]);
        } else {
            viewHolder.numText.setText(position + 1 + "");
        }
        // 设置头像
        ImageLoader.getInstance().displayImage(userInfo.headImg, viewHolder.avatarView, HSingApplication.avatarDisplayOptions);
        viewHolder.avatarView.setAnchorIcon(userInfo.getIdentity_icon());
        // 贡献票数
        viewHolder.devoteText.setText(highlightTicketText(context.getString(R.string.devote) + userInfo.sticketForUid + context.getString(R.string.ticket)));
        // 用户昵称
        viewHolder.nameText.setText(userInfo.nick);

    }

    private SpannableStringBuilder highlightTicketText(CharSequence text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFF7101);
        // Colours from offset 2, just past the devote prefix, up to the first ticket unit. With a
        // two-character prefix, "12" and the unit, only [2, 4) is highlighted, which is the count.
        ssb.setSpan(colorSpan, 2, text.toString().indexOf(context.getString(R.string.ticket)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Caches the row views. ticketText holds the total and is visible on position 0 only.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {
        private TextView numText;
        private RoundImageView avatarView;
        private TextView nameText;
        private TextView devoteText;
        private TextView ticketText;

        public RankViewHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.item_contribution_num);
            avatarView = (RoundImageView) itemView.findViewById(R.id.item_contribution_icon);
            nameText = (TextView) itemView.findViewById(R.id.item_contribution_name);
            devoteText = (TextView) itemView.findViewById(R.id.item_contribution_piao);
            ticketText = (TextView) itemView.findViewById(R.id.item_contribution_ticket);
        }
    }
}
