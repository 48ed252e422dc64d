/*
 * Keeps a checked flag and reports it to the drawable state system as state_checked. setChecked
 * refreshes the drawable state only when the flag actually changes, and toggle goes through
 * setChecked, so both paths redraw the same way.
 */
package com.galvimex.andsportfive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Row layout (a LinearLayout) with a checked state, so backgrounds and children can use
 * {@code state_checked} selectors.
 */
public class SlidingMenuItemView extends LinearLayout implements Checkable {

    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};

    private boolean mChecked;

    public SlidingMenuItemView(Context context) {
        super(context);
    }

    public SlidingMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // Skips the refresh when the value is unchanged, so repeated calls with the same value
        // cause no redraw.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks the parent for one extra slot so that merging STATE_CHECKED has room in the
        // returned array; without the +1 the merge would have no free slot to write into.
        final int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, STATE_CHECKED);
        }
        return state;
    }
}
