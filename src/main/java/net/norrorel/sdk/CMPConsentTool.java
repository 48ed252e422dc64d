/*
 * Shows the consent layer in a WebView inside a full-screen dialog and stores the consent string
 * the page hands back. createInstance only keeps the settings. openCmpConsentToolView reads the
 * stored consent, builds and records the layer URL, and loads it. A navigation to the consent
 * scheme ends the flow: saveConsent writes the string and the status, then the dialog is
 * dismissed. Its dismiss listener destroys the WebView and reports the close.
 */
package net.norrorel.sdk;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Date;

import net.norrorel.sdk.common.eventListener.CMPEventListener;
import net.norrorel.sdk.common.utils.CMPUtils;
import net.norrorel.sdk.common.utils.ConsentUrlBuilder;
import net.norrorel.sdk.consentlayer.model.CMPConfig;
import net.norrorel.sdk.consentlayer.repository.CMPStatusLocalRepository;

/**
 * Consent tool: shows the consent layer of the consent server in a web view dialog and keeps the
 * consent string the layer returns (the page navigates to {@code consent://<consent string>}).
 */
public class CMPConsentTool {

    /**
     * The preference key that getConsentString reads and saveConsent writes, so each opening sends
     * the last saved consent.
     */
    private static final String CONSENT_STRING = "IABConsent_ConsentString";
    private static final String CONSENT_SCHEME = "consent://";
    /** The events are only logged (the interface's defaults). */
    private static final CMPEventListener EVENTS = new CMPEventListener() {
    };

    private final CMPConfig mConfig;

    /**
     * Private, so instances come only from createInstance.
     */
    private CMPConsentTool(CMPConfig config) {
        mConfig = config;
    }

    /** Keeps the settings; opens nothing. */
    public static CMPConsentTool createInstance(Context context, int id, String serverDomain, String appName, String language) {
        // The context is not used here; the int id is boxed into CMPConfig's Integer.
        return new CMPConsentTool(new CMPConfig(id, serverDomain, appName, language));
    }

    /** The consent string stored last, or null. */
    private static String getConsentString(Context context) {
        // Java evaluates arguments left to right, so enableDiskReads relaxes the policy before
        // getString touches the preferences. The two-argument resetStrictMode then restores the
        // policy and passes the read value through.
        return CMPUtils.resetStrictMode(CMPUtils.enableDiskReads(),
                PreferenceManager.getDefaultSharedPreferences(context).getString(CONSENT_STRING, null));
    }

    /** Opens the consent layer with the stored consent; the dialog closes when the layer returns one. */
    public void openCmpConsentToolView(final Context context) {
        // The consent stored last, or null, is built into the request URL on each opening.
        final String url = new ConsentUrlBuilder().setConfig(mConfig).setConsent(getConsentString(context)).setOpenView().build();
        // The URL is recorded before the dialog is created, so it is kept even if the page later
        // fails to load.
        CMPStatusLocalRepository.setConsentToolURL(context, url);

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        final WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {
                // Any other URL returns false, so the WebView loads it itself.
                if (!loadingUrl.startsWith(CONSENT_SCHEME)) {
                    return false;
                }
                // The consent is saved before the dismiss, so it is already stored when the close
                // event fires.
                saveConsent(context, Uri.decode(loadingUrl.substring(CONSENT_SCHEME.length())));
                dialog.dismiss();
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error is only reported; the dialog stays open.
                EVENTS.networkErrorOccurred(description);
            }
        });
        dialog.setContentView(webView);
        // Runs on every dismissal, whether from the back key or after saving, so the WebView is
        // destroyed and the close is reported each time.
        dialog.setOnDismissListener(d -> {
            webView.destroy();
            EVENTS.consentLayerClosed();
        });
        // The client and the dismiss listener are set before loading, so no early navigation goes
        // unhandled.
        webView.loadUrl(url);
        dialog.show();
        EVENTS.consentLayerOpened();
    }

    /**
     * The consent is written with disk writes allowed, and the policy is restored right after;
     * apply queues the write without blocking. Then the acceptance flag is cleared and the request
     * time is set to now, and the save is reported last.
     */
    private static void saveConsent(Context context, String consent) {
        final StrictMode.ThreadPolicy threadPolicy = CMPUtils.enableDiskWrites();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CONSENT_STRING, consent).apply();
        CMPUtils.resetStrictMode(threadPolicy);
        CMPStatusLocalRepository.setNeedsAcceptance(context, false);
        CMPStatusLocalRepository.setLastRequested(context, new Date());
        EVENTS.userConsentSaved(consent);
    }
}
