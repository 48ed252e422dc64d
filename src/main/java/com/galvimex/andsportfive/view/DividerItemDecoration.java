package com.galvimex.andsportfive.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item spacing for lists and grids; with a colour, the space below each row is painted as a
 * divider.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;
    private final Paint mPaint;

    /**
     * Spacing in px around each item.
     */
    public DividerItemDecoration(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mPaint = null;
    }

    /**
     * A divider of {@code size} px in {@code color} below each item, plus the given spacing in px.
     */
    public DividerItemDecoration(int size, int left, int top, int right, @ColorInt int color) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = size;
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mLeft, mTop, mRight, mBottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final float bottom = child.getBottom() + child.getTranslationY();
            c.drawRect(child.getLeft(), bottom, child.getRight(), bottom + mBottom, mPaint);
        }
    }
}
