package com.smartadserver.android.library.model;

/**
 * Stand-in for the Smart AdServer SDK's ad placement (the SDK is not served by any registry):
 * the site, page, format and keywords of one ad request.
 */
public class SASAdPlacement {

    private final long mSiteId;
    private final String mPageId;
    private final long mFormatId;
    private final String mKeywords;

    public SASAdPlacement(long siteId, String pageId, long formatId, String keywords) {
        mSiteId = siteId;
        mPageId = pageId;
        mFormatId = formatId;
        mKeywords = keywords;
    }

    @Override
    public String toString() {
        return "site=" + mSiteId + " page=" + mPageId + " format=" + mFormatId + " keywords=" + mKeywords;
    }
}
