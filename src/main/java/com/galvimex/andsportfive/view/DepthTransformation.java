package com.galvimex.andsportfive.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer: the leaving page fades and shrinks behind the one sliding in.
 */
public class DepthTransformation implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            // Cancels the default slide so the page stays in place while it shrinks.
            page.setTranslationX(page.getWidth() * -position);
            final float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
