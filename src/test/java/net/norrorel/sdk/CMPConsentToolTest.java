package net.norrorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.phone.AlertsActivity;

import net.norrorel.sdk.common.utils.ConsentQueryParameters;
import net.norrorel.sdk.common.utils.ConsentUrlBuilder;
import net.norrorel.sdk.consentlayer.model.CMPConfig;
import net.norrorel.sdk.consentlayer.repository.CMPStatusLocalRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The settings' cookie button opens the consent layer at the URL built from the app's
 * consent settings, and a consent the layer returns is kept and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class CMPConsentToolTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search in child order. Returns the view itself if it is a WebView, else the
     * first WebView in its subtree, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Relies on the click showing the dialog at once. getLatestDialog gives the most recently
     * created dialog, so a second call yields the new dialog rather than the closed one.
     */
    private WebView openLayer(AlertsActivity activity) {
        activity.findViewById(R.id.cookiesButton).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return findWebView(dialog.getWindow().getDecorView());
    }

    @Test
    public void cookieButtonOpensLayerAndKeepsReturnedConsent() {
        final AlertsActivity activity = Robolectric.buildActivity(AlertsActivity.class, AlertsActivity.getLaunchIntent(mApp)).setup().get();
        // As if the consent server had asked for a consent.
        CMPStatusLocalRepository.setNeedsAcceptance(mApp, true);

        final WebView layer = openLayer(activity);
        final String url = shadowOf(layer).getLastLoadedUrl();
        // Expected start of the URL: server domain and CMP id from resources, fixed language and
        // app name, then today's date as day, month and four-digit year. Pattern.quote makes it
        // literal. After it must come one to four digits and an empty cmpimport before cmpscreen,
        // since no consent is stored yet.
        final String prefix = "https://" + mApp.getString(R.string.cmp_server_domain) + "/delivery/appcmp.php?id="
                + mApp.getResources().getInteger(R.integer.cmp_id) + "&l=DE&appname=com.galvimex.andbraunschweig&zt="
                + new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(new Date());
        assertTrue(url, Pattern.matches(Pattern.quote(prefix) + "\\d{1,4}#cmpimport=&cmpscreen", url));
        assertTrue(layer.getSettings().getJavaScriptEnabled());
        assertNull(CMPStatusLocalRepository.getLastRequested(mApp));

        // The layer hands its consent back by navigating to consent://<consent string>.
        assertFalse(shadowOf(layer).getWebViewClient().shouldOverrideUrlLoading(layer, "https://example.invalid/next"));
        // before bounds the stored request time from below. The consent arrives percent-encoded
        // (%2B for +), and the reopened URL checked below shows that it is kept decoded.
        final long before = System.currentTimeMillis();
        assertTrue(shadowOf(layer).getWebViewClient().shouldOverrideUrlLoading(layer, "consent://BOabc%2Bxyz"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(CMPStatusLocalRepository.needsAcceptance(mApp));
        assertNotNull(CMPStatusLocalRepository.getLastRequested(mApp));
        assertTrue(CMPStatusLocalRepository.getLastRequested(mApp).getTime() >= before);
        // The URL stored with the consent is exactly the one the layer loaded first.
        assertEquals(url, CMPStatusLocalRepository.getConsentToolURL(mApp));

        // Opened again, the layer imports the kept consent.
        final String again = shadowOf(openLayer(activity)).getLastLoadedUrl();
        assertTrue(again, again.endsWith("#cmpimport=BOabc+xyz&cmpscreen"));
    }

    @Test
    public void layerUrlAsksForTheScreenOnlyWhenTheParametersDo() {
        // Only the third ConsentQueryParameters argument differs between the two builds, so it
        // alone decides whether cmpscreen is appended.
        final CMPConfig config = new CMPConfig(7, "cmp.invalid", "app", "DE");
        assertTrue(new ConsentUrlBuilder().setQueryParameters(new ConsentQueryParameters(config, null, true))
                .build().endsWith("&cmpscreen"));
        assertFalse(new ConsentUrlBuilder().setQueryParameters(new ConsentQueryParameters(config, null, false))
                .build().contains("cmpscreen"));
    }
}
