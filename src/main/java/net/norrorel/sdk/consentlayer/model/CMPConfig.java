/*
 * Holds the four consent tool settings as immutable values, set once in the constructor.
 * CMPConsentTool builds one from its createInstance arguments and passes it to the URL builder.
 */
package net.norrorel.sdk.consentlayer.model;

/**
 * The app's consent tool settings: CMP id, consent server domain, app name and language.
 */
public class CMPConfig {

    /**
     * An Integer, so it can hold null, although createInstance always passes a boxed int.
     */
    private final Integer mId;
    private final String mServerDomain;
    private final String mAppName;
    private final String mLanguage;

    public CMPConfig(Integer id, String serverDomain, String appName, String language) {
        mId = id;
        mServerDomain = serverDomain;
        mAppName = appName;
        mLanguage = language;
    }

    public Integer getId() {
        return mId;
    }

    public String getServerDomain() {
        return mServerDomain;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getLanguage() {
        return mLanguage;
    }
}
