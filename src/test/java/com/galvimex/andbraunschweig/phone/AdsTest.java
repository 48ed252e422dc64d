/*
 * Checks which ad requests a screen sends on start by reading back the messages logged under one
 * tag. adRequests collects those messages, and request builds the exact text each one is expected
 * to have from the app's resources. Each test starts an activity, lets it settle, then compares
 * the logged requests with the expected ones: three for a screen tied to an ad page, and only the
 * toolbar request for a screen without one.
 */
package com.galvimex.andbraunschweig.phone;

import static com.galvimex.andbraunschweig.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.galvimex.andbraunschweig.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Each screen's ad requests reach the ad service (its stand-in answers "no ad"): an
 * interstitial and a banner for the screen's ad page, and the toolbar ad on every screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Returns each log message under the ad tag in logged order, in a new ArrayList so the caller
     * can remove entries from it.
     */
    private List<String> adRequests() {
        final List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SASAdStandIn")) {
            requests.add(item.msg);
        }
        return requests;
    }

    /**
     * Builds the full text one request logs, for example banner with the toolbar page and format
     * gives "banner request site=<site id> page=<toolbar page> format=<toolbar format> keywords=".
     * The trailing empty keywords part must match as well, because the callers compare whole
     * strings.
     */
    private String request(String kind, int pageRes, int formatRes) {
        return kind + " request site=" + mApp.getResources().getInteger(R.integer.ad_site_id)
                + " page=" + mApp.getString(pageRes)
                + " format=" + mApp.getResources().getInteger(formatRes) + " keywords=";
    }

    @Test
    public void screenWithAdPageRequestsInterstitialBannerAndToolbarAd() {
        final NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class,
                NewsListActivity.getLaunchIntent(mApp)).setup().get();
        settle(300);
        final List<String> requests = adRequests();
        assertEquals(3, requests.size());
        // Removing each expected message and then requiring an empty list checks all three without
        // depending on their order. List.remove(Object) drops only one match, so a duplicate
        // request would leave an entry behind and fail the test.
        requests.remove(request("interstitial", R.string.ad_page_news_list, R.integer.ad_interstitial_format_id));
        requests.remove(request("banner", R.string.ad_page_news_list, R.integer.ad_banner_format_id));
        requests.remove(request("banner", R.string.ad_page_id_toolbar, R.integer.ad_toolbar_format_id));
        assertEquals(0, requests.size());
        // "No ad" hides the banner; the screen stays.
        assertEquals(View.GONE, ((ViewGroup) news.findViewById(R.id.ad_container)).getChildAt(0).getVisibility());
        assertFalse(news.isFinishing());
    }

    @Test
    public void screenWithoutAdPageOnlyRequestsTheToolbarAd() {
        Robolectric.buildActivity(HomeActivity.class, HomeActivity.getLaunchIntent(mApp)).setup();
        settle(300);
        final List<String> requests = adRequests();
        // Exactly one entry, and it must be the toolbar banner; an interstitial or a page banner
        // would raise the count.
        assertEquals(1, requests.size());
        assertEquals(request("banner", R.string.ad_page_id_toolbar, R.integer.ad_toolbar_format_id), requests.get(0));
    }
}
