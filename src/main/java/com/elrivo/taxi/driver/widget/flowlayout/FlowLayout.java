/*
 * ViewGroup that lays out visible children in rows. Each child goes to the right of the one before
 * until its width plus margins would pass the available width. A new row then starts below the
 * tallest child of the previous row. onMeasure and onLayout apply the same wrapping rule, so both
 * passes must see the same width. The layout-params overrides give every child MarginLayoutParams,
 * which both passes cast to.
 */
package com.elrivo.taxi.driver.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when the next one does not fit.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width means no limit, so all children stay on one row; otherwise the
        // limit is the given width less horizontal padding.
        int avail = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the parent's specs with its margins, and no width is
            // counted as used yet.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row always takes its first child, even one wider than the limit; e.g. limit 300
            // with children 120, 120, 120 puts two on row one (240), and the third starts row two
            // since 360 > 300.
            if (lineWidth > 0 && lineWidth + cw > avail) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
        // Closes the last row: the width is the widest row and the height is the sum of row
        // heights, each plus padding, then reconciled with the parent's specs by resolveSize.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The limit comes from the final bounds here rather than from the measure spec, so rows
        // can wrap differently if the two disagree.
        int avail = r - l - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lineWidth > 0 && lineWidth + cw > avail) {
                top += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Left edge is the padding, plus the widths already used in this row, plus the child's
            // own left margin; the top is the row top plus the top margin.
            int left = getPaddingLeft() + lineWidth + lp.leftMargin;
            child.layout(left, top + lp.topMargin, left + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
            lineWidth += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Keeps existing margins when the given params already have them; other params get zero
        // margins.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting any other params makes the framework convert them through
        // generateLayoutParams, so the casts in both passes hold.
        return p instanceof MarginLayoutParams;
    }
}
