/*
 * Opens the app's web screens with Robolectric and checks what their WebView is asked to load,
 * reading the last URL or HTML from ShadowWebView because nothing is rendered. The menu and pages
 * tests take their URLs and handles from AppHelper, and the pages test checks the generated HTML
 * against the server's "pages" data. The opt-out tests fire onPageFinished by hand through
 * finishLoading, and they look for the alert with ShadowAlertDialog only after that call.
 */
package com.galvimex.andbraunschweig.phone;

import static com.galvimex.andbraunschweig.TestSupport.serverData;
import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;


/** Web screens: menu URLs (WebActivity), privacy and imprint pages (WebPagesActivity), the opt-out page. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    @Test
    public void menuUrlIsLoadedAndASwipeReloadsIt() throws Exception {
        // The URL comes from the app's own mapping for the contact menu entry, so the test follows
        // whatever that mapping returns.
        final String url = AppHelper.getActivityUrl(R.id.menu_contact);
        final WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                WebActivity.getLaunchIntent(mContext, url, R.id.menu_contact)).setup().get();
        final ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        assertEquals(url, web.getLastLoadedUrl());

        // Fires the client's success callbacks so the screen has finished its first load before
        // the pull.
        web.performSuccessfulPageLoadClientCallbacks();
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // TestSupport.pull stands in for the swipe gesture; refreshing must end within 5000 ms.
        TestSupport.pull(swipe);
        waitFor(() -> !swipe.isRefreshing(), 5000);
        // The reload targets the same URL as the first load.
        assertEquals(url, web.getLastLoadedUrl());
    }

    @Test
    public void privacyAndImprintPagesAreBuiltFromTheServersComponents() {
        // Both menu entries use the same screen, and the handle picks which server page it builds.
        for (int menuId : new int[]{R.id.menu_confidential, R.id.menu_credits}) {
            final String handle = AppHelper.getActivityHandle(menuId);
            final WebPagesActivity activity = Robolectric.buildActivity(WebPagesActivity.class,
                    WebPagesActivity.getLaunchIntent(mContext, handle, menuId)).setup().get();
            final ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
            // The page is built after an asynchronous load and passed to loadDataWithBaseURL, not
            // loadUrl, so the check waits for that data.
            waitFor(() -> web.getLastLoadDataWithBaseURL() != null, 10000);
            final String html = web.getLastLoadDataWithBaseURL().data;
            int parts = 0;
            for (JsonElement p : serverData("pages").getAsJsonArray("pages")) {
                for (JsonElement c : p.getAsJsonObject().getAsJsonArray("components")) {
                    final JsonObject component = c.getAsJsonObject();
                    // Every component of every server page is checked: the html of the screen's
                    // own page must appear, and the html of any other page must not.
                    final boolean ours = p.getAsJsonObject().get("handle").getAsString().equals(handle);
                    if (component.has("html")) {
                        assertEquals(html, ours, html.contains(component.get("html").getAsString()));
                        // Counts the html components of this page that were found in the output.
                        parts += ours ? 1 : 0;
                    }
                    // A component without "images" falls back to an empty array, so the loop does
                    // not run.
                    for (JsonElement image : component.has("images") ? component.getAsJsonArray("images") : new JsonArray()) {
                        assertEquals(html, ours, html.contains(" src=\"http://127.0.0.1:" + TestSupport.PORT
                                + "/img/" + image.getAsString() + ".png\""));
                    }
                }
            }
            // Requires the server data to give each handle two or more html components.
            assertTrue(parts >= 2);
        }
    }

    @Test
    public void optOutPageShowsItsAlertOnceLoadedAndOkClosesIt() {
        // Opened with the opt-out flag false, the unsubscribe page shows no alert even after it
        // has finished loading.
        final WebActivityWithUp plain = Robolectric.buildActivity(WebActivityWithUp.class,
                WebActivityWithUp.getLaunchIntent(mContext, AlertsActivity.UNSUBSCRIBE_URL, false)).setup().get();
        finishLoading(plain);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        final WebActivityWithUp optOut = Robolectric.buildActivity(WebActivityWithUp.class,
                WebActivityWithUp.getLaunchIntent(mContext, AlertsActivity.UNSUBSCRIBE_URL, true)).setup().get();
        assertEquals(AlertsActivity.UNSUBSCRIBE_URL, shadowOf((WebView) optOut.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Before onPageFinished there is no alert, so the alert waits for the page.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        finishLoading(optOut);
        final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(optOut.getString(R.string.deactivate_alert_title), shadowOf(alert).getTitle().toString());
        assertFalse(optOut.isFinishing());
        // The negative button closes the alert, and after the looper idles the activity is
        // finishing.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(optOut.isFinishing());
    }

    /** A page that finishes after the screen is destroyed, not finishing, shows no alert. */
    @Test
    public void optOutPageFinishingAfterTheScreenIsDestroyedShowsNoAlert() {
        final ActivityController<WebActivityWithUp> controller = Robolectric.buildActivity(WebActivityWithUp.class,
                WebActivityWithUp.getLaunchIntent(mContext, AlertsActivity.UNSUBSCRIBE_URL, true)).setup();
        // The lifecycle is driven to destroyed before the page reports finished, so the late
        // callback finds the screen already gone.
        controller.pause().stop().destroy();
        finishLoading(controller.get());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The web view reports the page finished (Robolectric's web view loads nothing by itself). */
    private static void finishLoading(WebActivityWithUp activity) {
        // Calls onPageFinished on the client the activity installed, with the last loaded URL,
        // then idles the main looper so work posted by the callback, such as showing the alert,
        // runs before the caller checks.
        final WebView web = activity.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
