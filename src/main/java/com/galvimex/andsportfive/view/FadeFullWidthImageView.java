/*
 * Stretches an image to the full measured width and sets the height from a width/height ratio. The
 * ratio comes from the XML attribute or, failing that, from the drawable's own size. A newly set
 * drawable fades in over 250 ms while the view is attached.
 */
package com.galvimex.andsportfive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.galvimex.andsportfive.R;

/**
 * Image view that takes the full width and derives its height from the ratio set in XML
 * ({@code fullWidthRatio}) or else from the drawable; each new drawable fades in.
 */
public class FadeFullWidthImageView extends AppCompatImageView {

    private static final long FADE_MILLIS = 250;

    /**
     * -1 means no ratio was set; onMeasure ignores any value of zero or below.
     */
    private float mRatio = -1;

    /**
     * This constructor reads no attributes, so the ratio stays -1 and only the drawable's size can
     * give one.
     */
    public FadeFullWidthImageView(Context context) {
        super(context);
    }

    public FadeFullWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadeFullWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FullWidthImageView);
        mRatio = a.getFloat(R.styleable.FullWidthImageView_fullWidthRatio, -1);
        a.recycle();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The comparison must come before super, because getDrawable returns the new drawable
        // afterwards. Null or the same drawable gives no fade.
        final boolean changed = drawable != null && drawable != getDrawable();
        super.setImageDrawable(drawable);
        // Drawables set before the view is attached show at once without a fade.
        if (changed && isAttachedToWindow()) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_MILLIS);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio = mRatio;
        final Drawable d = getDrawable();
        if (ratio <= 0 && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // A 1600x900 drawable gives a ratio of about 1.778; with a width of 1080 the height is
            // 607.
            ratio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
        }
        if (ratio > 0) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width / ratio));
        } else {
            // With no usable ratio, for example an empty view or a drawable without intrinsic
            // size, the normal measurement applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
