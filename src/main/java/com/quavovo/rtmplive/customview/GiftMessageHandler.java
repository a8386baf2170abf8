package com.quavovo.rtmplive.customview;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;

/**
 * Fills one gift slot from a queued item and starts its show animation.
 */
class GiftMessageHandler extends Handler {

    final ShowGift gift;
    GiftMessageHandler(ShowGift gift)
    {
        this.gift=gift;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // arg1 holds the 1-based slot number
        final int slot = msg.arg1 - 1;
        final ShowGift.GiftQueueItem item = (ShowGift.GiftQueueItem) msg.obj;
        gift.slotSessions[slot] = item.gift.getSession();
        gift.slotUids[slot] = (int) item.userInfo.getUid();
        gift.itemViews[slot].setVisibility(View.VISIBLE);
        gift.slotCounts[slot] = item.count;
        // By default the counter starts at the item's own count, so only that one number is
        // shown before the slot leaves.
        gift.slotOffsets[slot] = gift.slotCounts[slot];
        // combo gifts continue counting per "uid_session" key
        if (item.gift.getType() == 2) {
            // A stored start for this key resumes counting from there. A stored session total, if
            // any, replaces the item count as the target.
            if (gift.countByKey.get(item.userInfo.getUid() + "_" + item.gift.getSession()) != null) {
                gift.slotOffsets[slot] = gift.countByKey.get(item.userInfo.getUid() + "_" + item.gift.getSession());
            }
            if (gift.countBySession.get(item.userInfo.getUid() + "_" + item.gift.getSession()) != null) {
                gift.slotCounts[slot] = gift.countBySession.get(item.userInfo.getUid() + "_" + item.gift.getSession());
            }
            // Stores target + 1 so the next item with this key starts one past it, e.g. target 5
            // makes the next start at 6.
            gift.countByKey.put(item.userInfo.getUid() + "_" + item.gift.getSession(), gift.slotCounts[slot] + 1);
            gift.sessions.remove(item.gift.getSession());
        }
        gift.nameViews[slot].setText(item.userInfo.getNick());
        gift.contentViews[slot].setText(gift.context.getString(R.string.post_gift) + item.gift.getName());
        ImageLoader.getInstance().displayImage(item.userInfo.getAvatar(), gift.avatars[slot], HSingApplication.avatarDisplayOptions);
        ImageLoader.getInstance().displayImage(item.gift.getUrl(), gift.giftImages[slot], HSingApplication.giftDisplayOptions);
        // A new listener every time, so the avatar opens the card of the sender now shown in this
        // slot.
        gift.avatars[slot].setOnClickListener(new GiftAvatarClickListener(this,item));
        gift.slideIn(gift.itemViews[slot], slot);
    }
}
