/*
 * Writes two values to the default SharedPreferences: whether the GDPR applies, as an int under
 * the TCF v2 key, and the regulation status as a string. Each setter relaxes the disk-write
 * policy, applies one edit and then restores the previous policy, so the two writes are
 * independent.
 */
package net.norrorel.sdk.shared.infrastructure.memory;

import android.content.Context;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import net.norrorel.sdk.common.utils.CMPUtils;

/**
 * Consent values under the IAB TCF v2 keys, plus the regulation status.
 */
public class CMPStorageV2 extends CMPStorage {

    /**
     * Holds an int, unlike v1's string value, so reading it back with getString would throw a
     * ClassCastException.
     */
    private static final String GDPR_APPLIES = "IABTCF_gdprApplies";
    private static final String REGULATION_STATUS = "CMP_RegulationStatus";

    /** Stored as int 1 or 0. */
    public static void setGDPRApplies(Context context, boolean applies) {
        StrictMode.ThreadPolicy threadPolicy = CMPUtils.enableDiskWrites();
        // true is stored as 1 and false as 0, which stays distinct from the base class's
        // missing-key default of -1.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(GDPR_APPLIES, applies ? 1 : 0).apply();
        CMPUtils.resetStrictMode(threadPolicy);
    }

    /** A null status removes the key. */
    public static void setRegulationStatus(Context context, String regulationStatus) {
        StrictMode.ThreadPolicy threadPolicy = CMPUtils.enableDiskWrites();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(REGULATION_STATUS, regulationStatus).apply();
        CMPUtils.resetStrictMode(threadPolicy);
    }
}
