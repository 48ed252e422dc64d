/*
 * Drives the image through one Matrix set as the image matrix. fitImage rebuilds it from scratch
 * as the fit scale times mZoom, centred, whenever the drawable or the size changes. Gestures edit
 * it step by step instead: zoomTo scales around a focus point and drags translate it, and each
 * edit is followed by keepInBounds. Touches reach handleTouch through an internal listener
 * installed in the constructor, which then passes the event on to the caller's listener and
 * consumes it. mZoom tracks the zoom relative to the fit, so pinch and double-tap can turn a
 * target zoom into a relative scale step.
 */
package com.galvimex.andsportfive.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view with pinch zoom, drag and double-tap zoom between the min and max zoom. Zoom 1 fits
 * the image into the view. A listener set with {@link #setOnTouchListener} still gets every event,
 * after the view's own handling.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Shared by fitImage, zoomTo and keepInBounds; mValues is scratch space for reading the matrix
     * back.
     */
    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final PointF mLast = new PointF();
    /**
     * Zoom relative to the fit scale; zoomTo divides the target by it to get the scale step.
     */
    private float mZoom = 1f;
    private float mMinZoom = 1f;
    private float mMaxZoom = 3f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnTouchListener mUserTouchListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is per event, so multiplying keeps a running zoom; e.g.
                // zoom 1.5 and factor 1.2 ask for 1.8, which zoomTo then clamps.
                zoomTo(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // An exact match with the min zoom goes to the max; any other zoom, even one in
                // between, goes back to the min.
                zoomTo(mZoom == mMinZoom ? mMaxZoom : mMinZoom, e.getX(), e.getY());
                return true;
            }
        });
        // Calls super because this class overrides setOnTouchListener to store the caller's
        // listener instead of replacing this one.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event);
                if (mUserTouchListener != null) {
                    mUserTouchListener.onTouch(v, event);
                }
                // Always consumes the event, whatever the caller's listener returns, so the view
                // keeps getting the MOVE and UP events of the gesture.
                return true;
            }
        });
        // Usually returns early here because the view has no size yet; onSizeChanged runs it again
        // once it does.
        fitImage();
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mUserTouchListener = listener;
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    /**
     * Sets the zoom (1 = fit) and centres the image. It is not limited by the min and max zoom.
     */
    public void setZoom(float zoom) {
        mZoom = zoom;
        fitImage();
    }

    public void setMinZoom(float minZoom) {
        mMinZoom = minZoom;
        // Raising the min above the current zoom snaps to it; setZoom also recentres and drops any
        // pan.
        if (mZoom < minZoom) {
            setZoom(minZoom);
        }
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
        if (mZoom > maxZoom) {
            setZoom(maxZoom);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void handleTouch(MotionEvent event) {
        // Both detectors see every event first; the scale detector's in-progress flag then decides
        // below whether a move pans.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch running; mLast is still updated
                // afterwards so the next pan step does not jump.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    keepInBounds();
                }
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                final int index = event.getActionIndex() == 0 ? 1 : 0;
                mLast.set(event.getX(index), event.getY(index));
                break;
            default:
                break;
        }
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        // Clamps before computing the step; e.g. zoom 2, max 3 and a request of 4 give target 3
        // and factor 1.5.
        final float target = Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
        // Without a drawable only the number is kept; fitImage applies it once an image arrives.
        if (getDrawable() == null) {
            mZoom = target;
            return;
        }
        final float factor = target / mZoom;
        mZoom = target;
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
    }

    /**
     * Scales the image to fit times the zoom and centres it. Waits for a drawable and a size.
     */
    private void fitImage() {
        final Drawable d = getDrawable();
        // Runs from the super constructor too, before the fields exist.
        if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // E.g. a 200x100 image in a 400x400 view: fit scale min(2, 4) = 2; at zoom 1.5 the scale
        // is 3, the image is 600x300, and it is translated by (-100, 50) to centre it.
        final float scale = getFitScale(d) * mZoom;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(mMatrix);
    }

    private float getFitScale(Drawable d) {
        return Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
    }

    /**
     * Centres an image smaller than the view; otherwise keeps the view covered.
     */
    private void keepInBounds() {
        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mMatrix.getValues(mValues);
        // Reads only the x scale, since zoomTo and fitImage always scale both axes equally.
        final float scale = mValues[Matrix.MSCALE_X];
        final float dx = offset(mValues[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * scale);
        final float dy = offset(mValues[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * scale);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    private static float offset(float trans, float viewSize, float contentSize) {
        // Content that fits is moved to the centre; larger content has its translation clamped to
        // [viewSize - contentSize, 0] so no gap shows at either edge. E.g. view 400, content 600:
        // a translation of 30 is clamped to 0 (shift -30), and -250 is clamped to -200 (shift 50).
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2 - trans;
        }
        return Math.max(viewSize - contentSize, Math.min(0, trans)) - trans;
    }
}
