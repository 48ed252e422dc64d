/*
 * Base of full-screen dialogs. The subclass supplies the layout, and may override the background
 * colour, which is black by default. The no-title style is set in onCreate before the dialog is
 * built. In onStart the window is stretched to the full screen and coloured.
 */
package com.galvimex.andsportfive.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.galvimex.andsportfive.R;

/**
 * Dialog that fills the screen with {@link #getLayoutId()} over {@link #getColorBackgroundRes()}.
 */
public abstract class FullScreenDialogFragment extends DialogFragment {

    protected abstract int getLayoutId();

    /**
     * Colour resource of the window background.
     */
    protected int getColorBackgroundRes() {
        return android.R.color.black;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created; setStyle has no effect once the dialog exists.
        setStyle(STYLE_NO_TITLE, R.style.FrameworkFullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is shown as an ordinary embedded fragment, and
        // then no window is sized.
        final Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            // Done in onStart because the dialog window exists by then; the style alone does not
            // force full width and height.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // requireContext is safe here because the fragment is attached by onStart.
            window.setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(requireContext(), getColorBackgroundRes())));
        }
    }
}
