package com.galvimex.andbraunschweig.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a confirmed single tap, so a double tap (zoom) is not taken for one.
 * The context may be null.
 */
public class SwipeAndTapListener implements View.OnTouchListener {

    private final GestureDetector mGestureDetector;

    public SwipeAndTapListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                singleTap();
                return true;
            }
        });
    }

    public void singleTap() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
