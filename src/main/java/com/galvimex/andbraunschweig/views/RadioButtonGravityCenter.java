/*
 * Draws a radio button whose button drawable is placed in the horizontal middle rather than at its
 * usual start position. The constructor keeps the android:button drawable aside and gives the
 * platform a transparent button. onDraw then paints the kept drawable itself, in the view's
 * current drawable state, with its vertical position taken from the view's gravity.
 */
package com.galvimex.andbraunschweig.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.galvimex.andbraunschweig.R;

public class RadioButtonGravityCenter extends AppCompatRadioButton {

    Drawable buttonDrawable;

    public RadioButtonGravityCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonGravityCenter, 0, 0);
        buttonDrawable = a.getDrawable(R.styleable.RadioButtonGravityCenter_android_button);
        a.recycle();
        // Without this, the platform would also draw the button at its usual start position.
        setButtonDrawable(android.R.color.transparent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (buttonDrawable != null) {
            buttonDrawable.setState(getDrawableState());
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int height = buttonDrawable.getIntrinsicHeight();

            int y = 0;

            // Top and any other gravity keep y at 0; e.g. a 100 px tall view with a 40 px drawable
            // centered vertically gives y = 30.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - height) / 2;
                    break;
            }

            // Button drawable is centered horizontally
            int buttonWidth = buttonDrawable.getIntrinsicWidth();
            int buttonLeft = (getWidth() - buttonWidth) / 2;
            buttonDrawable.setBounds(buttonLeft, y, buttonLeft + buttonWidth, y + height);
            buttonDrawable.draw(canvas);
        }
    }

    /**
     * Replaces the drawn button; invalidate makes onDraw paint the new one.
     */
    public void updateDrawable(Drawable drawable) {
        buttonDrawable = drawable;
        invalidate();
    }
}
