package net.norrorel.sdk.common.utils;

import net.norrorel.sdk.consentlayer.model.CMPConfig;

/**
 * Query parameters of a consent layer request: the config, an optional advertising id and
 * whether the layer is to be shown.
 */
public class ConsentQueryParameters {

    private final CMPConfig mCmpConfig;
    private final String mIdfa;
    private final boolean mOpenView;

    public ConsentQueryParameters(CMPConfig cmpConfig, String idfa, boolean openView) {
        mCmpConfig = cmpConfig;
        mIdfa = idfa;
        mOpenView = openView;
    }

    public CMPConfig getCmpConfig() {
        return mCmpConfig;
    }

    public String getIdfa() {
        return mIdfa;
    }

    public boolean isOpenView() {
        return mOpenView;
    }
}
