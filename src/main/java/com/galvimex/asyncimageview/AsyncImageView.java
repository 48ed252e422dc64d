package com.galvimex.asyncimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Image view that loads its image from a URL with Picasso. The {@code defaultSrc} drawable (from
 * {@link R.styleable#AsyncImageView}) shows while loading and when there is no URL.
 */
public class AsyncImageView extends AppCompatImageView {

    private String mUrl;
    private Drawable mDefaultDrawable;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView, defStyle, 0);
            mDefaultDrawable = a.getDrawable(R.styleable.AsyncImageView_defaultSrc);
            final String url = a.getString(R.styleable.AsyncImageView_url);
            a.recycle();
            if (url != null) {
                setUrl(url);
            }
        }
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Loads the image at the URL; returns whether a load started.
     */
    public boolean setUrl(String url) {
        return setUrl(url, -1);
    }

    /**
     * Loads the image at the URL unless it is already shown; returns whether a load started. A
     * positive ratio (width / height) means the view's size is fixed, so the image is fitted and
     * centre-cropped into it. An empty URL shows the default drawable.
     */
    public boolean setUrl(String url, float ratio) {
        if (TextUtils.isEmpty(url)) {
            mUrl = null;
            Picasso.with(getContext()).cancelRequest(this);
            setImageDrawable(mDefaultDrawable);
            return false;
        }
        if (url.equals(mUrl) && getDrawable() != null) {
            return false;
        }
        mUrl = url;
        RequestCreator request = Picasso.with(getContext()).load(url);
        if (mDefaultDrawable != null) {
            request = request.placeholder(mDefaultDrawable).error(mDefaultDrawable);
        }
        if (ratio > 0) {
            request = request.fit().centerCrop();
        }
        request.into(this);
        return true;
    }
}
