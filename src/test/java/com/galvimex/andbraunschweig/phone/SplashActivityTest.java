/*
 * Launches SplashActivity through the package's launch intent and checks what it shows and that it
 * hands over to HomeActivity. Two tests call TestSupport.locateInHannover before launching; the
 * other answers the permission request with denial itself. Every test ends in
 * assertHomeAfterFiveSeconds. It polls up to nine seconds for a started activity, requires at
 * least 4.5 seconds since the recorded start, and requires the started activity to be HomeActivity
 * with the splash finishing.
 */
package com.galvimex.andbraunschweig.phone;

import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

/**
 * The launcher's splash shows the day or night image and the distance to the stadium, and
 * opens Home after five seconds whatever the location answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        final Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        // This also asserts that the manifest's launcher activity is SplashActivity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static void assertHomeAfterFiveSeconds(SplashActivity splash, long start) {
        final ShadowActivity shadow = shadowOf(splash);
        // Peeking leaves the intent queued for the class check below. Nine seconds leaves margin
        // over the expected five.
        waitFor(() -> shadow.peekNextStartedActivity() != null, 9000);
        // The 4.5 second lower bound, measured from before launch, catches a hand-over that comes
        // too early while allowing timing slack.
        assertTrue(System.currentTimeMillis() - start >= 4500);
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedLocationShowsDistanceThenHome() {
        TestSupport.locateInHannover(mApp);
        final long start = System.currentTimeMillis();

        final SplashActivity splash = launch();
        waitFor(() -> splash.findViewById(R.id.location_container).getVisibility() == View.VISIBLE, 2000);
        // The expected text is "54" directly followed by the kilometer string, with no space
        // between them.
        assertEquals("54" + splash.getString(R.string.kilometer),
                ((TextView) splash.findViewById(R.id.text_distance)).getText().toString());

        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The day image covers hours 8 through 19, so 19:59 is day and 20:00 is night.
        final int image = hour >= 8 && hour <= 19 ? R.drawable.bg_splash_day : R.drawable.bg_splash_night;
        final ImageView imageView = splash.findViewById(R.id.splash_image);
        assertEquals(image, shadowOf(imageView.getDrawable()).getCreatedFromResId());

        assertHomeAfterFiveSeconds(splash, start);
    }

    @Test
    public void deniedLocationStillOpensHome() {
        final long start = System.currentTimeMillis();
        final SplashActivity splash = launch();
        final ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Both results are denied. The splash must then hide the location container yet still open
        // Home.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The only start so far is the permission question itself.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());

        assertHomeAfterFiveSeconds(splash, start);
        assertEquals(View.GONE, splash.findViewById(R.id.location_container).getVisibility());
    }

    @Test
    public void splashBackFromTheBackgroundStillOpensHome() {
        TestSupport.locateInHannover(mApp);
        final Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        final ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        controller.pause().stop();
        final long start = System.currentTimeMillis();
        // The start time is taken after the return from the background, so Home must come at least
        // 4.5 seconds after the restart and resume.
        controller.restart().start().resume();

        assertHomeAfterFiveSeconds(controller.get(), start);
    }
}
