/*
 * Callbacks for consent layer events whose default bodies only write a debug log under the
 * CMP:Event tag, so implementers override only the events they handle. userConsentSaved logs
 * without the consent string itself.
 */
package net.norrorel.sdk.common.eventListener;

import android.util.Log;

public interface CMPEventListener {

    String TAG = "CMP:Event";

    default void consentLayerOpened() {
        Log.d(TAG, "Consent Layer opened");
    }

    default void consentLayerClosed() {
        Log.d(TAG, "Consent Layer closed");
    }

    default void consentLayerNotOpened() {
        Log.d(TAG, "Consent Layer don't need to be opened");
    }

    default void userConsentSaved(String consentString) {
        Log.d(TAG,"saved user consent");
    }

    default void errorOccurred(String message) {
        Log.d(TAG, String.format("Error occurred: %s", message));
    }

    default void networkErrorOccurred(String message) {
        Log.d(TAG, String.format("Network Error: %s", message));
    }
}
