/*
 * Both load methods share one request builder: a URL is loaded into the view, with an optional
 * placeholder and fade, and then scaled by fitCenter or centerCrop.
 */
package com.galvimex.andsportfive.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Glide loads into image views. A placeholder of 0 means none; {@code crossFade} fades the image
 * in over the placeholder.
 */
public final class GlideUtils {

    private GlideUtils() {
    }

    public static void loadFitCenter(ImageView view, String url, int placeholder, boolean crossFade) {
        request(view, url, placeholder, crossFade).fitCenter().into(view);
    }

    public static void loadCenterCrop(ImageView view, String url, int placeholder, boolean crossFade) {
        request(view, url, placeholder, crossFade).centerCrop().into(view);
    }

    private static RequestBuilder<Drawable> request(ImageView view, String url, int placeholder, boolean crossFade) {
        // Glide.with(view) ties the request to the lifecycle of the view's host.
        RequestBuilder<Drawable> builder = Glide.with(view).load(url);
        if (placeholder != 0) {
            // The placeholder is also the error image, so a failed load leaves it on screen.
            builder = builder.placeholder(placeholder).error(placeholder);
        }
        if (crossFade) {
            // Without crossFade, no transition is set and Glide's default applies.
            builder = builder.transition(DrawableTransitionOptions.withCrossFade());
        }
        return builder;
    }
}
