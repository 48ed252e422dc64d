/*
 * Adapts the shared banner-ad fragment to this app. The page id travels through the fragment
 * arguments written by newInstance and is read back in onCreate. The site and format ids come from
 * integer resources through the inherited mResources.
 */
package com.galvimex.andbraunschweig.fragment;

import android.os.Bundle;

import com.galvimex.andbraunschweig.R;

public class AdPhoneFragment extends com.galvimex.andsportfive.fragment.AdPhoneFragment {

    private static final String PARAM_PAGE_ID = "param_page_id";

    private String mPageId;

    public static AdPhoneFragment newInstance(String pageId) {
        final AdPhoneFragment fragment = new AdPhoneFragment();
        final Bundle args = new Bundle();
        args.putString(PARAM_PAGE_ID, pageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance. Without them,
        // getArguments() returns null and this line throws.
        mPageId = getArguments().getString(PARAM_PAGE_ID);
    }

    @Override
    protected String getPageId() {
        return mPageId;
    }

    @Override
    protected int getSiteId() {
        // Returns 0 instead of a resource value while mResources is not yet available.
        return mResources != null ? mResources.getInteger(R.integer.ad_site_id) : 0;
    }

    @Override
    protected int getFormatId() {
        return mResources != null ? mResources.getInteger(R.integer.ad_banner_format_id) : 0;
    }
}
