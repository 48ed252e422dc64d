/*
 * Goes through the pictures screen as a user would: it opens album 302, taps the second photo,
 * taps share in the photo pager, confirms the share dialog, and then reads the chooser intent that
 * was started. Each step waits for a fragment tag because fragments are added asynchronously. The
 * photo pager and the share dialog live in the album fragment's child fragment manager, not the
 * activity's.
 */
package com.galvimex.andsportfive.share;

import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.phone.PicturesActivity;
import com.galvimex.sportfive.model.gallery.Gallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo pager's share button: the share dialog's choice sends the photo with the store link. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    @Test
    public void photoShareSendsTitlePhotoAndStoreLink() {
        final FragmentActivity pictures = Robolectric.buildActivity(PicturesActivity.class,
                PicturesActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        final RecyclerView albums = pictures.findViewById(R.id.rv_list);
        // Waits until all three albums are attached as children, so the loop can find album 302 by
        // its row tag.
        waitFor(() -> albums.getChildCount() == 3, 10000);
        for (int i = 0; i < albums.getChildCount(); i++) {
            final View row = albums.getChildAt(i);
            if (((Gallery) row.getTag()).getId() == 302) {
                row.performClick();
            }
        }
        waitFor(() -> pictures.getSupportFragmentManager().findFragmentByTag("AlbumDetailsFragment") != null, 5000);
        final Fragment details = pictures.getSupportFragmentManager().findFragmentByTag("AlbumDetailsFragment");
        final RecyclerView grid = details.requireView().findViewById(R.id.rv_list);
        // At least two cells must be attached because the second one, index 1, is clicked.
        waitFor(() -> grid.getChildCount() > 1, 10000);
        grid.getChildAt(1).performClick();
        waitFor(() -> details.getChildFragmentManager().findFragmentByTag("PhotoPagerFragment") != null, 5000);
        final Fragment pager = details.getChildFragmentManager().findFragmentByTag("PhotoPagerFragment");

        pager.requireView().findViewById(R.id.ib_share).performClick();
        waitFor(() -> details.getChildFragmentManager().findFragmentByTag("ShareDialogFragment") != null, 5000);
        // The positive button confirms the dialog's current choice, which starts the share.
        final DialogFragment share = (DialogFragment) details.getChildFragmentManager().findFragmentByTag("ShareDialogFragment");
        ((AlertDialog) share.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(pictures).peekNextStartedActivity() != null, 5000);

        final Intent chooser = shadowOf(pictures).getNextStartedActivity();
        // The send intent is wrapped in a chooser and reached through EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The first line is the app name followed by the album title.
        assertTrue(text, text.startsWith(pictures.getString(R.string.app_name) + ": Eintracht - St. Pauli\n"));
        // The second photo of album 302 is served as album302-2.png, and its URL ends a line of
        // its own.
        assertTrue(text, text.contains("/img/album302-2.png\n"));
        // The last line is the store link built from the app's package name.
        assertTrue(text, text.endsWith("\nhttps://play.google.com/store/apps/details?id=" + pictures.getPackageName()));
    }
}
