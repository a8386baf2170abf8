/*
 * Draws time-synced karaoke lyrics onto a Canvas in one of three modes: a scrolling list centred
 * in the view, two lines that alternate between a left and a right row, or a single static line.
 * In the scrolling and two-line modes, each onDraw call reads the playback time from the
 * LyricTimeSource. findLineIndex then picks the current line and word and caches word widths, and
 * the current line is painted with a highlight that grows across it. The fields lineIndex,
 * wordIndex, wordFrame and scrollY carry this progress from one onDraw call to the next. Nothing
 * draws until initBounds has received a rectangle, and applyTextSize must run after lyrics load to
 * give the paints a size and the rows a pitch.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.LyricParser;
import com.quavovo.kushow.model.LyricObject;
import com.quavovo.kushow.model.LyricWord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LyricDrawer {
    /**
     * These pixel sizes are computed once, when the class loads, from the application instance;
     * applyTextSize uses TEXT_SIZE_MEDIUM for both paints and for the row pitch.
     */
    public static final int LINE_GAP = DisplayUtil.dpToPx(HSingApplication.getInstance(), 12.0f);
    public static final float  TEXT_SIZE_SMALL = DisplayUtil.dpToPx(HSingApplication.getInstance(), 15.33f);
    public static final float  TEXT_SIZE_LARGE = DisplayUtil.dpToPx(HSingApplication.getInstance(), 19.33f);
    public static final float  TEXT_SIZE_MEDIUM = DisplayUtil.dpToPx(HSingApplication.getInstance(), 18.67f);

    /**
     * The returned position is compared with each line's begintime and each word's endTime, so it
     * must use the same time unit as the parsed lyrics.
     */
    public interface LyricTimeSource {
        long getPlaybackTime();
    }

    /**
     * Indexed by lineIndex. init starts it as an empty synchronized list, and the load and set
     * methods replace the whole list.
     */
    public List<LyricObject> lyrics = null;
    private int viewWidth, viewHeight;
    private float centerX;

    private Bitmap bitmap;

    private Context context;
    /**
     * dimPaint draws every line except the current one, and also the static line; textPaint draws
     * the current line and then the highlight rectangle over it.
     */
    private Paint dimPaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * SRC_IN keeps the rectangle's colour only where the layer already holds text pixels, so the
     * highlight takes the shape of the letters.
     */
    private PorterDuffXfermode srcInXfermode
            = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private RectF highlightRect = new RectF();
    private RectF clipRect = new RectF();

    /**
     * lineIndex and wordIndex mark the current line and word; lineHeight is the row pitch in
     * pixels and stays 0 until applyTextSize sets it.
     */
    private int lineIndex = 0;
    private float lineHeight = 0.f ;
    private int wordIndex = 0;
    /**
     * Left edge of the centred current line, set by findLineIndex as (viewWidth - lineWidth) / 2
     * and added to the highlight end in scrolling mode.
     */
    private float lineOffsetX = 0.f;
    /**
     * lastWordIndex and lastLineIndex hold the values from the previous frame, so the draw methods
     * can tell when the word or line has changed.
     */
    private long lastWordIndex = 0;
    private long lastLineIndex = 0;
    /**
     * Number of onDraw calls spent on the current word; it drives how far the highlight has grown
     * into that word.
     */
    private int wordFrame = 0;
    /**
     * Previous time passed to findLineIndex; when the new time is later, the search resumes at
     * lineIndex instead of 0.
     */
    private long lastPosition = 0;

    /**
     * -1 means no limit on how many lines drawScrolling paints above or below the current line.
     */
    private int visibleAbove = -1;
    private int visibleBelow = -1;

    /**
     * Vertical offset added to every row. In scrolling mode, line i sits at scrollY + (lineHeight
     * + LINE_GAP) * i.
     */
    private float scrollY;
    /**
     * lastLine, lastWord and lastWordList stand in when the current list entry, word or word list
     * is null.
     */
    private LyricObject lastLine;
    private LyricWord lastWord;
    private ArrayList<LyricWord> lastWordList;
    private LyricTimeSource timeSource;

    /**
     * When true, the scrolling highlight spans the full screen width, so the whole current line
     * takes the highlight colour at once. When false, the highlight grows word by word.
     */
    private boolean fillHighlight = true;
    private boolean scrolling = true;
    private boolean twoLineMode = false;
    private boolean shadowEnabled = false;
    private boolean mirrored = false;

    /**
     * Set once by initBounds. onDraw checks only whether it is null and never reads its size.
     */
    private Rect bounds = null;

    public LyricDrawer(Context context) {
        init(context);
    }

    public void init(Context context) {
        this.context = context;

        lyrics = Collections.synchronizedList(new ArrayList<LyricObject>());

        dimPaint.setTextAlign(Paint.Align.CENTER);
        dimPaint.setColor(Color.WHITE);
        // 153 of 255 is about 60 % opacity; the draw methods later overwrite the alpha for each
        // line they paint.
        dimPaint.setAlpha(153);
        dimPaint.setAntiAlias(true);
        dimPaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
    }

    /**
     * Dropping the time source stops the line and scroll updates, but onDraw still paints the last
     * computed state while bounds are set.
     */
    public void release() {
        if (bitmap!=null) {
            bitmap.recycle();
            bitmap = null;
        }

        timeSource = null;
    }

    public void setTimeSource(LyricTimeSource timeSource) {
        this.timeSource = timeSource;
    }

    public void loadLyrics(String lyrics, boolean hasSyllableExtension) {
        this.lyrics = LyricParser.parseLyric(lyrics, hasSyllableExtension);
    }

    public void loadLyricsScaled(String lyrics, boolean hasSyllableExtension, float gain, boolean invertVocals) {
        this.lyrics = LyricParser.parseLyric(lyrics, hasSyllableExtension, gain, invertVocals);
    }

    public void setLyrics(List<LyricObject> lyrics) {
        this.lyrics = lyrics;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        // Both paints are centre-aligned, so centerX is the x used for every centred line.
        this.centerX = 0.5f * this.viewWidth;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void initBounds(Rect r) {
        // Only the first rectangle is kept; later calls are ignored.
        if (bounds==null) {
            bounds = r;
        }
    }

    public void onDraw(Canvas canvas) {
    	// Once cleared here, the shadow set in init is not restored by any method in this class.
    	// Scrolling mode also clears it unless mirrored.
    	if (shadowEnabled) dimPaint.clearShadowLayer();
        if (bounds != null) {
            // twoLineMode takes precedence over scrolling. With both off, drawStatic paints
            // without reading the time, so lineIndex stays where it last was.
            if (twoLineMode) {
                updateLineIndexForTime();
                drawTwoLines(canvas);
            } else if (scrolling) {
                if (!mirrored) {
                	dimPaint.clearShadowLayer();
                }

                updateScrollForTime();

                drawScrolling(canvas);
            } else {
                drawStatic(canvas);
            }
        }
    }
    
    private void updateScrollForTime() {
        if (timeSource!=null) {
            long nowPosition = timeSource.getPlaybackTime();
            // The step is computed from the previous frame's lineIndex, because findLineIndex runs
            // after the scroll moves.
            setScrollY(getScrollY() - getScrollStep());

            // Searching 350 time units before playback makes a line current only once playback
            // passes begintime + 350: a line with begintime 10000 takes over at 10350.
            findLineIndex(nowPosition - 350);
        }
    }

    private void updateLineIndexForTime() {
        if (timeSource!=null) {
            long nowPosition = timeSource.getPlaybackTime();
            findLineIndex(nowPosition - 350);
        }
    }

    private void drawStatic(Canvas canvas) {
        if (lineIndex < lyrics.size()) {
            LyricObject currentObj = lyrics.get(lineIndex);
            // A null entry reuses the last drawn line. The text sits at a fixed 20 dp baseline
            // with full opacity.
            if (currentObj==null) {
                currentObj = lastLine;
            } else {
                lastLine = currentObj;
            }
            if (currentObj != null) {
                int yLine = DisplayUtil.dpToPx(context, 20.0f);

                dimPaint.setAlpha(255);
                canvas.drawText(currentObj.lrc, centerX, yLine, dimPaint);
            }
        }
    }

    private void drawTwoLines(Canvas canvas) {
        if (lineIndex < lyrics.size()) {
            LyricObject currentObj = lyrics.get(lineIndex);
            if (currentObj != null) {
                lastLine = currentObj;
            } else {
                currentObj = lastLine;
            }

            if (currentObj!= null){
                ArrayList<LyricWord> currentList = currentObj.wordList;
                LyricWord currentWord = null;
                // With no word list, wordIndex resets and the word falls back to lastWord. An
                // index past the end is clamped to the last word.
                if (currentList == null) {
                    currentWord = null;
                    wordIndex = 0;
                } else if (wordIndex < currentList.size() && wordIndex >= 0) {
                    if (currentList.size() == 0 || currentList.size() <= wordIndex) {
                        return;
                    }
                    currentWord = currentList.get(wordIndex);
                } else {
                    wordIndex = currentList.size() - 1;
                    currentWord = currentList.get(currentList.size() - 1);
                }

                if (currentWord != null) {
                    lastWord = currentWord;
                } else {
                    currentWord = lastWord;
                }

                if (currentList != null) {
                    lastWordList = currentList;
                } else {
                    currentList = lastWordList;
                }
                // Text is centre-aligned, so x = lineWidth / 2 puts the left edge at 0, and
                // viewWidth - lineWidth / 2 puts the right edge at the view's right side.
                int lineWidth = (int)textPaint.measureText(currentObj.lrc);
                int lineGap = LINE_GAP;
                // This local value is the font's ascent-to-descent height, used for the clip and
                // highlight bands; the field this.lineHeight is the pitch between rows.
                int lineHeight = (int) (textPaint.descent() - textPaint.ascent());
                float xLine;//左右
                float yLine;//上下

                // Even lines sit in the top row flush left, and odd lines sit one pitch lower
                // flush right, so consecutive lines alternate between the two rows.
                if (lineIndex % 2 == 0) {
                    xLine = lineWidth / 2;
                    yLine = scrollY;
                } else {
                    xLine = viewWidth - lineWidth / 2;
                    yLine = scrollY + (this.lineHeight + lineGap);
                }

                clipRect.left = 0;
                clipRect.right = viewWidth;
                clipRect.top = yLine - lineHeight;
                clipRect.bottom = 10.0f + yLine;

                // The offscreen layer holds only this line, so the SRC_IN rectangle colours just
                // its text; restoreToCount composites the layer back onto the canvas.
                int previousSave = canvas.saveLayer(this.clipRect, null, Canvas.ALL_SAVE_FLAG);

                textPaint.setColor(Color.WHITE);
                textPaint.setAlpha(204);
                
            	// applyLineColor replaces the translucent white unless the line is TYPE_OURS.
            	// setColor also resets the alpha to 255.
            	applyLineColor(textPaint, currentObj);
                canvas.drawText(currentObj.lrc, xLine, yLine, textPaint);
                // The frame count restarts at 1 when the word advanced by exactly one, returned to
                // the first word, or the line has a single word. A larger jump keeps the count.
                if ((wordIndex != lastWordIndex)	&& (wordIndex == 0 || wordIndex - lastWordIndex == 1|| currentList.size() == 1)) {
                    wordFrame = 1;
                    lastWordIndex = wordIndex;
                }
                // A new line resets the word and frame counters. This check runs after the one
                // above, so the reset takes effect.
                if (lastLineIndex != lineIndex) {
                    lastLineIndex = lineIndex;
                    wordIndex = 0;
                    wordFrame = 0;
                }

                // This keeps wordFrame * 30 from exceeding lineTime, so the highlight holds at the
                // word's end until the next word starts.
                if (wordFrame * 30 > currentWord.lineTime) {
                    wordFrame--;
                }
                // Each frame counts as 30 time units. A 60 px word with lineTime 600 lasts 20
                // frames and grows 3 px per frame, so at wordFrame 10 it is half covered.
                float wordTime = currentWord.lineTime / 30.0f;
                float wordWidth = currentWord.txtLength / wordTime;

                float offsetX = 0.0f;
                // The highlight end is the summed width of the finished words, taken from
                // txtLength as cached by findLineIndex, plus the partial width of the current
                // word.
                for (int i = 0; i < wordIndex; i++) {
                    if (i < currentList.size()) {
                        offsetX += currentList.get(i).txtLength;
                    }
                }
                offsetX += wordFrame * wordWidth;

                // Adding the line's left edge converts the line-relative offset into view
                // coordinates.
                offsetX += xLine - lineWidth / 2;
                this.highlightRect.right = offsetX;
                this.highlightRect.left = 0;
                this.highlightRect.top = yLine - lineHeight - DisplayUtil.dpToPx(context, 4.0f);
                this.highlightRect.bottom = DisplayUtil.dpToPx(context, 4.0f) + yLine;

                // The xfermode is cleared straight after the rectangle, so later text drawn with
                // textPaint paints normally.
                textPaint.setXfermode(srcInXfermode);
                textPaint.setColor(0xFF27C2A3);
                canvas.drawRect(this.highlightRect, textPaint);
                textPaint.setXfermode(null);
                wordFrame += 1;
                canvas.restoreToCount(previousSave);
            
                // On an even line, the next line fills the bottom-right row. On an odd line, the
                // next line fills the top-left row, or the previous line does if this is the last
                // line.
                if (lineIndex % 2 == 0) {
                    if (lyrics.size() > lineIndex + 1) {
                        currentObj = lyrics.get(lineIndex + 1);
                        applyLineColor(dimPaint, currentObj);
                    	// setAlpha must follow applyLineColor, because setColor resets the alpha.
                    	dimPaint.setAlpha(255);

                        lineWidth = (int)textPaint.measureText(currentObj.lrc);
                        xLine = viewWidth - lineWidth / 2;
                        canvas.drawText(currentObj.lrc, xLine, scrollY + (this.lineHeight + lineGap), dimPaint);
                    }
                } else {
                    int index = 0;
                    if (lyrics.size() > lineIndex + 1) {
                        index = lineIndex + 1;
                    } else {
                        index = lineIndex - 1;
                    }
                    currentObj = lyrics.get(index);
                    applyLineColor(dimPaint, currentObj);
                	dimPaint.setAlpha(255);

                    lineWidth = (int)textPaint.measureText(currentObj.lrc);
                    xLine = lineWidth / 2;
                    canvas.drawText(currentObj.lrc, xLine, scrollY, dimPaint);
                }
            }
        }
    }

    private void drawScrolling(Canvas canvas) {
        if (lineIndex < lyrics.size()) {
            LyricObject currentObj = lyrics.get(lineIndex);
            if (currentObj != null) {
                lastLine = currentObj;
            } else {
                currentObj = lastLine;
            }

            if (currentObj != null) {
                ArrayList<LyricWord> currentList = currentObj.wordList;
                LyricWord currentWord = null;
                if (currentList == null) {
                    currentWord = null;
                    wordIndex = 0;
                } else if (wordIndex < currentList.size() && wordIndex >= 0) {
                    if (currentList.size() == 0 || currentList.size() <= wordIndex) {
                        return;
                    }
                    currentWord = currentList.get(wordIndex);
                } else {
                    wordIndex = currentList.size() - 1;
                    currentWord = currentList.get(currentList.size() - 1);
                }

                if (currentWord != null) {
                    lastWord = currentWord;
                } else {
                    currentWord = lastWord;
                }

                if (currentList != null) {
                    lastWordList = currentList;
                } else {
                    currentList = lastWordList;
                }

                textPaint.measureText(currentObj.lrc);
                int lineHeight = (int) (textPaint.descent() - textPaint.ascent());
                float xLine = centerX;
                // Rows are spaced by the pitch times the line index, so scrollY alone moves the
                // whole list.
                float yLine = scrollY + ((this.lineHeight + LINE_GAP) * lineIndex);

                clipRect.left = 0;
                clipRect.right = viewWidth;
                clipRect.top = yLine - lineHeight;
                clipRect.bottom = yLine + 10.0f;

                int previousSave = canvas.saveLayer(this.clipRect, null, Canvas.ALL_SAVE_FLAG);

                textPaint.setColor(Color.WHITE);
                textPaint.setAlpha(204);

            	yLine = scrollY + ((this.lineHeight  + LINE_GAP) * lineIndex);
            	applyLineColor(textPaint, currentObj);
                canvas.drawText(currentObj.lrc, xLine, yLine, textPaint);

                if ((wordIndex != lastWordIndex) && (wordIndex == 0 || wordIndex - lastWordIndex == 1 || currentList.size() == 1)) {
                    wordFrame = 1;
                    lastWordIndex = wordIndex;
                }

                if (lastLineIndex != lineIndex) {
                    lastLineIndex = lineIndex;
                    wordIndex = 0;
                    wordFrame = 0;
                }

                if (wordFrame * 30 > currentWord.lineTime) {
                    wordFrame--;
                }

                float wordTime = currentWord.lineTime / 30.0f;
                float wordWidth = currentWord.txtLength / wordTime;
                
                float offsetX = 0.0f;
                for (int i = 0; i < wordIndex; i++) {
                    if (i < currentList.size()) {
                        offsetX += currentList.get(i).txtLength;
                    }
                }

                offsetX += wordFrame * wordWidth;
                offsetX += lineOffsetX;

                // With fillHighlight off, the rectangle ends at the current word's progress inside
                // the centred line.
                this.highlightRect.right = this.fillHighlight ? DisplayUtil.getScreenWidth(context) : offsetX;
                this.highlightRect.left = 0;
                this.highlightRect.top = yLine - lineHeight - DisplayUtil.dpToPx(context, 4.0f);
                this.highlightRect.bottom = yLine + DisplayUtil.dpToPx(context, 4.0f);

                textPaint.setXfermode(srcInXfermode);
                if (mirrored) {
                    // This is the same colour applyLineColor gives TYPE_MINE lines.
                    textPaint.setColor(0xFF4DDFB7);
                } else {
                    textPaint.setColor(Color.WHITE);
                }
                canvas.drawRect(this.highlightRect, textPaint);
                textPaint.setXfermode(null);
                wordFrame += 1;
                canvas.restoreToCount(previousSave);
            
                int index = visibleAbove != -1 ? Math.max(lineIndex - 1 - visibleAbove, -1) : -1;
                for (int i = lineIndex - 1; i > index; --i) {
                    currentObj = lyrics.get(i);
                    // The loop stops at the first row whose baseline lies above the top of the
                    // view.
                    if (scrollY + ((this.lineHeight + LINE_GAP) * i) < 0)
                        break;

                    applyLineColor(dimPaint, currentObj);
                    dimPaint.setAlpha(76);

                    canvas.drawText(currentObj.lrc, xLine, scrollY + ((this.lineHeight + LINE_GAP) * i), dimPaint);
                }

                // Mirrored mode paints the next line more strongly (alpha 204), then fainter lines
                // until a baseline passes viewHeight.
                if (mirrored) {
                    if (lineIndex < lyrics.size() - 1) {
                        currentObj = lyrics.get(lineIndex + 1);
                        applyLineColor(dimPaint, currentObj);

                        dimPaint.setAlpha(204);
                        canvas.drawText(currentObj.lrc, xLine, scrollY + ((this.lineHeight + LINE_GAP) * (lineIndex + 1)), dimPaint);
                    }

                    for (int i = lineIndex + 2; i < lyrics.size(); ++i) {
                        currentObj = lyrics.get(i);
                        if (scrollY + ((this.lineHeight + LINE_GAP) * i) > viewHeight)
                            break;

                        applyLineColor(dimPaint, currentObj);
                        dimPaint.setAlpha(76);

                        canvas.drawText(currentObj.lrc, xLine, scrollY + ((this.lineHeight + LINE_GAP) * i), dimPaint);
                    }
                } else {
                    int size = lyrics.size();
                    int maxIndex = visibleBelow != -1 ? lineIndex + 1 + visibleBelow : size;
                    for (int i = lineIndex + 1; i < maxIndex && i < lyrics.size(); ++i) {
                        currentObj = lyrics.get(i);

                        applyLineColor(dimPaint, currentObj);
                        dimPaint.setAlpha(76);

                        canvas.drawText(currentObj.lrc, xLine, scrollY + ((this.lineHeight + LINE_GAP) * i), dimPaint);
                    }
                }
            }
        }
    }

    /**
     * Setting the colour resets the alpha to 255, so callers apply their own alpha afterwards.
     * TYPE_OURS lines keep whatever colour and alpha the paint already had.
     */
    private void applyLineColor(Paint paint, LyricObject lineObject) {
    	switch (lineObject.mType) {
    	case LyricObject.TYPE_MINE:
            paint.setColor(0xFF4DDFB7);
    		break;
    	case LyricObject.TYPE_YOURS:
            paint.setColor(0xFFFF5858);
    		break;
    	case LyricObject.TYPE_OURS:
    		// keeps the paint's current color
    		break;
    	default:
    		paint.setColor(Color.WHITE);
    		break;
    	}
    }

    public void applyTextSize() {
        // Runs only while lyrics are non-empty and lineHeight is still 0, so the size is applied
        // once, the first time lyrics are present.
        if (lyrics!=null
         && lyrics.size()!=0
         && this.lineHeight==0.f) {
            this.lineHeight = TEXT_SIZE_MEDIUM;
            dimPaint.setTextSize(TEXT_SIZE_MEDIUM);
            textPaint.setTextSize(TEXT_SIZE_MEDIUM);
        }
    }

    // Finds the line playing at the given time and measures the words of the current line.
    public int findLineIndex(long nowPosition) {
        int firstFoundLine = 0;
        int lineSkip = 0;
        int index = 0;
        long position = 0;

        if (this.lastPosition < nowPosition) {
            lineSkip = lineIndex;
        } else {
            lineSkip = 0;
        }

        this.lastPosition = nowPosition;

        int size = lyrics.size();

        // counter ends as one past the last line whose begintime is earlier than nowPosition.
        int counter = lineSkip;
        for (int i = lineSkip; i < size; i++) {
            LyricObject currentObj = lyrics.get(i);

            if (currentObj == null) {
                // A null entry returns 0 at once, leaving lineIndex and the word state unchanged.
                return 0;
            }

            position= currentObj.begintime;

            if (position >= nowPosition) {
                lineIndex = counter - 1;
                firstFoundLine = -1;
                break;
            }

            float lineWidth = this.textPaint.measureText(currentObj.lrc);
            lineOffsetX = (viewWidth - lineWidth) / 2;

            counter++;
            // wordIndex is reset for each passed line, so only the word count of the line matched
            // below survives, and only if no later line is passed.
            wordIndex = 0;

            // lineIndex still holds the value from before this call. Word counting and width
            // caching happen only while scrolling is true.
            if (this.scrolling && i == lineIndex) {
                ArrayList<LyricWord> wordList = currentObj.wordList;
                if (wordList != null) {
                    for (index = wordIndex; index < wordList.size(); index++) {
                        // wordIndex counts the words already ended but stops at the last word, so
                        // it never points past the list.
                        if (wordList.get(index).endTime <= nowPosition) {
                            wordIndex++;
                            if (wordIndex == wordList.size()) {
                                wordIndex-- ;
                            }
                        }
                        
                        float wordWidth = 0.0f;
                        if (wordList.get(index).word != null) {
                        	wordWidth = this.textPaint.measureText(wordList.get(index).word);
                        }
                        // Cached for the draw methods, which sum txtLength to place the highlight.
                        wordList.get(index).txtLength = wordWidth;
                    }
                }
            }
        }

        // No line begins after nowPosition, so the last line scanned becomes current.
        if (firstFoundLine == 0) {
            lineIndex= counter - 1;
        }

        // Before the first line's begintime, counter stays 0 and lineIndex would be -1, so it is
        // clamped to 0.
        if (lineIndex < 0) {
            lineIndex=0;
            wordIndex = 0;
        }

        return lineIndex;
    }

    public float getScrollStep() {
        // The step is 1/30 of the current row's y: with y = 240 it is 8. Values below 5, negatives
        // included, give 0, so scrolling only moves up and stops once the row's y is below 150.
        float step = (scrollY + ((this.lineHeight + LINE_GAP) * lineIndex)) / 30.0f;
        if (step < 5) step = 0;
        return step;
    }

    public float getScrollY() {
        return scrollY;
    }

    public void setScrollY(float y) {
        scrollY = y;
    }

    public void setFillHighlight(boolean fillHighlight) {
        this.fillHighlight = fillHighlight;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setTwoLineMode(boolean enabled) {
        this.twoLineMode = enabled;
    }

    public void setShadowEnabled(boolean enabled) {
        this.shadowEnabled = enabled;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setVisibleBelow(int lines) {
        this.visibleBelow = lines;
    }

    public void setVisibleAbove(int lines) {
        this.visibleAbove = lines;
    }
}
