/*
 * Robolectric test that launches SquadActivity, waits until the view switcher shows child 1 and a
 * PlayerListFragment has rows, then clicks the first row. It takes the front and back views from
 * the list's "PlayerCardFragment" child fragment and sends touch sequences to the front
 * TouchImageView. After each double tap it checks the zoom, and after each single tap it checks
 * which side is visible. doubleTap and tap build the sequences, and touch delivers each event.
 */
package com.galvimex.andsportfive.view;

import static com.galvimex.andbraunschweig.TestSupport.settle;
import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.fragment.PlayerListFragment;
import com.galvimex.andbraunschweig.phone.SquadActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The squad screen's player card: double tap zooms, a single tap flips it only when zoomed out. */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    @Test
    public void playerCardZoomsAndFlipsOnlyWhenZoomedOut() {
        final FragmentActivity squad = Robolectric.buildActivity(SquadActivity.class,
                SquadActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        final ViewSwitcher switcher = squad.findViewById(R.id.view_switcher);
        // The list is looked up again on every check because the fragment may not exist yet. The
        // && chain stops before requireView whenever playerList returns null, and playerList only
        // returns a fragment that already has a view.
        waitFor(() -> switcher.getDisplayedChild() == 1 && playerList(squad) != null
                && ((RecyclerView) playerList(squad).requireView()).getChildCount() > 0, 10000);
        final Fragment list = playerList(squad);
        ((RecyclerView) list.requireView()).getChildAt(0).performClick();
        waitFor(() -> list.getChildFragmentManager().findFragmentByTag("PlayerCardFragment") != null, 5000);
        final View card = list.getChildFragmentManager().findFragmentByTag("PlayerCardFragment").requireView();
        final TouchImageView front = card.findViewById(R.id.iv_front);
        final View back = card.findViewById(R.id.iv_back);
        // A delta of 0 demands exact float equality, so the zoom must be exactly 0.92f here and
        // again after the second double tap.
        assertEquals(0.92f, front.getCurrentZoom(), 0f);

        doubleTap(front);
        assertEquals(2f, front.getCurrentZoom(), 0f);
        tap(front);
        // The single tap is only confirmed after the double-tap time, so the test waits before
        // checking that no flip happened.
        settle(1000);
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.GONE, back.getVisibility());

        doubleTap(front);
        assertEquals(0.92f, front.getCurrentZoom(), 0f);
        tap(front);
        waitFor(() -> back.getVisibility() == View.VISIBLE && front.getVisibility() == View.GONE, 5000);
    }

    private static Fragment playerList(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayerListFragment && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    private static void doubleTap(View view) {
        final long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN);
        touch(view, t, t + 50, MotionEvent.ACTION_UP);
        // The second gesture starts 150 ms after the first and 100 ms after its release, and
        // carries its own downTime so it counts as a new gesture.
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP);
        settle(500);
    }

    /** A single tap; the tap is confirmed once the double-tap time has passed. */
    private static void tap(View view) {
        final long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN);
        touch(view, t, t + 50, MotionEvent.ACTION_UP);
    }

    /**
     * Every event uses the point (100, 100), so no movement shows between down and up. The event
     * is recycled after the synchronous dispatch and must not be used again.
     */
    private static void touch(View view, long downTime, long time, int action) {
        final MotionEvent event = MotionEvent.obtain(downTime, time, action, 100, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
