/*
 * Runs on a worker thread: reads one page of a peer's history from IMMessageDao, orders it for
 * display with time headers and posts the outcome through EventDispatcher. On success the list
 * goes in extraInfo and the next-page cursor in extraObject; an empty page is posted as cancelled.
 * event.data carries peerId in both cases, so receivers can tell which conversation answered.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.db.IMMessageDao;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.IMMessage;

import java.util.ArrayList;

/**
 * Loads one page of 20 history messages for peerId and posts it as a ResponseEvent for eventId,
 * with time headers (view type 6) inserted.
 */
final class LoadMessagesTask implements Runnable {

    final int eventId;

    final int peerId;

    final long startTime;

    final boolean showLoading;

    LoadMessagesTask(int eventId, int peerId, long startTime, boolean showLoading) {
        this.eventId = eventId;
        this.peerId = peerId;
        this.startTime = startTime;
        this.showLoading = showLoading;
    }

    @Override
    public void run() {
        EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(this.eventId);
        event.data = this.peerId;

        HSingApplication ctx = HSingApplication.getInstance();
        IMMessageDao store = IMMessageDao.getInstance(ctx);
        ArrayList<IMMessage> msgs = new ArrayList<IMMessage>();
        // Fills msgs and returns a value that is passed on unchanged as the cursor for the next
        // request; group id 0 is passed.
        long nextStartTime = store.loadHistory(0, this.peerId, 20, this.startTime, msgs);
        ArrayList<IMMessage> resultMsgs = new ArrayList<IMMessage>();
        if (msgs != null && msgs.size() > 0) {
            // reverse into display order
            for (int i = msgs.size() - 1; i >= 0; i--) {
                // Each message is inserted at index 0, so walking msgs from its end leaves the
                // final list in the same order as msgs, with msgs[0] first.
                IMMessage msg = msgs.get(i);
                msg.setItemViewType();

                // 显示时间的逻辑
                if (resultMsgs.size() > 0) {
                    // Index 0 always holds the message handled just before, i.e. msgs[i + 1],
                    // because a header is inserted before that message is prepended.
                    IMMessage firstMsg = resultMsgs.get(0);
                    long timeSpan = firstMsg.timestamp - msg.timestamp;
                    // A gap of 600000 ms (10 minutes) or more adds a header showing the later
                    // message's time in front of it, e.g. timestamps 1000000 and 1700000 differ by
                    // 700000, so a header is added.
                    if (timeSpan >= 600000L) {
                        IMMessage timeHeader = new IMMessage();
                        timeHeader.mItemViewType = IMMessage.ITEM_VIEW_TYPE_TIMESTAMP;
                        timeHeader.body = TimeFormatter.formatRelativeSimple(ctx, firstMsg.timestamp);
                        resultMsgs.add(0, timeHeader);
                    }
                }

                resultMsgs.add(0, msg);
            }
            // The first message of the page always gets a header, so every page opens with a time
            // label.
            IMMessage topHeader = new IMMessage();
            topHeader.mItemViewType = IMMessage.ITEM_VIEW_TYPE_TIMESTAMP;
            topHeader.body = TimeFormatter.formatRelativeSimple(ctx, resultMsgs.get(0).timestamp);
            resultMsgs.add(0, topHeader);

            event.success = true;
            event.extraInfo = resultMsgs;
            event.extraObject = nextStartTime;
        } else {
            // An empty page sets only cancelled and leaves success, extraInfo and extraObject
            // unset.
            event.cancelled = true;
        }

        // The 500 ms pause happens on the worker thread before posting and applies to both
        // successful and cancelled results.
        if (showLoading) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        EventDispatcher.getInstance().post(event);
    }
}
