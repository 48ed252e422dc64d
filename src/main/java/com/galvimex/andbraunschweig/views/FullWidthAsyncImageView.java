/*
 * Sizes an async image view to the full width its parent offers and sets the height to that width
 * divided by a ratio. A ratio given in XML stays fixed. Otherwise the ratio is reset when a new
 * URL is set, and the next drawable's intrinsic size recomputes it, which onMeasure then uses.
 */
package com.galvimex.andbraunschweig.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.galvimex.andsportfive.R;
import com.galvimex.asyncimageview.AsyncImageView;

/**
 * Fills the available width and derives its height from the image's aspect ratio,
 * or from a ratio given in XML.
 */
public class FullWidthAsyncImageView extends AsyncImageView {

    /**
     * -1 means no ratio is known, and onMeasure then leaves both measure specs to the parent
     * class.
     */
    public float ratio = -1;
    public boolean mRatioSetInXML = false;

    public FullWidthAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public FullWidthAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * This constructor skips init, so a view built in code starts with no XML ratio and takes its
     * ratio from each new drawable.
     */
    public FullWidthAsyncImageView(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FullWidthImageView);
            ratio = typedArray.getFloat(R.styleable.FullWidthImageView_fullWidthRatio, -1);
            if(ratio != -1) mRatioSetInXML = true;
            typedArray.recycle();
        }
    }

    @Override
    public boolean setUrl(String url) {
        // A ratio from XML is never reset; otherwise a first or changed URL clears the ratio so
        // the next drawable recomputes it.
        if((url != null) && !mRatioSetInXML) {
            boolean load = ((getDrawable() == null) || TextUtils.isEmpty(getUrl()));
            if(load || !url.equals(getUrl()))
                ratio = -1;
        }

        return super.setUrl(url, ratio);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if(ratio == -1) {
            if (drawable != null) {
                // Width over height, e.g. an 800 by 600 drawable gives a ratio of 1.333.
                ratio = ((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(ratio != -1) {
            int parentSize = MeasureSpec.getSize(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
            // E.g. a parent width of 1080 px with ratio 1.333 gives an exact height of 810 px.
            int height = (int) (parentSize/ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
