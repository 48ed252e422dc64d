/*
 * Builds the consent layer URL. The server domain and app id fill the base template, and the idfa,
 * language, app name, a timestamp token with the imported consent, and a screen flag are then
 * appended. Setters return the builder for chaining, and build needs id and domain set first,
 * through setConfig or setQueryParameters.
 */
package net.norrorel.sdk.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import net.norrorel.sdk.consentlayer.model.CMPConfig;

public class ConsentUrlBuilder {
    private Integer id;
    private String idfa;
    private String consent = "";
    private String language;
    private String appName;
    private String serverDomain;
    private String url = "https://%s/delivery/appcmp.php?id=%s";
    private boolean openView = false;

    public String build() {
        // Both come only from the CMPConfig, and without them the base template cannot be filled,
        // so build throws instead.
        if (id == null || serverDomain == null) {
            throw new IllegalArgumentException("You need to provide at least the app id and the specific consentmanager serverdomain");
        }
        StringBuilder consentLayerUrl = new StringBuilder(String.format(url, serverDomain, id));

        if (idfa != null) {
            consentLayerUrl.append(String.format("&idfa=%s", idfa));
        }
        if (language != null) {
            consentLayerUrl.append(String.format("&l=%s", language));
        }
        if (appName != null) {
            consentLayerUrl.append(String.format("&appname=%s", appName));
        }
        // consent starts empty and setConsent ignores null, so this branch always runs; the zt
        // token is freshly made on each build.
        if (consent != null) {
            consentLayerUrl.append(String.format("&zt=%s#cmpimport=%s", getDateAndRandomNumberAsString(), consent));
        }
        // openView starts false and only setOpenView sets it.
        if (openView) {
            consentLayerUrl.append("&cmpscreen");
        }
        return consentLayerUrl.toString();
    }

    /**
     * Overwrites all four fields, so a later config replaces an earlier one; a null language or
     * app name drops that parameter from the URL.
     */
    public ConsentUrlBuilder setConfig(CMPConfig config) {
        language = config.getLanguage();
        appName = config.getAppName();
        id = config.getId();
        serverDomain = config.getServerDomain();
        return this;
    }

    public ConsentUrlBuilder setConsent(String consent) {
        if (consent == null) return this;

        this.consent = consent;
        return this;
    }

    public ConsentUrlBuilder setIdfa(String idfa) {
        this.idfa = idfa;
        return this;
    }

    public ConsentUrlBuilder setOpenView() {
        openView = true;
        return this;
    }

    private String getDateAndRandomNumberAsString() {
        Random random = new Random();
        Date today = Calendar.getInstance().getTime();
        String todayDate = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(today);
        // Eight digits of day, month and year followed by a random number from 0 to 9999 without
        // padding, so the token is 9 to 12 digits long.
        return String.format(Locale.ENGLISH, "%s%d", todayDate, random.nextInt(10000));
    }

    public ConsentUrlBuilder setQueryParameters(ConsentQueryParameters consentQueryParameters) {
        setConfig(consentQueryParameters.getCmpConfig());

        // Only a non-null idfa is applied, so one set earlier is kept; the open view flag can be
        // turned on here but never off.
        if (consentQueryParameters.getIdfa() != null) {
            setIdfa(consentQueryParameters.getIdfa());
        }

        if (consentQueryParameters.isOpenView()) {
            setOpenView();
        }

        return this;
    }
}
