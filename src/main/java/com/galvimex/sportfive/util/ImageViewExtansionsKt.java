package com.galvimex.sportfive.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.galvimex.asyncimageview.AsyncImageView;
import com.squareup.picasso.Picasso;

/**
 * Image view helpers (the Kotlin file ImageViewExtansions.kt's static facade).
 */
public final class ImageViewExtansionsKt {

    private ImageViewExtansionsKt() {
    }

    /**
     * Loads a social account's avatar; an empty URL clears the view. An AsyncImageView loads
     * through {@link AsyncImageView#setUrl}, so its URL stays current.
     */
    public static void loadTwitterLogo(ImageView imageView, String url) {
        if (imageView instanceof AsyncImageView) {
            ((AsyncImageView) imageView).setUrl(url);
            return;
        }
        Picasso.with(imageView.getContext())
                .load(TextUtils.isEmpty(url) ? null : url)
                .fit()
                .centerInside()
                .into(imageView);
    }
}
