/*
 * Shows a share text in a confirmation dialog and, on the positive button, hands it to the system
 * share chooser. The ShareData travels in the fragment's arguments. onCreateDialog reads it back,
 * builds the text once with buildText and uses that text both as the dialog message and as the
 * sent text. buildText joins the non-empty parts with newlines.
 */
package com.galvimex.andsportfive.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galvimex.andsportfive.R;

/**
 * Asks whether to share a {@link ShareData} and sends its text (title, body, photo URLs for
 * {@link TypeSharing#PHOTO}, store link) through the system share chooser.
 */
public class ShareDialogFragment extends DialogFragment {

    private static final String ARG_DATA = "share_data";
    private static final String MARKET_URL = "https://play.google.com/store/apps/details?id=";

    public static ShareDialogFragment newInstance(ShareData data) {
        final ShareDialogFragment fragment = new ShareDialogFragment();
        final Bundle args = new Bundle();
        // The data is kept in the arguments, not a field, because onCreateDialog reads it from
        // there and the framework restores arguments when the fragment is recreated.
        args.putSerializable(ARG_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ShareData data = (ShareData) requireArguments().getSerializable(ARG_DATA);
        // The text is built once, so the preview in the dialog matches exactly what is sent.
        final String text = buildText(requireContext(), data);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.framework_share_action)
                .setMessage(text)
                .setPositiveButton(R.string.framework_share_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent send = new Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_SUBJECT, data.title)
                                .putExtra(Intent.EXTRA_TEXT, text);
                        // The chooser is started only from the positive button; the negative
                        // button has no listener and just dismisses.
                        startActivity(Intent.createChooser(send, getString(R.string.framework_share_action)));
                    }
                })
                .setNegativeButton(R.string.framework_share_cancel, null)
                .create();
    }

    /**
     * One line each for the title, the body, every photo URL and the store link.
     */
    static String buildText(Context context, ShareData data) {
        final StringBuilder text = new StringBuilder();
        appendLine(text, data.title);
        appendLine(text, data.body);
        // Image URLs are written only for PHOTO, so a TEXT share ignores any URLs set on the
        // builder.
        if (data.typeSharing == TypeSharing.PHOTO) {
            for (String url : data.imageUrls) {
                appendLine(text, url);
            }
        }
        if (data.linkMarket) {
            // The store link is the fixed market prefix followed by this app's package name.
            appendLine(text, MARKET_URL + context.getPackageName());
        }
        return text.toString();
    }

    private static void appendLine(StringBuilder text, String line) {
        // Null or empty parts are skipped, and a newline goes only before a part that follows
        // another. For example, title "A", body null and a store link L give "A\nL", with no
        // leading or trailing newline.
        if (!TextUtils.isEmpty(line)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
    }
}
