/*
 * Lists contributors in a dialog, ranked by tickets (mode 1) or flowers (mode 2). Each row shows a
 * rank badge, avatar, nickname and a highlighted contribution amount. The first row also carries a
 * header with the total set through setCounts. Every position is its own view type, so the holder
 * made for a position stores that position in its click tag. A click then posts an event carrying
 * the row's bean through EventDispatcher instead of acting locally.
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
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.ui.adapter.LoadMoreRecyclerAdapter;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.rtmplive.model.ContributionDialogBean;

import java.util.List;

public class ContributionDialogAdapter extends LoadMoreRecyclerAdapter<ContributionDialogBean>
        implements View.OnClickListener {

    // 票数
    private int ticketCount;
    // 花数
    private int flowerCount;

    private Context context;
    /**
     * Selects the count and unit that every row shows: 1 for tickets, 2 for flowers. Any other
     * value leaves the header and contribution text unset.
     */
    private int mode;
    // 定义票图标
    private int[] ticketIcons = {R.drawable.icn_ticket_no_1, R.drawable.icn_ticket_no_2, R.drawable.icn_ticket_no_3};

    /**
     * 构造方法
     *
     * @param mode 1.票数贡献 2.花朵贡献
     */
    public ContributionDialogAdapter(Context context, List<ContributionDialogBean> data, int mode) {
        this.context = context;
        this.mode = mode;
        setItems(data);
    }

    /**
     * Stores the totals for the header of position 0 and rebinds all rows, because that header is
     * only filled while binding.
     */
    public void setCounts(int ticketCount, int flowerCount) {
        this.ticketCount = ticketCount;
        this.flowerCount = flowerCount;
        notifyDataSetChanged();
    }

    @Override
    protected int getContentViewType(int position) {
        // Returning the position makes each row its own view type. createContentViewHolder
        // therefore receives the position as viewType, and a holder is only rebound at the
        // position it was made for.
        return position;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        LinearLayout viewGroup = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_contribution_dialog, parent, false);
        // 通过Tag做消息传递
        viewGroup.getChildAt(1).setOnClickListener(this);
        // The tag is the row position (the view type). onClick reads it back to find the bean.
        viewGroup.getChildAt(1).setTag(viewType);
        return new DialogViewHolder(viewGroup);
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        DialogViewHolder viewHolder = (DialogViewHolder) holder;
        ContributionDialogBean bean = getItem(position);
        // 头部票数显示
        if (position == 0) {
            viewHolder.topLayout.setVisibility(View.VISIBLE);
            if (mode == 1) {
                viewHolder.zhuanText.setVisibility(View.VISIBLE);
                viewHolder.flowerText.setVisibility(View.GONE);
                viewHolder.zhuanText.setText(String.format(context.getString(R.string.ticket_s), ticketCount));
            }
            if (mode == 2) {
                viewHolder.zhuanText.setVisibility(View.GONE);
                viewHolder.flowerText.setVisibility(View.VISIBLE);
                viewHolder.flowerText.setText(String.format(context.getString(R.string.flower_s), flowerCount));
            }
        } else {
            viewHolder.topLayout.setVisibility(View.GONE);
        }
        // 设置标号
        if (position < 3) {
            // Positions 0–2 use the three medal backgrounds in order. From position 3 the badge is
            // the 1-based rank as text, so position 3 shows "4".
            viewHolder.numText.setBackgroundResource(ticketIcons[position]);
        } else {
            viewHolder.numText.setText(position + 1 + "");
        }
        // 设置头像
        ImageLoader.getInstance().displayImage(bean.getAvatar(), viewHolder.avatarView, HSingApplication.avatarDisplayOptions);
        // 通过Tag做消息传递
        viewHolder.avatarView.setTag(position);
        viewHolder.avatarView.setAnchorIcon(bean.getIdentity_icon());

        // 贡献数
        if (mode == 1) {
            // Builds the devote prefix plus the coin count plus the ticket unit, then colours the
            // count. Mode 2 does the same with the flower count and the flower unit.
            viewHolder.devoteText.setText(highlightDevoteText(context.getString(R.string.devote) + bean.getCoin() + context.getString(R.string.ticket)));
        } else if (mode == 2) {
            viewHolder.devoteText.setText(highlightDevoteText(context.getString(R.string.devote) + bean.getFlower() + context.getString(R.string.flower)));
        }
        // 用户昵称
        viewHolder.nameText.setText(bean.getNick());

    }

    @Override
    public void onClick(View v) {
        // Code -15 identifies this event to EventDispatcher subscribers. success is set, and
        // extraInfo carries the bean of the row whose tagged child was clicked.
        EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(-15);//发送事件
        event.success = true;
        event.extraInfo = getItem((Integer) v.getTag());
        EventDispatcher.getInstance().post(event);
    }

    private SpannableStringBuilder highlightDevoteText(CharSequence text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // The span runs from offset 2, past the devote prefix, to the first occurrence of the unit
        // word, so only the number is coloured. For a two-character prefix followed by "35" and
        // the unit, that is the range [2, 4).
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFF7101);
        if (mode == 1) {
            ssb.setSpan(colorSpan, 2, text.toString().indexOf(context.getString(R.string.ticket)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (mode == 2) {
            ssb.setSpan(colorSpan, 2, text.toString().indexOf(context.getString(R.string.flower)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    /**
     * Caches the row views. topLayout with zhuanText and flowerText is the header, made visible
     * only on position 0.
     */
    class DialogViewHolder extends RecyclerView.ViewHolder {
        // 标号
        private TextView numText;
        // 头像
        private RoundImageView avatarView;
        // 名字
        private TextView nameText;
        // 赠票
        private TextView devoteText;

        private LinearLayout topLayout;

        private TextView zhuanText;
        private TextView flowerText;

        public DialogViewHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.item_contribution_dialog_num);
            avatarView = (RoundImageView) itemView.findViewById(R.id.item_contribution_dialog_icon);
            nameText = (TextView) itemView.findViewById(R.id.item_contribution_dialog_name);
            devoteText = (TextView) itemView.findViewById(R.id.item_contribution_dialog_piao);
            topLayout = (LinearLayout) itemView.findViewById(R.id.item_contribution_dialog_top);
            zhuanText = (TextView) itemView.findViewById(R.id.item_contribution_dialog_zhuan_num);
            flowerText = (TextView) itemView.findViewById(R.id.item_contribution_dialog_flower_num);
        }
    }
}
