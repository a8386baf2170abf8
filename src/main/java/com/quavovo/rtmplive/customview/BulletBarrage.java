/*
 * Draws scrolling chat "bullets" across two horizontal lanes over the view. A worker thread
 * started on attach calls postInvalidate every 10 ms while any bullet is queued. Each onDraw draws
 * every live bullet, moves it left and drops the ones that have scrolled off. Each Bullet picks a
 * random lane and starts at that lane's cursor, so it queues behind earlier bullets. extendLane
 * pushes the cursor right by the bullet's width, and shrinkLane pulls both cursors back toward the
 * right edge once per frame. Kind 1 bullets are chat lines whose [smile=N] tags become emoji
 * segments. Kind 2 bullets are entry notices made of the nickname plus a string resource.
 */
package com.quavovo.rtmplive.customview;

import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BulletBarrage extends View implements Runnable
{
    /**
     * Volatile because the worker thread reads these and the UI thread writes them.
     */
    private volatile boolean stopped = false;
    private volatile Thread  thread;

    DisplayImageOptions imageOptions;
    /**
     * Right edge of the view. It stays 0 until the first onDraw, where lane geometry is set.
     */
    private int baseLanePos = 0;
    /**
     * X position where the next bullet in lane 0 or lane 1 starts. It is shared by all bullets
     * through extendLane and shrinkLane.
     */
    private int lane0Pos;
    private int lane1Pos;
    private int viewHeight = 0;
    private int rowHeight;
    private int rowGap;
    private NinePatch background;
    private ArrayList<Bullet> messages;
    /**
     * Lets only one shrinkLane call per frame move the lane cursors.
     */
    private boolean dirty = false;

    public BulletBarrage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // Cached in memory only, and scaled exactly to the requested size.
        imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(false).build();
        messages = new ArrayList<BulletBarrage.Bullet>();

        // Loads the bubble bitmap synchronously. Its nine-patch chunk lets NinePatch stretch it to
        // each bullet's bounds.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://2130837660", imageOptions);
        background = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Width and height are known only once drawing starts, so the lane geometry is set on the
        // first frame.
        if (baseLanePos == 0 || viewHeight == 0)
        {
            baseLanePos = getWidth();
            lane1Pos = this.lane0Pos = getWidth();
            viewHeight = getHeight();
            rowHeight = DisplayUtil.dpToPx(getContext(), 28.67f);
            rowGap = DisplayUtil.dpToPx(getContext(), 25.3f);
        }
        // Each frame re-arms the flag, and shrinkLane clears it. So only the first bullet drawn
        // per frame moves the lane cursors back.
        dirty = true;
        int messageLength = messages.size();
        // Removes finished bullets in place. Decrementing both i and messageLength keeps the next
        // element from being skipped.
        for (int i = 0; i < messageLength; i++)
        {
            Bullet message = messages.get(i);
            if (message.finished)
            {
                messages.remove(i);
                messageLength--;
                i--;
            }
            else
            {
                if (message.kind == 1)
                {
                    message.draw(canvas);
                }
                else if (message.kind == 2)
                {
                    message.drawEnterMessage(canvas);
                }
            }
        }
    }

    /**
     * The Bullet constructor measures the text and reserves lane space at once, so the position is
     * fixed when the bullet is added.
     */
    public void addMessage(KRoomUserInfo userInfo, KRoomUserInfo replyToInfo, String content)
    {
        Bullet message = new Bullet(userInfo, replyToInfo, content);
        messages.add(message);
    }

    public void addEnterMessage(KRoomUserInfo userInfo)
    {
        Bullet message = new Bullet(userInfo);
        messages.add(message);
    }

    @Override
    public void run()
    {
        // An interrupt is only logged; the loop ends only when stopped is set or a newer worker
        // replaces this one.
        while (!stopped && thread == Thread.currentThread())
        {
            try
            {
                // A 10 ms tick asks for up to about 100 redraws per second.
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            // Idles without redrawing while no bullets are queued.
            if (messages.size() != 0)
            {
                postInvalidate();
            }
        }
    }

    /**
     * Each attach starts a new worker. An older one sees that thread no longer refers to it and
     * leaves its loop.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        stopped = false;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Ends the worker loop and drops every pending bullet.
        stopped = true;
        messages.clear();
    }

    /**
     * One scrolling item, drawn with the rounded background, text and emoji images. It moves
     * scrollSpeed px per frame until it is fully past the left edge.
     */
    class Bullet
    {
        private float x;
        private float textY;
        private float laneTop;
        private RectF bounds;
        /**
         * Pixels moved per frame. It also sets how fast lane cursors retreat.
         */
        private int scrollSpeed = DisplayUtil.dpToPx(getContext(), 2.2f);
        private int contentWidth;
        private boolean finished = false;
        private float padding;
        private Paint nickPaint;
        private Paint textPaint;
        private String content;
        /**
         * Character range of content drawn again in nickPaint over the white text.
         */
        public int nickStart;
        public int nickEnd;
        public int lane;
        private boolean hasAtMention = false;
        /**
         * X offset where the coloured "@" part starts. It is the width of "nick @" minus the width
         * of "@", about the width of "nick ".
         */
        private float atOffset;
        /**
         * Set to 2.5 times the average character width of content.
         */
        private float emojiSize;
        private int separatorWidth;
        private ArrayList<Segment> segments = new ArrayList<Segment>();
        /**
         * 1 means a chat message drawn by draw, and 2 means an entry notice drawn by
         * drawEnterMessage.
         */
        public int kind = 2;

        public Bullet(KRoomUserInfo userInfo, KRoomUserInfo replyToInfo, String content)
        {
            kind = 1;
            nickPaint = new Paint();
            nickPaint.setAntiAlias(true);
            nickPaint.setColor(0xFF76DCFF);
            nickPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 13.3f));

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(0xffffffff);
            textPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 13.3f));
            textPaint.setTextAlign(Paint.Align.LEFT);

            padding = DisplayUtil.dpToPx(getContext(), 8);

            String label = "";
            // A reply target with a non-zero uid adds the "@ reply" form to the label.
            if (replyToInfo != null && replyToInfo.getUid() != 0)
            {
                Rect atBounds = new Rect();
                String nickWithAt = userInfo.getNick() + " @";
                textPaint.getTextBounds(nickWithAt, 0, nickWithAt.length(), atBounds);
                atOffset = atBounds.width();

                String at = "@";
                textPaint.getTextBounds(at, 0, at.length(), atBounds);
                atOffset -= atBounds.width();
                hasAtMention = true;
                label = userInfo.getNick() + " @ " + replyToInfo.getNick();
            }
            else
            {
                label = userInfo.getNick();
            }

            // The full-width colon "：" ends the label. parseSegments checks for it to set
            // separatorWidth.
            this.content = label + "：" + content;

            if (hasAtMention)
            {
                // Example: nick "Ann" and reply "Bo" give "Ann @ Bo" (8 chars), so nickEnd is 8
                // and nickStart is 4 (the '@'). draw then colours "@ Bo：". Without a reply,
                // nickEnd is 3 and "Ann：" is coloured.
                nickEnd = (userInfo.getNick() + " @ " + replyToInfo.getNick()).length();
                nickStart = userInfo.getNick().length() + 1;
            }
            else
            {
                nickEnd = userInfo.getNick().length();
            }

            Rect charBounds = new Rect();
            textPaint.getTextBounds(this.content, 0, this.content.length(), charBounds);

            // Example: text 260 px wide over 20 chars gives an emoji size of 260 × 2.5 / 20 = 32.5
            // px.
            emojiSize = charBounds.width() * 2.5f / this.content.length();

            Rect contentBounds = new Rect();
            textPaint.getTextBounds(this.content, 0, this.content.length(), contentBounds);

            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            int textContentHeight = fm.bottom + fm.top;

            lane = new Random().nextInt(2);
            // Starting at the lane cursor puts this bullet right after the last one reserved in
            // that lane.
            x = lane == 0 ? lane0Pos : lane1Pos;
            // Center text vertically within the lane
            int verticalCenter = (rowHeight - textContentHeight) / 2;
            // Lane 0 is at the top, and lane 1 starts one row plus one gap lower.
            textY = (lane == 0 ? 0 : rowHeight + rowGap) + verticalCenter;
            laneTop = lane == 0 ? 0 : rowHeight + rowGap;

            // Fills segments and contentWidth. This must happen before bounds reads contentWidth.
            parseSegments(this.content);
            // Background width is the content plus 2.7 × padding.
            bounds = new RectF(x, laneTop, x + contentWidth + 2.7f * padding, laneTop + rowHeight);
            extendLane();
        }

        /**
         * Entry notice: content is the nick plus an ASCII ':', which drawEnterMessage strips
         * before drawing.
         */
        public Bullet(KRoomUserInfo userInfo)
        {
            kind = 2;
            content = userInfo.getNick() + ":";
            nickPaint = new Paint();
            nickPaint.setAntiAlias(true);
            nickPaint.setColor(0xFFFFF077);
            nickPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 13.3f));

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(0xffffffff);
            textPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 13.3f));
            textPaint.setTextAlign(Paint.Align.LEFT);

            padding = DisplayUtil.dpToPx(getContext(), 8);
            Rect contentBounds = new Rect();

            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            int textContentHeight = fm.bottom + fm.top;

            lane = new Random().nextInt(2);
            x = lane == 0 ? lane0Pos : lane1Pos;
            int verticalCenter = (rowHeight - textContentHeight) / 2;
            textY = (lane == 0 ? 0 : rowHeight + rowGap) + verticalCenter;
            laneTop = lane == 0 ? 0 : rowHeight + rowGap;

            nickPaint.getTextBounds(content, 0, content.length(), contentBounds);
            // Width of "nick:" in nickPaint. It is used as the x offset of the share_show text.
            separatorWidth = contentBounds.width();
            textPaint.getTextBounds(getContext().getString(R.string.share_show), 0, getContext().getString(R.string.share_show).length(), contentBounds);
            // contentWidth is the nick part plus the share_show text width.
            contentWidth = separatorWidth + contentBounds.width();
            bounds = new RectF(x, laneTop, x + contentWidth + 2.7f * padding, laneTop + rowHeight);
            extendLane();
        }

        /**
         * Tags with a non-numeric value or one outside 0 to 141 are skipped without moving
         * textStart, so they stay in the next text segment as literal text.
         */
        private void parseSegments(String content)
        {
            // Split [smile=N] tags into emoji and text segments
            String pattern = "\\[smile=.*?\\]";
            Pattern r = Pattern.compile(pattern);

            Matcher m = r.matcher(content);
            int textStart = 0, tagStart = 0;
            while (m.find())
            {
                String tagText = m.group();
                // Takes the text between '=' and the first ']' as the emoji number.
                String emojiNumText = tagText.substring(tagText.indexOf("=") + 1, tagText.indexOf("]"));
                int emojiNum;
                try
                {
                    emojiNum = Integer.parseInt(emojiNumText);
                }
                catch (NumberFormatException e)
                {
                    continue;
                }

                if (emojiNum < 0 || emojiNum > 141) continue;

                tagStart = m.start();
                // Plain text from the end of the last accepted tag up to this tag.
                String textString = content.substring(textStart, tagStart);
                Rect textBounds = new Rect();
                textPaint.getTextBounds(textString, 0, textString.length(), textBounds);
                // A tag at index 0 has no text before it, so only the emoji segment is added.
                if (m.start() == 0)
                {
                    Segment segEmoji = new Segment();
                    segEmoji.emoji = true;
                    // Looks up the drawable named "emoji_" followed by the number in this app's
                    // package.
                    int resId = getContext().getResources().getIdentifier("emoji_" + emojiNum, "drawable", getContext().getPackageName());
                    segEmoji.bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
                    segEmoji.width = emojiSize;
                    // Centres the emoji vertically in the lane. Left and right are set in draw.
                    segEmoji.bounds = new RectF(0, laneTop + (rowHeight - emojiSize) / 2, emojiSize, laneTop + (rowHeight - emojiSize) / 2 + emojiSize);
                    segments.add(segEmoji);

                    contentWidth += textBounds.width();
                }
                else
                {
                    if (!textString.equals(""))
                    {
                        Segment segText = new Segment();
                        segText.emoji = false;
                        segText.text = textString;
                        segText.width = textBounds.width();
                        segments.add(segText);
                        contentWidth += textBounds.width();
                    }
                    Segment segEmoji = new Segment();
                    segEmoji.emoji = true;
                    int resId = getContext().getResources().getIdentifier("emoji_" + emojiNum, "drawable", getContext().getPackageName());
                    segEmoji.bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
                    segEmoji.width = emojiSize;
                    segEmoji.bounds = new RectF(0, laneTop + (rowHeight - emojiSize) / 2, emojiSize, laneTop + (rowHeight - emojiSize) / 2 + emojiSize);

                    // Before the first emoji, separatorWidth becomes the average character width
                    // of the leading text if it ends in '：', else 2 dp. Example: "Ann：" at 52 px
                    // gives 52 / 4 = 13 px.
                    if (segments.size() == 1)
                    {
                        if (!textString.equals("") && textString.charAt(textString.length() - 1) == '：')
                        {
                            separatorWidth = textBounds.width() / textString.length();
                        }
                        else
                        {
                            separatorWidth = DisplayUtil.dpToPx(getContext(), 2);
                        }
                        contentWidth += separatorWidth;
                    }

                    segments.add(segEmoji);
                    contentWidth += segEmoji.width;
                }
                // Moves past the accepted tag, so the next text segment starts after ']'.
                textStart = tagStart + tagText.length();
            }
            // Any text after the last accepted tag becomes a final text segment.
            if (textStart < content.length())
            {
                String textString = content.substring(textStart, content.length());
                Rect textBounds = new Rect();
                textPaint.getTextBounds(textString, 0, textString.length(), textBounds);
                Segment segText = new Segment();
                segText.emoji = false;
                segText.text = textString;
                segText.width = textBounds.width();
                segments.add(segText);
                contentWidth += textBounds.width();
            }
        }

        public void draw(Canvas canvas)
        {
            background.draw(canvas, bounds);
            // Segments are laid out left to right from padding px inside the bubble.
            float cur_x = x + padding;

            for (int i = 0; i < segments.size(); i++)
            {
                Segment segment = segments.get(i);
                if (segment.emoji)
                {
                    // Emoji are shifted right by separatorWidth, and their width is kept from the
                    // bounds set in parseSegments.
                    segment.bounds.right = segment.bounds.width() + cur_x + separatorWidth;
                    segment.bounds.left = cur_x + separatorWidth;
                    canvas.drawBitmap(segment.bitmap, null, segment.bounds, textPaint);
                }
                else
                {
                    // The first text segment is drawn white, then the nick range is drawn again on
                    // the same baseline in nickPaint to colour it.
                    if (i == 0)
                    {
                        canvas.drawText(segment.text, cur_x, textY, textPaint);
                        if (!hasAtMention)
                        {
                            canvas.drawText(segment.text.substring(0, nickEnd + 1), cur_x, textY, nickPaint);
                        }
                        else
                        {
                            canvas.drawText(segment.text.substring(nickStart, nickEnd + 1), atOffset + cur_x, textY, nickPaint);
                        }
                    }
                    else
                    {
                        // Later text segments get the same separatorWidth shift as emoji.
                        canvas.drawText(segment.text, separatorWidth + cur_x, textY, textPaint);
                    }
                }

                cur_x += segment.width;
            }
            // Once the bubble is fully past the left edge, emoji bitmaps are recycled and segments
            // are emptied. onDraw removes the bullet on the next frame.
            if (x <= -bounds.width())
            {
                finished = true;
                for (Segment segment : segments)
                {
                    if (segment.emoji)
                    {
                        segment.bitmap.recycle();
                        segment.bitmap = null;
                    }

                }
                segments.clear();
            }
            // Moves left and keeps the bubble width by shifting both edges by the same amount.
            x = x - scrollSpeed;
            bounds.left = x;
            bounds.right = bounds.right - scrollSpeed;
            shrinkLane();
        }

        public void drawEnterMessage(Canvas canvas)
        {
            background.draw(canvas, bounds);

            float cur_x = x + padding;

            // Drops the trailing ':' and draws only the nickname in nickPaint.
            canvas.drawText(content.substring(0, content.length() - 1), cur_x, textY, nickPaint);
            // The share_show string starts separatorWidth to the right, the measured width of
            // "nick:".
            canvas.drawText(getContext().getString(R.string.share_show), cur_x + separatorWidth, textY, textPaint);

            if (x <= -bounds.width())
            {
                finished = true;
            }
            x = x - scrollSpeed;
            bounds.left = x;
            bounds.right = bounds.right - scrollSpeed;
            shrinkLane();
        }

        /**
         * Reserves this bullet's width plus padding in its lane. A cursor at 1080 with width 300
         * and padding 24 moves to 1404.
         */
        private synchronized void extendLane()
        {
            if (lane == 0)
            {
                lane0Pos += bounds.width() + padding;
            }
            else
            {
                lane1Pos += bounds.width() + padding;
            }
        }

        /**
         * Each lane cursor retreats by scrollSpeed per frame but never goes below baseLanePos, the
         * right edge.
         */
        private synchronized void shrinkLane()
        {
            if (dirty)
            {
                dirty = false;
                if (lane0Pos >= baseLanePos)
                {
                    lane0Pos = lane0Pos - scrollSpeed;
                    if (lane0Pos < baseLanePos) lane0Pos = baseLanePos;
                }
                if (lane1Pos >= baseLanePos)
                {
                    lane1Pos = lane1Pos - scrollSpeed;
                    if (lane1Pos < baseLanePos) lane1Pos = baseLanePos;
                }
            }
        }
    }

    /**
     * One run of the message: either text with its measured width, or an emoji with its bitmap and
     * bounds.
     */
    class Segment
    {
        public boolean emoji = false;
        public String text;
        public float width;

        public Bitmap bitmap;
        public RectF bounds;
    }
}
