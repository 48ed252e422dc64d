/*
 * Drives the app end to end under Robolectric against a local content server. The server starts
 * first and is stopped in a finally block. run walks launcher, splash, home, one news detail and
 * the drawer targets, in that order. start builds each activity from its intent's component class
 * and sets it up fully. show numbers the screens with one shared counter, saves a screenshot and
 * prints up to twelve texts. Every activity after the splash is launched from an intent its
 * predecessor recorded, not from a real back stack.
 */
package com.galvimex.andbraunschweig;

import static com.galvimex.andbraunschweig.TestSupport.settle;
import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.adapter.HomeStreamAdapter;
import com.galvimex.andbraunschweig.phone.BaseBraunschweigDrawerActivity;
import com.galvimex.contentserver.ContentServer;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The README's start command (not a test: surefire runs it only when named): starts the content
 * server, launches the launcher activity as the phone would, follows the splash to Home, opens a
 * news row and every drawer item, and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * A counter shared by every show call; it is pre-incremented, so the first file is 01_splash.
     */
    private int mScreen;

    @Test
    public void start() throws Exception {
        // Started before run so the app's requests reach it; the finally block stops it even when
        // a wait fails.
        final ContentServer server = TestSupport.startServer();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Set before the launcher intent is resolved, so the first activity already sees it.
        TestSupport.locateInHannover(app);

        // The launch intent of the app's own package, which resolves the launcher activity the way
        // the phone does.
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final ActivityController<? extends Activity> splashController = start(launcher);
        final Activity splash = splashController.get();
        show(splash, "splash");
        // Polls for up to 10000 ms until the splash has recorded an activity start; Robolectric
        // records started intents instead of launching them.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        // The splash finishes itself; the system then stops it.
        splashController.pause().stop().destroy();
        // getNextStartedActivity consumes the recorded intent, unlike the peek above.
        final Activity home = launch(shadowOf(splash).getNextStartedActivity());
        final RecyclerView stream = home.findViewById(R.id.recycler_view);
        // Waits up to 10000 ms for an attached adapter with at least one row; settle(1500) follows
        // before the screenshot.
        waitFor(() -> stream.getAdapter() != null && stream.getAdapter().getItemCount() > 0, 10000);
        settle(1500);
        show(home, "home");

        // Only the first news row is opened, because break stops the loop; a stream with no news
        // rows produces no detail screen.
        for (int i = 0; i < stream.getAdapter().getItemCount(); i++) {
            if (stream.getAdapter().getItemViewType(i) == HomeStreamAdapter.TYPE_NEWS) {
                // Scrolls first because findViewHolderForAdapterPosition returns null for rows
                // that are not laid out.
                stream.scrollToPosition(i);
                settle(500);
                stream.findViewHolderForAdapterPosition(i).itemView.performClick();
                show(launch(shadowOf(home).getNextStartedActivity()), "news_detail");
                break;
            }
        }

        // Every drawer item is selected in menu order, through the activity's handler rather than
        // by taps.
        final Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            ((BaseBraunschweigDrawerActivity) home).onNavigationItemSelected(menu.getItem(i));
            // An item that starts no activity leaves null and is skipped. Consuming each intent
            // means the next item's check sees only its own start.
            final Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null) {
                // The screen is named after the menu item's id entry name, after the running
                // number.
                show(launch(next), app.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
            }
        }
    }

    private Activity launch(Intent intent) throws Exception {
        return start(intent).get();
    }

    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The intent must name a component; asSubclass throws ClassCastException if the class is
        // not an Activity.
        final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, postCreate, resume and visible.
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Each launch then calls settle(2000) before the controller is returned.
        settle(2000);
        return controller;
    }

    private void show(Activity activity, String name) throws Exception {
        // %02d pads to two digits so the files sort in order, e.g. 3 and "home" give 03_home.
        final String file = String.format("%02d_%s", ++mScreen, name);
        TestSupport.screenshot(activity, file);
        final List<String> texts = TestSupport.texts(activity.getWindow().getDecorView());
        // Prints at most the first twelve texts; Math.min keeps subList in range when a screen has
        // fewer.
        System.out.println("SCREEN " + file + " (" + activity.getClass().getSimpleName() + "): "
                + String.join(" | ", texts.subList(0, Math.min(12, texts.size()))));
    }
}
