/*
 * Shows a ranked list of gift senders inside a load-more recycler list. Each row has a rank badge,
 * the sender's avatar, name and charm total, and up to five gift icons with counts. The
 * constructor hands the gift list to the parent through setItems, and bindItem reads rows from its
 * own reference by position. Clicking an avatar goes through GiftItemClickListener back to
 * openUserSpace, which starts the profile screen for that uid.
 */
package com.quavovo.kushow.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.FriendsSongGiftItem;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.ui.adapter.LoadMoreRecyclerAdapter;
import com.quavovo.kushow.views.RoundImageView;

import java.util.ArrayList;

public class GiftListAdapter extends LoadMoreRecyclerAdapter {

    private Context context;
    private ArrayList<FriendsSongGiftItem> gifts;

    /**
     * The context is used to inflate rows, read string resources and start the profile activity.
     */
    public GiftListAdapter(Context context, ArrayList<FriendsSongGiftItem> gifts) {
        this.context = context;
        this.gifts = gifts;

        setItems(gifts);
    }

    /**
     * Every content row reports type 1, the only type createContentViewHolder builds a holder for.
     */
    @Override
    protected int getContentViewType(int position) {
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any type other than 1 falls to the default branch, and the method returns a null holder.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.gift_list_item, parent, false);
                viewHolder = new GiftListViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createContentViewHolder only creates GiftListViewHolder.
        bindItem((GiftListViewHolder) viewHolder, position);
    }

    private void bindItem(GiftListViewHolder viewHolder, int position) {
        // The position indexes this adapter's own gifts reference, the same list given to setItems
        // in the constructor.
        FriendsSongGiftItem item = gifts.get(position);

        // The top three positions show a medal image and hide the number. Later positions show the
        // 1-based rank as text, so position 3 shows 4. Both branches set the visibility of both
        // views because holders are reused across rows.
        if (position < 3) {
            viewHolder.rankIcon.setVisibility(View.VISIBLE);
            int resId = 0;
            if (position == 0) {
                resId = R.drawable.gift_list_1;
            } else if (position == 1) {
                resId = R.drawable.gift_list_2;
            } else if (position == 2) {
                resId = R.drawable.gift_list_3;
            }
            // resId is always set by this point, since position can only be 0, 1 or 2 in this
            // branch.
            viewHolder.rankIcon.setImageResource(resId);
            viewHolder.rankText.setVisibility(View.GONE);
        } else {
            viewHolder.rankText.setVisibility(View.VISIBLE);
            viewHolder.rankText.setText("" + (position + 1));
            viewHolder.rankIcon.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so that a reused portrait opens the uid of the row
        // now shown, not an earlier one.
        viewHolder.portrait.setOnClickListener(new GiftItemClickListener(this, item));
        // The avatar loads through the shared ImageLoader with the app's avatar display options,
        // and the anchor icon comes from the user's identity icon.
        ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, viewHolder.portrait, HSingApplication.avatarDisplayOptions);
        viewHolder.portrait.setAnchorIcon(item.mUserInfo.getIdentity_icon());
        viewHolder.nameText.setText(item.mUserInfo.nick);

        // The resource string is a format pattern that is filled with mConsume.
        String charm = String.format(context.getResources().getString(R.string.gift_list_charm_value), item.mConsume);
        viewHolder.charmText.setText(charm);
        // Slots 1 to 5 are cleared so a reused holder does not keep gifts from a previous row when
        // this item has fewer gifts.
        viewHolder.giftImage1.setImageBitmap(null);
        viewHolder.giftCount1.setText("");
        viewHolder.giftImage2.setImageBitmap(null);
        viewHolder.giftCount2.setText("");
        viewHolder.giftImage3.setImageBitmap(null);
        viewHolder.giftCount3.setText("");
        viewHolder.giftImage4.setImageBitmap(null);
        viewHolder.giftCount4.setText("");
        viewHolder.giftImage5.setImageBitmap(null);
        viewHolder.giftCount5.setText("");

        if (item.mGifts != null) {
            // Only indices 0 to 4 match a case, so at most five gifts are shown and any extra are
            // skipped. A null mGifts leaves slots 1 to 5 empty.
            for (int i = 0; i < item.mGifts.size(); i++) {
                String giftImage = item.mGifts.get(i).mImage;
                // The count label is X followed by the amount, so an amount of 3 gives X3.
                String giftCount = "X" + item.mGifts.get(i).mAmount;
                switch (i) {
                    case 0:
                        ImageLoader.getInstance().displayImage(giftImage, viewHolder.giftImage1, HSingApplication.giftDisplayOptions);
                        viewHolder.giftCount1.setText(giftCount);
                        break;
                    case 1:
                        ImageLoader.getInstance().displayImage(giftImage, viewHolder.giftImage2, HSingApplication.giftDisplayOptions);
                        viewHolder.giftCount2.setText(giftCount);
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage(giftImage, viewHolder.giftImage3, HSingApplication.giftDisplayOptions);
                        viewHolder.giftCount3.setText(giftCount);
                        break;
                    case 3:
                        ImageLoader.getInstance().displayImage(giftImage, viewHolder.giftImage4, HSingApplication.giftDisplayOptions);
                        viewHolder.giftCount4.setText(giftCount);
                        break;
                    case 4:
                        ImageLoader.getInstance().displayImage(giftImage, viewHolder.giftImage5, HSingApplication.giftDisplayOptions);
                        viewHolder.giftCount5.setText(giftCount);
                        break;
                }
            }
        }

    }


    /**
     * Caches the row's fifteen child views, looked up once from gift_list_item, so binding does no
     * view lookups.
     */
    public static class GiftListViewHolder extends RecyclerView.ViewHolder {

        private ImageView rankIcon;
        private TextView rankText;
        private RoundImageView portrait;
        private TextView nameText;
        private TextView charmText;
        private ImageView giftImage1;
        private TextView giftCount1;
        private ImageView giftImage2;
        private TextView giftCount2;
        private ImageView giftImage3;
        private TextView giftCount3;
        private ImageView giftImage4;
        private TextView giftCount4;
        private ImageView giftImage5;
        private TextView giftCount5;

        public GiftListViewHolder(View itemView) {
            super(itemView);

            rankIcon = (ImageView) itemView.findViewById(R.id.gift_list_number);
            rankText = (TextView) itemView.findViewById(R.id.gift_list_text);
            portrait = (RoundImageView) itemView.findViewById(R.id.user_portrait);
            nameText = (TextView) itemView.findViewById(R.id.user_name);
            charmText = (TextView) itemView.findViewById(R.id.charm_value);

            giftImage1 = (ImageView) itemView.findViewById(R.id.gift_image1);
            giftCount1 = (TextView) itemView.findViewById(R.id.gift_count1);

            giftImage2 = (ImageView) itemView.findViewById(R.id.gift_image2);
            giftCount2 = (TextView) itemView.findViewById(R.id.gift_count2);

            giftImage3 = (ImageView) itemView.findViewById(R.id.gift_image3);
            giftCount3 = (TextView) itemView.findViewById(R.id.gift_count3);

            giftImage4 = (ImageView) itemView.findViewById(R.id.gift_image4);
            giftCount4 = (TextView) itemView.findViewById(R.id.gift_count4);

            giftImage5 = (ImageView) itemView.findViewById(R.id.gift_image5);
            giftCount5 = (TextView) itemView.findViewById(R.id.gift_count5);
        }
    }

    /**
     * A uid of 0 is taken as no user and opens nothing. Any other uid is passed as the extra_uid
     * extra to UserSpaceActivity, started from the adapter's context.
     */
    public void openUserSpace(int uid) {
        if (uid == 0) {
            return;
        }
        Intent intent = new Intent(context, UserSpaceActivity.class);
        intent.putExtra("extra_uid", uid);
        context.startActivity(intent);
    }

}
