/*
 * Persists consent status in the default shared preferences under IAB consent keys. Each access
 * sits between CMPUtils calls that change the StrictMode thread policy and then reset it with the
 * saved one. saveCmpStatus records the GDPR subject in both storage versions, stores the
 * regulation status and stamps the current time as the last request. clearConsents removes the
 * tool URL, the acceptance flag and the request time.
 */
package net.norrorel.sdk.consentlayer.repository;

import android.content.Context;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import java.util.Date;

import net.norrorel.sdk.common.utils.CMPUtils;
import net.norrorel.sdk.consentlayer.model.CMPStatus;
import net.norrorel.sdk.consentlayer.model.GdprStatus;
import net.norrorel.sdk.shared.infrastructure.memory.CMPStorage;
import net.norrorel.sdk.shared.infrastructure.memory.CMPStorageV1;
import net.norrorel.sdk.shared.infrastructure.memory.CMPStorageV2;

public class CMPStatusLocalRepository extends CMPStorage {
    private static final String CMP_REQUEST = "IABConsent_CMPRequest";
    private static final String CMP_ACCEPTANCE = "IABConsent_CMPAcceptance";
    private static final String CONSENT_TOOL_URL = "IABConsent_ConsentToolUrl";

    public static void saveCmpStatus(Context context, CMPStatus cmpStatus) {
        setSubjectToGdpr(context, cmpStatus.getSubjectToGdprValue());
        CMPStorageV2.setRegulationStatus(context, cmpStatus.getRegulationStatus());
        setLastRequested(context, new Date());
    }

    public static void setSubjectToGdpr(Context context, GdprStatus status) {
        // A null status leaves both stores untouched; GDPR applies only when the subject is
        // exactly "1".
        if (status != null) {
            CMPStorageV1.setSubjectToGdpr(context, status);
            CMPStorageV2.setGDPRApplies(context, status.getSubject().equals("1"));
        }
    }

    public static void setLastRequested(Context context, Date date) {
        StrictMode.ThreadPolicy threadPolicy = CMPUtils.enableDiskWrites();

        if (date != null) {
            // Stored as epoch milliseconds in decimal text, which getLastRequested parses back
            // into a Date.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CMP_REQUEST, date.getTime() + "").apply();
        } else {
            // Putting null removes the key, so a later read falls back to its default.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CMP_REQUEST, null).apply();
        }
        CMPUtils.resetStrictMode(threadPolicy);
    }

    public static Date getLastRequested(Context context) {
        StrictMode.ThreadPolicy threadPolicy = CMPUtils.enableDiskReads();
        String time = PreferenceManager.getDefaultSharedPreferences(context).getString(CMP_REQUEST, "");
        CMPUtils.resetStrictMode(threadPolicy);
        // An absent or removed key yields the empty default, which is read as never requested.
        if (time == null || time.equals("")) {
            return null;
        }
        return new Date(Long.parseLong(time));
    }

    public static void setNeedsAcceptance(Context context, Boolean acceptance) {
        StrictMode.ThreadPolicy threadPolicy = CMPUtils.enableDiskWrites();

        if (acceptance != null) {
            // Stored as 1 for true and 0 for false.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(CMP_ACCEPTANCE, acceptance ? 1 : 0).apply();
        } else {
            // putString with null removes the key whatever type it held, so clearing works even
            // though the value was written as an int.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CMP_ACCEPTANCE, null).apply();
        }
        CMPUtils.resetStrictMode(threadPolicy);
    }

    public static boolean needsAcceptance(Context context) {
        StrictMode.ThreadPolicy threadPolicy = CMPUtils.enableDiskReads();
        Integer needsAcceptance = PreferenceManager.getDefaultSharedPreferences(context).getInt(CMP_ACCEPTANCE, EMPTY_DEFAULT_INT);
        CMPUtils.resetStrictMode(threadPolicy);
        // True when the stored flag is 1 and false for 0; with no key, the result depends on
        // whether EMPTY_DEFAULT_INT equals 1.
        return needsAcceptance == null || needsAcceptance.equals(1);
    }

    public static String getConsentToolURL(Context context) {
        StrictMode.ThreadPolicy threadPolicy = CMPUtils.enableDiskReads();
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(CONSENT_TOOL_URL, "");
        // The URL read here, empty when none is stored, is passed through the reset call, and that
        // call's result is returned.
        return CMPUtils.resetStrictMode(threadPolicy, url);
    }

    public static void setConsentToolURL(Context context, String consentToolURL) {
        StrictMode.ThreadPolicy threadPolicy = CMPUtils.enableDiskWrites();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CONSENT_TOOL_URL, consentToolURL).apply();
        CMPUtils.resetStrictMode(threadPolicy);
    }

    /**
     * Each setter given null removes its key; the GDPR and regulation values stay in place.
     */
    public static void clearConsents(Context context) {
        setConsentToolURL(context, null);
        setNeedsAcceptance(context, null);
        setLastRequested(context, null);
    }
}
