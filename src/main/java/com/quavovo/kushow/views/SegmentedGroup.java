/*
 * A RadioGroup that styles its Button children as joined segments of one bordered control. After
 * inflation, refreshChildren gives each child a text color list and a checked/unchecked
 * background, then pulls every child but the last back by the stroke width so neighbouring borders
 * overlap into one line. The backgrounds come from two shape drawables, mutated per child, stroked
 * in the tint color and given corner radii by the inner CornerRadiusCalculator. That calculator
 * picks rounded outer corners by the child's index, the child count and the group's orientation.
 * Border width, corner radius and colors come from resource defaults, overridable through the
 * SegmentedGroup styleable attributes.
 */
package com.quavovo.kushow.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.quavovo.kushow.R;

public class SegmentedGroup extends RadioGroup {

    /**
     * Field initializers run after the RadioGroup constructor, so getResources() already works
     * here; loadAttributes later overwrites these defaults.
     */
    private Resources resources = getResources();
    private int tintColor = resources.getColor(R.color.radio_button_medal_tint);
    private int checkedTextColor = resources.getColor(R.color.font_orange);
    private int normalTextColor = resources.getColor(R.color.font_dark_gray);
    private int strokeWidth = (int) getResources().getDimension(R.dimen.radio_button_stroke_border);
    /**
     * Boxed Float, unboxed when passed to the CornerRadiusCalculator constructor.
     */
    private Float cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);
    private CornerRadiusCalculator cornerCalculator;


    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        // Built after loadAttributes so the radius arrays use the attribute value rather than the
        // field's default.
        cornerCalculator = new CornerRadiusCalculator(cornerRadius);
    }

    /**
     * 加载样式资源文件.
     * @param attrs AttributeSet
     */
    private void loadAttributes(AttributeSet attrs) {
        // Attributes are resolved through the theme with no default style attribute or resource,
        // so only XML attributes and theme values apply.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SegmentedGroup, 0, 0);
        try {
            strokeWidth = (int) a.getDimension(R.styleable.SegmentedGroup_sc_border_width, getResources().getDimension(R.dimen.radio_button_stroke_border));
            cornerRadius = a.getDimension(R.styleable.SegmentedGroup_sc_corner_radius, getResources().getDimension(R.dimen.radio_button_conner_radius));
            tintColor = a.getColor(R.styleable.SegmentedGroup_sc_tint_color, getResources().getColor(R.color.radio_button_medal_tint));
            // Checked and normal text colors read the same sc_tint_color attribute as tintColor,
            // so when that attribute is set all three colors equal it; only when it is absent do
            // the three resource defaults differ.
            checkedTextColor = a.getColor(R.styleable.SegmentedGroup_sc_tint_color, getResources().getColor(R.color.font_orange));
            normalTextColor = a.getColor(R.styleable.SegmentedGroup_sc_tint_color, getResources().getColor(R.color.font_dark_gray));
        } finally {
            // TypedArray instances are pooled, so recycle runs in finally even if a read throws.
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so styling happens here rather than in the
        // constructor.
        refreshChildren();
    }

    /**
     * Only stores the color; existing backgrounds keep the old stroke until refreshChildren runs
     * again.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    /**
     * Can be called again after children change; each call rebuilds every child's background and
     * layout params.
     */
    public void refreshChildren() {
        int childCount = super.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            styleChild(child);
            // The last child keeps its params untouched, so the negative margin appears only
            // between segments.
            if (i == childCount - 1) {
                break;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Only width, height and weight carry over; any gravity or margins on the old params
            // are dropped.
            LayoutParams newParams = new LayoutParams(params.width, params.height, params.weight);
            if (getOrientation() == HORIZONTAL) {
                // A negative margin equal to the stroke, e.g. -2 px for a 2 px border, slides the
                // next child over this one's border so the two strokes draw as one.
                newParams.setMargins(0, 0, -strokeWidth, 0);
            } else {
                newParams.setMargins(0, 0, 0, -strokeWidth);
            }
            child.setLayoutParams(newParams);
        }
    }

    /**
     * The NewApi warning is suppressed because setBackground is reached only on JELLY_BEAN or
     * later.
     */
    @SuppressLint("NewApi")
    private void styleChild(View child) {
        // Both resources must be GradientDrawable shapes, since the casts below assume it.
        int checkedResId = cornerCalculator.getCheckedDrawableRes();
        int uncheckedResId = cornerCalculator.getUncheckedDrawableRes();

        // ColorStateList takes the first state set that matches, so pressed wins over checked; the
        // pressed color is a fixed gray, not a field.
        ColorStateList colorList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked}
                },
                new int[]{
                        0xff888888,//按下颜色: GRAY
                        normalTextColor, //字体默认颜色: 深灰色
                        checkedTextColor //选择后的颜色
                }
        );
        ((Button) child).setTextColor(colorList);

        // mutate gives each child its own drawable state, so the stroke and radii set next don't
        // spill onto other children loaded from the same resource.
        Drawable checkedDrawable = resources.getDrawable(checkedResId).mutate();
        Drawable uncheckedDrawable = resources.getDrawable(uncheckedResId).mutate();

        ((GradientDrawable) checkedDrawable).setStroke(strokeWidth, tintColor);
        ((GradientDrawable) uncheckedDrawable).setStroke(strokeWidth, tintColor);

        ((GradientDrawable) checkedDrawable).setCornerRadii(cornerCalculator.getCornerRadii(child));
        ((GradientDrawable) uncheckedDrawable).setCornerRadii(cornerCalculator.getCornerRadii(child));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Unchecked is added first; StateListDrawable also matches the first fitting entry, and
        // each entry here excludes the other's state.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            child.setBackground(stateListDrawable);
        } else {
            child.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * Chooses corner radii by a child's place in the group: outer corners get the full radius,
     * inner corners smallRadius.
     */
    private class CornerRadiusCalculator {

        private int checkedDrawableRes = R.drawable.radio_checked;
        private int uncheckedDrawableRes = R.drawable.radio_unchecked;

        private float radius;
        /**
         * 0.1 dp converted to pixels, a near-square corner used for inner edges.
         */
        private final float smallRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1F, getResources().getDisplayMetrics());

        /**
         * GradientDrawable radii come as x,y pairs in the order top-left, top-right, bottom-right,
         * bottom-left; e.g. horizontalFirstRadii rounds only the two left corners.
         */
        private final float[] horizontalFirstRadii;
        private final float[] horizontalLastRadii;
        private final float[] middleRadii;
        private final float[] singleRadii;
        private final float[] verticalFirstRadii;
        private final float[] verticalLastRadii;

        private float[] currentRadii;

        /**
         * Cache key for updateRadii; -1 makes the first call always compute.
         */
        private int lastChildCount = -1;
        private int lastIndex = -1;

        public CornerRadiusCalculator(float radius) {
            this.radius = radius;

            this.horizontalFirstRadii = new float[]{
                    this.radius, this.radius,
                    smallRadius, smallRadius,
                    smallRadius, smallRadius,
                    this.radius, this.radius
            };
            this.horizontalLastRadii = new float[]{
                    smallRadius, smallRadius,
                    this.radius, this.radius,
                    this.radius, this.radius,
                    smallRadius, smallRadius
            };
            this.middleRadii = new float[]{
                    smallRadius, smallRadius,
                    smallRadius, smallRadius,
                    smallRadius, smallRadius,
                    smallRadius, smallRadius
            };
            this.singleRadii = new float[]{
                    this.radius, this.radius,
                    this.radius, this.radius,
                    this.radius, this.radius,
                    this.radius, this.radius
            };
            this.verticalFirstRadii = new float[]{
                    this.radius, this.radius,
                    this.radius, this.radius,
                    smallRadius, smallRadius,
                    smallRadius, smallRadius
            };
            this.verticalLastRadii = new float[]{
                    smallRadius, smallRadius,
                    smallRadius, smallRadius,
                    this.radius, this.radius,
                    this.radius, this.radius
            };
        }

        private int getChildCount() {
            return SegmentedGroup.this.getChildCount();
        }

        private int indexOfChild(View child) {
            return SegmentedGroup.this.indexOfChild(child);
        }

        /**
         * Recomputes only when the count or index differs from the previous call; orientation is
         * read inside but is not part of the key.
         */
        private void updateRadii(int childCount, int index) {
            if ((this.lastChildCount != childCount) || (this.lastIndex != index)) {
                this.lastChildCount = childCount;
                this.lastIndex = index;
                // A single child is both first and last, so all four corners are rounded.
                if (this.lastChildCount == 1) {
                    this.currentRadii = this.singleRadii;
                } else {
                    if (this.lastIndex == 0) {
                        this.currentRadii = (getOrientation() == HORIZONTAL)
                                ? this.horizontalFirstRadii : this.verticalFirstRadii;
                    } else {
                        // Example: with 3 children, index 2 gets the last-segment radii and index
                        // 1 gets middleRadii.
                        if (this.lastIndex == (this.lastChildCount - 1)) {
                            this.currentRadii = (getOrientation() == HORIZONTAL)
                                    ? this.horizontalLastRadii : this.verticalLastRadii;
                        } else {
                            this.currentRadii = this.middleRadii;
                        }
                    }
                }
            }
        }

        public int getCheckedDrawableRes() {
            return checkedDrawableRes;
        }

        public int getUncheckedDrawableRes() {
            return uncheckedDrawableRes;
        }

        /**
         * indexOfChild gives -1 for a view not in the group, which falls through to middleRadii
         * when the group has more than one child.
         */
        public float[] getCornerRadii(View child) {
            int count = getChildCount();
            int index = indexOfChild(child);
            updateRadii(count, index);
            return this.currentRadii;
        }
    }

}
