/*
 * Shows incoming gifts in two slots, each an inflated item_showgift row added to one of the first
 * two child layouts. enqueueGift appends to pendingGifts, or folds a repeat type 2 gift into the
 * count of a slot already showing it. A thread started on attach polls every 30 ms and takes the
 * head of the queue when a slot is free. It marks that slot busy and sends the item to the handler
 * with slot number 1 or 2. The animation methods hand each slot over to their listeners. Detach
 * stops the thread, clears the queue and counters, and recycles the shared digit bitmaps.
 */
package com.quavovo.rtmplive.customview;

import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.rtmplive.callback.UserListener;
import com.quavovo.rtmplive.dialog.UserInfoCardPopup;
import com.quavovo.rtmplive.model.GiftBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//展示礼物view
public class ShowGift extends LinearLayout implements Runnable {
    /**
     * Per-slot views, index 0 and 1, filled in setupViews from each inflated row.
     */
    LinearLayout[] rows;
    RoundImageView[] avatars;
    GiftNum[] numViews;
    TextView[] nameViews, contentViews;
    ImageView[] giftImages;
    int[] slotCounts;// 每个槽对应的累积的礼物数量
    /**
     * Keyed by uid + "_" + session; holds the running count of a type 2 gift streak.
     */
    HashMap<String, Integer> countBySession = new HashMap();
    /**
     * Same key; set to 1 on a first sighting and to the slot count plus 1 when merged into a slot.
     */
    HashMap<String, Integer> countByKey = new HashMap();
    /**
     * Sessions of type 2 gifts that were queued; cleared only on detach.
     */
    List<String> sessions = new ArrayList();
    /**
     * uid and session shown in each slot; enqueueGift merges a repeat only when both match.
     */
    int[] slotUids;
    String[] slotSessions;
    /**
     * Static, so every ShowGift shares them; each detach recycles and nulls them, and each attach
     * decodes them again.
     */
    public static Bitmap[] digitBitmaps = new Bitmap[10];
    Runnable[] slotAnims;
    int[] slotOffsets;

    View[] itemViews = new View[2];
    Handler handler;
    /**
     * Poll thread; run exits once stopped is set or this field points to a different thread.
     */
    private volatile Thread animThread;
    /**
     * slot0Free and slot1Free stand for slot numbers 1 and 2; volatile because the poll thread
     * reads them while setSlotFree writes them.
     */
    private volatile boolean slot0Free = true, slot1Free = true, stopped = false;
    /**
     * Every access is guarded by its own monitor in enqueueGift, run and onDetachedFromWindow.
     */
    private ArrayList<GiftQueueItem> pendingGifts = new ArrayList();
    private int[] digitResIds;
    Context context;
    UserInfoCardPopup cardManager;
    KRoomUserInfo userInfo;
    int userRole;

    public ShowGift(Context context, AttributeSet attr) {
        super(context, attr);

        this.handler = new GiftMessageHandler(this);
        // Index i holds the drawable for digit i, and setupViews decodes them in this order into
        // digitBitmaps.
        this.digitResIds = new int[]{R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3, R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9};
        this.avatars = new RoundImageView[2];
        this.nameViews = new TextView[2];
        this.contentViews = new TextView[2];
        this.numViews = new GiftNum[2];
        this.slotCounts = new int[2];
        this.slotOffsets = new int[2];
        this.slotUids = new int[2];
        this.slotSessions = new String[2];
        this.slotAnims = new Runnable[2];
        this.rows = new LinearLayout[2];
        this.giftImages = new ImageView[2];

        this.context = context;
        cardManager = new UserInfoCardPopup(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a re-attached view gets fresh rows and a new poll thread.
        setupViews();
    }

    private void setupViews() {
        int i;
        for (i = 0; i < 10; i++) {
            digitBitmaps[i] = BitmapFactory.decodeResource(this.context.getResources(), this.digitResIds[i]);
        }
        // Reset before the thread starts, otherwise a view detached before would exit its new loop
        // at once.
        this.stopped = false;
        // Replacing animThread also makes any earlier poll thread leave its loop on its next
        // check.
        this.animThread = new Thread(this);
        this.animThread.start();

        // Needs at least two LinearLayout children; inflating with attachToRoot false takes layout
        // params from the parent, and addView below attaches the row.
        itemViews[0] = LayoutInflater.from(context).inflate(R.layout.item_showgift, (LinearLayout) getChildAt(0), false);
        itemViews[0].setVisibility(GONE);
        itemViews[1] = LayoutInflater.from(context).inflate(R.layout.item_showgift, (LinearLayout) getChildAt(1), false);
        itemViews[1].setVisibility(GONE);
        ((LinearLayout) getChildAt(0)).addView(itemViews[0]);
        ((LinearLayout) getChildAt(1)).addView(itemViews[1]);

        avatars[0] = (RoundImageView) itemViews[0].findViewById(R.id.item_showgift_showerIcon);
        avatars[0].setBorder(1.0f, -1);
        nameViews[0] = (TextView) itemViews[0].findViewById(R.id.item_showgift_name);
        contentViews[0] = (TextView) itemViews[0].findViewById(R.id.item_showgift_content);
        numViews[0] = (GiftNum) itemViews[0].findViewById(R.id.item_showgift_num);
        giftImages[0] = (ImageView) itemViews[0].findViewById(R.id.item_showgift_gift);
        rows[0] = (LinearLayout) itemViews[0].findViewById(R.id.item_showgift_ll);

        avatars[1] = (RoundImageView) itemViews[1].findViewById(R.id.item_showgift_showerIcon);
        avatars[1].setBorder(1.0f, -1);
        nameViews[1] = (TextView) itemViews[1].findViewById(R.id.item_showgift_name);
        contentViews[1] = (TextView) itemViews[1].findViewById(R.id.item_showgift_content);
        numViews[1] = (GiftNum) itemViews[1].findViewById(R.id.item_showgift_num);
        giftImages[1] = (ImageView) itemViews[1].findViewById(R.id.item_showgift_gift);
        rows[1] = (LinearLayout) itemViews[1].findViewById(R.id.item_showgift_ll);

        // Each slot gets its own runnable type, index 0 for slot 1 and index 1 for slot 2.
        this.slotAnims[0] = new GiftCountRunnableFirst(this);
        this.slotAnims[1] = new GiftCountRunnableSecond(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The poll thread is not interrupted; it stops within one 30 ms sleep when it sees the
        // flag.
        this.stopped = true;
        synchronized (pendingGifts) {
            pendingGifts.clear();
        }
        ((LinearLayout) getChildAt(0)).removeView(itemViews[0]);
        ((LinearLayout) getChildAt(1)).removeView(itemViews[1]);
        // Forgets every streak, so a repeat after re-attach starts counting again.
        countBySession.clear();
        countByKey.clear();
        sessions.clear();
        // Bitmaps are nulled after recycle so the next attach decodes fresh ones.
        for (int i = 0; i < 10; i++) {
            if (digitBitmaps[i] != null) {
                digitBitmaps[i].recycle();
                digitBitmaps[i] = null;
            }
        }
    }

    public void setUserInfo(KRoomUserInfo info, int userRole) {
        userInfo = info;
        this.userRole = userRole;
    }

    public void setOnUserInfoCardClick(UserListener listener) {
        // Actions chosen on the user card popup go to this listener.
        cardManager.setActionListener(listener);
    }

    /**
     * Type 2 gifts are counted per uid_session and merged into a slot already showing the same
     * pair. Every other type is always queued. count ends up in GiftQueueItem.count.
     */
    public void enqueueGift(GiftBean model, int count, KRoomUserInfo info) {
        boolean isUserTheSameGift = false;
        if (model.getType() == 2) {
            // num is the value a matching slot's count takes.
            Integer num = 1;
            // If this session was queued before, even by another uid, no new item is queued again
            // even when no slot shows it; only the counters grow.
            isUserTheSameGift = sessions.contains(model.getSession());
            // On the first sighting, countBySession stores count and countByKey stores 1, and num
            // stays 1. Each later call adds 1, so count 1 followed by two repeats gives 2, then
            // 3.
            if (countBySession.get(info.getUid() + "_" + model.getSession()) != null) {
                num = countBySession.get(info.getUid() + "_" + model.getSession());
                if (num == null) {
                    num = 1;
                } else {
                    num += 1;
                }
                countBySession.put(info.getUid() + "_" + model.getSession(), num);
            } else {
                // The first sighting stores count itself, so a first gift of count 10 followed by
                // one repeat gives num 11.
                countBySession.put(info.getUid() + "_" + model.getSession(), Integer.valueOf(count));
                countByKey.put(info.getUid() + "_" + model.getSession(), Integer.valueOf(1));
            }

            // A slot matches only on both the uid and the session it currently shows.
            for (int i = 0; i < 2; i++) {
                if (slotUids[i] == info.getUid() && model.getSession().equals(this.slotSessions[i])) {
                    // With the example above, the slot count becomes 11 and countByKey becomes 12.
                    slotCounts[i] = num;
                    countByKey.put(info.getUid() + "_" + model.getSession(), slotCounts[i] + 1);
                    // 已在槽中展示，不再入队
                    isUserTheSameGift = true;
                    break;
                }
            }
            if (!isUserTheSameGift) {
                GiftQueueItem queueItem = new GiftQueueItem();
                queueItem.gift = model;
                queueItem.count = count;
                queueItem.userInfo = info;

                // Recording the session makes later gifts of it skip the queue.
                sessions.add(model.getSession());
                synchronized (pendingGifts) {
                    pendingGifts.add(queueItem);
                }
            }
        } else {
            // Gifts of any other type skip all counting and are queued on every call.
            GiftQueueItem queueItem = new GiftQueueItem();
            queueItem.gift = model;
            queueItem.count = count;
            queueItem.userInfo = info;

            synchronized (pendingGifts) {
                pendingGifts.add(queueItem);
            }
        }
    }

    public void run() {
        while (!this.stopped && Thread.currentThread() == this.animThread) {
            // The check and the removal run under one lock, so enqueueGift cannot add between
            // them.
            synchronized (pendingGifts) {
                if (!pendingGifts.isEmpty()) {
                    // 0 means both slots are busy; the item stays at the head until one frees.
                    int emptySlot = pickFreeSlot();
                    if (emptySlot != 0) {
                        // Marked busy before sending, so the next poll does not give this slot a
                        // second item.
                        setSlotFree(emptySlot, false);
                        Message message = Message.obtain();
                        // arg1 carries slot number 1 or 2, not the array index.
                        message.arg1 = emptySlot;
                        // The oldest item is taken first.
                        message.obj = pendingGifts.remove(0);
                        this.handler.sendMessage(message);
                    }
                }
            }
            try {
                // About 33 polls a second.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop carries on.
                e.printStackTrace();
            }

        }
    }

    private int pickFreeSlot() {
        // Slot 1 wins a tie: both free gives 1, only slot 2 free gives 2, none gives 0.
        return this.slot0Free ? 1 : (this.slot1Free ? 2 : 0);
    }

    /**
     * Locks on this, not on pendingGifts; slot 1 sets slot0Free, slot 2 sets slot1Free, and any
     * other value changes nothing.
     */
    synchronized void setSlotFree(int slot, boolean isFree) {
        if (slot == 1) {
            this.slot0Free = isFree;
        }
        if (slot == 2) {
            this.slot1Free = isFree;
        }
    }

    /**
     * Slides in from one parent width to the left while fading in over 200 ms; fillAfter holds the
     * end state, then GiftSlotAnimEndListener gets position.
     */
    final void slideIn(View view, int position) {
        // 拉进
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(trans);
        animSet.addAnimation(alpha);
        animSet.setDuration(200);// 设置动画持续时间
        animSet.setInterpolator(new LinearInterpolator());
        animSet.setFillAfter(true);
        animSet.setAnimationListener(new GiftSlotAnimEndListener(this, position));
        view.startAnimation(animSet);
    }

    /**
     * Mirror of slideIn: slides one parent width left while fading out over 200 ms, then
     * GiftFirstAnimListener gets position.
     */
    final void slideOut(View view, int position) {
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(trans);
        animSet.addAnimation(alpha);
        animSet.setDuration(200);// 设置动画持续时间
        animSet.setInterpolator(new LinearInterpolator());
        animSet.setFillAfter(true);
        animSet.setAnimationListener(new GiftFirstAnimListener(this, position));
        view.startAnimation(animSet);
    }

    /**
     * Scales from 1.8 down to 0.8 about the centre in 100 ms, then hands the view and position to
     * GiftExitAnimListener.
     */
    final void shrink(View view, int position) {
        ScaleAnimation scaleAnim = new ScaleAnimation(1.8f, 0.8f, 1.8f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(100);// 设置动画持续时间
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new GiftExitAnimListener(this, view, position));
        view.startAnimation(scaleAnim);
    }

    /**
     * Grows from 0.8 to 1.3 in 50 ms; shrink ends at 0.8 and settle starts at 1.3, so run in that
     * order the three scales join without a jump.
     */
    final void pop(View toView, int position) {
        ScaleAnimation scaleAnim = new ScaleAnimation(0.8f, 1.3f, 0.8f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(50);// 设置动画持续时间
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new GiftHideAnimListener(this, toView, position));
        toView.startAnimation(scaleAnim);
    }

    /**
     * Scales from 1.3 back to normal size in 100 ms, then GiftQueueAnimListener gets position.
     */
    final void settle(View toView, int position) {
        ScaleAnimation scaleAnim = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(100);// 设置动画持续时间
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new GiftQueueAnimListener(this, position));
        toView.startAnimation(scaleAnim);
    }

    /**
     * count holds the count argument given to enqueueGift.
     */
    static class GiftQueueItem {
        /**
         * gift and userInfo are the model and info passed to enqueueGift.
         */
        public GiftBean gift;
        public int count;
        public KRoomUserInfo userInfo;
    }

}
