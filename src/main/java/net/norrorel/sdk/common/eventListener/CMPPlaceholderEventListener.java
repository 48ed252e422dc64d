/*
 * Callbacks for placeholder events whose defaults only write debug logs, so implementers override
 * what they handle; vendorAccepted ignores its WebView by default.
 */
package net.norrorel.sdk.common.eventListener;

import android.util.Log;
import android.webkit.WebView;

public interface CMPPlaceholderEventListener {

    String TAG = "CMP:Event";

    default void consentUpdated() {
        Log.d(TAG, "Consent Updated: Vendor may be needed to accept again.");
    }

    default void vendorAccepted(WebView webView) {
        Log.d(TAG, "Vendor Accepted");
    }

    default void errorOccurred(String message) {
        Log.d(TAG, String.format("Error Occurred: %s", message));
    }
}
