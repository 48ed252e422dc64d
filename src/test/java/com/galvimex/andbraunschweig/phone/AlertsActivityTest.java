/*
 * Drives the alerts settings screen against the test server rule. One test stores a registration
 * token and saved tags, toggles the switches, confirms, and checks both the stored tags and the
 * single registration the server recorded. Another makes the server fail and checks that the tags
 * stay unchanged. The last two check the opt-out button's intent and the stage switch, which
 * appears only when the application info carries the debuggable flag. Each test gets a new
 * activity from launch, so any state the screen reads at creation has to be set before that call.
 */
package com.galvimex.andbraunschweig.phone;

import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SwitchCompat;

import com.galvimex.andbraunschweig.NetcoApplication;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.andsportfive.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The alerts settings restore and register the push tags, open the ad opt-out page and
 * show the stage switch only in a debuggable build.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsActivityTest {

    /**
     * The Robolectric application, cast to NetcoApplication wherever the list of all tags is
     * needed.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Local server the screen talks to during each test; tests can switch it to failing loads and
     * poll how many requests it dropped.
     */
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    private AlertsActivity launch() {
        return Robolectric.buildActivity(AlertsActivity.class, AlertsActivity.getLaunchIntent(mApp)).setup().get();
    }

    @Test
    public void confirmSavesTagsAndRegistersThem() throws Exception {
        // Stored before launch so the registration sent on confirm carries this token, which the
        // test checks at the end.
        GCMPrefsHelper.setRegistrationId(mApp, "token-alerts");
        final List<String> allTags = ((NetcoApplication) mApp).getAllTags();
        // Saves news as the only enabled tag, so the screen opens with news on and match off.
        PreferenceUtils.saveAlertsTags(allTags, Collections.singletonList(NetcoApplication.TAG_NEWS));

        final AlertsActivity activity = launch();
        final SwitchCompat news = activity.findViewById(R.id.switch_news);
        final SwitchCompat match = activity.findViewById(R.id.switch_match);
        final ViewSwitcher switcher = activity.findViewById(R.id.view_switcher);
        assertTrue(news.isChecked());
        assertFalse(match.isChecked());
        // The switcher stays hidden until confirm is pressed.
        assertEquals(View.GONE, switcher.getVisibility());

        // After news is turned off and match on, the only saved tag is TAG_HIGHLIGHTS, so the
        // match switch stands for that tag.
        news.performClick();
        match.performClick();
        activity.findViewById(R.id.btn_confirm).performClick();
        // Tags are saved as soon as confirm is pressed, while the switcher still shows child 0; it
        // moves to child 1 only after the registration returns.
        assertEquals(Collections.singletonList(NetcoApplication.TAG_HIGHLIGHTS), PreferenceUtils.getAlertsTags(allTags));
        assertEquals(View.VISIBLE, switcher.getVisibility());
        assertEquals(0, switcher.getDisplayedChild());

        // Polls for up to ten seconds until the registration has answered and the switcher shows
        // its second child.
        waitFor(() -> switcher.getDisplayedChild() == 1, 10000);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        final List<Map<String, Object>> registrations = TestSupport.registrations();
        assertEquals(1, registrations.size());
        assertEquals("token-alerts", registrations.get(0).get("token"));
        assertEquals("de-DE", registrations.get(0).get("locale"));
        assertEquals(Collections.singletonList(NetcoApplication.TAG_HIGHLIGHTS), registrations.get(0).get("tags"));

        // The success view goes away three seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.GONE, switcher.getVisibility());
    }

    /** A failed registration hides the progress and says so; no success is shown. */
    @Test
    public void failedRegistrationKeepsTagsAndSaysItFailed() throws Exception {
        // Set before launch so requests to the server fail, including the registration sent on
        // confirm.
        mServer.failLoads();
        final AlertsActivity activity = launch();
        final ViewSwitcher switcher = activity.findViewById(R.id.view_switcher);
        activity.findViewById(R.id.switch_match).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();

        // Waiting for a dropped request first makes sure the registration was really attempted
        // before the test waits for the switcher to hide.
        waitFor(() -> mServer.dropped() > 0, 10000);
        waitFor(() -> switcher.getVisibility() == View.GONE, 10000);
        assertEquals(activity.getString(R.string.alerts_not_saved), ShadowToast.getTextOfLatestToast());
        // The saved tags remain news alone even though match was switched on, so a failed
        // registration does not store the new choice.
        assertEquals(Collections.singletonList(NetcoApplication.TAG_NEWS),
                PreferenceUtils.getAlertsTags(((NetcoApplication) mApp).getAllTags()));
    }

    @Test
    public void optOutOpensWebPageWithDeactivation() {
        final AlertsActivity activity = launch();
        activity.findViewById(R.id.button_deactivation).performClick();
        // Returns the intent the click started, or null if the click started nothing.
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivityWithUp.class.getName(), started.getComponent().getClassName());
        assertEquals(AlertsActivity.UNSUBSCRIBE_URL, started.getStringExtra(WebActivityWithUp.PARAM_URL));
        assertTrue(started.getBooleanExtra(WebActivityWithUp.PARAM_DEACTIVE, false));
    }

    @Test
    public void stageSwitchOnlyInDebuggableBuildRelaunches() {
        // Without the debuggable flag the stage switch is hidden.
        assertEquals(View.GONE, launch().findViewById(R.id.switch_api).getVisibility());

        // The flag is set on the application's shared info, and a second activity is launched
        // because the first was built while the flag was unset.
        mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        final AlertsActivity activity = launch();
        final SwitchCompat stage = activity.findViewById(R.id.switch_api);
        assertEquals(View.VISIBLE, stage.getVisibility());
        assertFalse(stage.isChecked());

        // Toggling the switch stores the stage preference and restarts from the splash screen in a
        // cleared new task, so the whole app starts over with the saved setting.
        stage.performClick();
        assertTrue(PreferenceUtils.shouldUseStage());
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }
}
