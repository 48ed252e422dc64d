/*
 * Writes whether the GDPR applies under the TCF v1 key, as the enum's subject string "1" or "0",
 * with disk writes allowed on the calling thread only around the edit.
 */
package net.norrorel.sdk.shared.infrastructure.memory;

import android.content.Context;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import net.norrorel.sdk.common.utils.CMPUtils;
import net.norrorel.sdk.consentlayer.model.GdprStatus;

/**
 * Consent values under the IAB TCF v1 keys.
 */
public class CMPStorageV1 extends CMPStorage {

    private static final String SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";

    public static void setSubjectToGdpr(Context context, GdprStatus status) {
        // The write policy is relaxed before the edit and the previous policy is restored after
        // apply queues it. The status must not be null, because getSubject is called on it.
        StrictMode.ThreadPolicy threadPolicy = CMPUtils.enableDiskWrites();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SUBJECT_TO_GDPR, status.getSubject()).apply();
        CMPUtils.resetStrictMode(threadPolicy);
    }
}
