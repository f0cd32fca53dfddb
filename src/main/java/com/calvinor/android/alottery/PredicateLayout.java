/*
 * Lays out child views in rows from left to right and starts a new row when the next child would
 * pass the width. onMeasure measures each child, records one row height in lineHeight and sizes
 * the layout. onLayout then places the children with the same wrapping test and steps down by
 * lineHeight, so it depends on a measure pass having run first. Every child must carry
 * PredicateLayoutParams, because both passes cast to it.
 */
package com.calvinor.android.alottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Title PredicateLayout
 * Description 自定义图标布局类
 */
public class PredicateLayout extends ViewGroup {

    private int lineHeight;

    /**
     * horizontalMargin is added after each child in its row; verticalMargin counts toward the row
     * height.
     */
    public static final class PredicateLayoutParams extends ViewGroup.LayoutParams {

        public final int horizontalMargin;
        public final int verticalMargin;

        public PredicateLayoutParams(int h, int v) {
            super(0, 0);
            horizontalMargin = h;
            verticalMargin = v;
        }
    }

    public PredicateLayout(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public PredicateLayout(Context context) {
        super(context);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        // Children added without params get a 1-pixel gap in each direction.
        return new PredicateLayoutParams(1, 1);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutparams)
    {
        return layoutparams instanceof PredicateLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                - getPaddingRight();
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                - getPaddingBottom();
        int childCount = getChildCount();
        int currentRowWidth = getPaddingLeft();
        int currentRowHeight = 0;
        // usedWidth sums the heights of finished rows, starting from the top padding.
        int usedWidth = getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            PredicateLayoutParams lp = (PredicateLayoutParams) child.getLayoutParams();
            int heightSpec;
            // Children may take up to maxHeight only when this layout is AT_MOST; under EXACTLY or
            // UNSPECIFIED their height is unbounded.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), heightSpec);

            int width = child.getMeasuredWidth();
            int widthWithExtra = width + lp.horizontalMargin;
            // currentRowHeight is never reset on a new row, so it ends as the tallest child plus
            // its vertical margin, and every row gets that height.
            currentRowHeight = Math.max(currentRowHeight, child.getMeasuredHeight() + lp.verticalMargin);

            // With maxWidth 100, no padding and children 30 wide with margin 1, the running width
            // goes 31, 62, 93; the fourth child gives 93 + 30 > 100 and starts a new row at 31.
            // The margin is left out of the fit test.
            if (currentRowWidth + width > maxWidth) {
                usedWidth += currentRowHeight;
                currentRowWidth = getPaddingLeft();
                currentRowWidth += widthWithExtra;
            } else {
                currentRowWidth += widthWithExtra;
            }
        }
        lineHeight = currentRowHeight;
        int width = maxWidth;
        int height = 0;
        // UNSPECIFIED takes the height of all rows, AT_MOST takes that height capped at maxHeight,
        // and EXACTLY takes maxHeight; the width is always maxWidth.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = usedWidth + currentRowHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                && (usedWidth + currentRowHeight < maxHeight)) {
            height = usedWidth + currentRowHeight;
        } else {
            height = maxHeight;
        }

        setMeasuredDimension(width, height);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int width = r - l;
        int currentWidth = getPaddingLeft();
        int currentHeight = getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            PredicateLayoutParams layoutParams = (PredicateLayoutParams) child.getLayoutParams();
            // Each wrap goes back to the left padding and moves down one lineHeight.
            if (currentWidth + childWidth > width) {
                currentWidth = getPaddingLeft();
                currentHeight += lineHeight;
            }
            child.layout(currentWidth, currentHeight, currentWidth + childWidth, currentHeight + childHeight);
            currentWidth += childWidth + layoutParams.horizontalMargin;
        }
    }

}
