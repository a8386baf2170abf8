package com.quavovo.kushow.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.util.DisplayUtil;

/**
 * An ImageView drawn as a circle, with an optional ring (a plain border, or gold, silver or
 * bronze for the first three ranks) and an optional identity icon loaded from a URL into the
 * bottom-right corner.
 */
public class RoundImageView extends ImageView {

    public enum AnchorRank {
        FIRST, SECOND, THIRD, NONE
    }

    /** Share of the view's size that the identity icon takes. */
    private static final float ICON_FRACTION = 0.3f;
    /** Share of the view's size that the circle takes when scaled, leaving room for the icon. */
    private static final float SCALE_FRACTION = 0.85f;
    private static final float RANK_RING_DP = 2f;

    private final Path clipPath = new Path();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF iconRect = new RectF();
    private float borderWidth;
    private int borderColor;
    private AnchorRank rank = AnchorRank.NONE;
    private boolean scaled;
    private String anchorIconUrl;
    private Bitmap anchorIcon;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A ring of widthDp dp in the given color; a rank ring, when set, is drawn instead.
     */
    public void setBorder(float widthDp, int color) {
        borderWidth = DisplayUtil.dpToPxFloat(getContext(), widthDp);
        borderColor = color;
        invalidate();
    }

    /**
     * Shows the ring of the rank, or none when show is false or the rank is NONE.
     */
    public void setRank(boolean show, AnchorRank rank) {
        this.rank = show ? rank : AnchorRank.NONE;
        invalidate();
    }

    public void setScale(boolean scaled) {
        this.scaled = scaled;
        invalidate();
    }

    /**
     * An empty URL clears the icon. A load that ends after another URL was set is dropped.
     */
    public void setAnchorIcon(String url) {
        anchorIconUrl = url;
        anchorIcon = null;
        invalidate();
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(url, new AnchorIconListener(this));
        }
    }

    void onAnchorIconLoaded(String url, Bitmap icon) {
        if (url != null && url.equals(anchorIconUrl)) {
            anchorIcon = icon;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float cx = width / 2f;
        float cy = height / 2f;
        float radius = Math.min(cx, cy) * (scaled ? SCALE_FRACTION : 1f);
        float ring = rank == AnchorRank.NONE ? borderWidth
                : Math.max(borderWidth, DisplayUtil.dpToPxFloat(getContext(), RANK_RING_DP));

        clipPath.reset();
        clipPath.addCircle(cx, cy, radius - ring, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();

        if (ring > 0) {
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ring);
            ringPaint.setColor(ringColor());
            canvas.drawCircle(cx, cy, radius - ring / 2, ringPaint);
        }
        if (anchorIcon != null) {
            float size = Math.min(width, height) * ICON_FRACTION;
            iconRect.set(width - size, height - size, width, height);
            canvas.drawBitmap(anchorIcon, null, iconRect, null);
        }
    }

    private int ringColor() {
        switch (rank) {
            case FIRST:
                return 0xFFFFC107;
            case SECOND:
                return 0xFFB0BEC5;
            case THIRD:
                return 0xFFCD7F32;
            default:
                return borderColor;
        }
    }
}
