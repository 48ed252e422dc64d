/*
 * Drives the news list and news detail screens under Robolectric against the per-test server, and
 * compares the list with titles read from the server data. The list test is one long scenario
 * whose steps build on each other: first page, a failed later page, paging up to the cap, pull to
 * refresh, a failed refresh and its retry, then an empty page. The detail tests build
 * NewsDetailActivity from a captured intent or from getLaunchIntent. They inspect the HTML given
 * to the WebView, the image pager and counter, the share chooser and the analytics log lines.
 * titles reads the adapter's data, and serverTitles reads the server's news, optionally filtered
 * by feed token.
 */
package com.galvimex.andbraunschweig.phone;

import static com.galvimex.andbraunschweig.TestSupport.pull;
import static com.galvimex.andbraunschweig.TestSupport.serverObjects;
import static com.galvimex.andbraunschweig.TestSupport.settle;
import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.adapter.NewsListAdapter;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.sportfive.model.JsonParcelable;
import com.galvimex.sportfive.model.news.NewsModel;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** News list (paging, pull to refresh, retry, the "more" feed) and news detail, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();
    /**
     * Set when the test instance is created, before the rule runs the test. The detail date check
     * scans every whole minute from this value up to now.
     */
    private final long mStarted = System.currentTimeMillis();

    @Test
    public void newsListPagesRefreshesAndRetriesAfterAFailedLoad() throws Exception {
        final NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class,
                NewsListActivity.getLaunchIntent(mContext)).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Child 1 of the switcher is the list. Child 0 carries tv_loader_info, which shows the
        // error_tap text after the failed refresh below.
        final ViewSwitcher switcher = activity.findViewById(R.id.view_switcher);
        final TextView info = activity.findViewById(R.id.tv_loader_info);
        final List<String> all = serverTitles(null);
        // The first page is ten news in the server's order.
        waitFor(() -> switcher.getDisplayedChild() == 1 && titles(list).size() == 10, 10000);
        assertEquals(all.subList(0, 10), titles(list));
        assertEquals(all.get(0), ((TextView) list.getChildAt(0).findViewById(R.id.news_title)).getText().toString());

        // A later page that fails keeps the list and is asked for again.
        mServer.failLoads();
        // Scrolling to the tenth row asks for the next page while loads fail. dropped then
        // confirms a request was refused before the restart.
        list.scrollToPosition(9);
        waitFor(() -> mServer.dropped() > 0, 10000);
        mServer.start();
        // Repeated binding reaches 20 titles, so the failed page was requested again. The switcher
        // never left the list, so the failure did not replace the loaded news.
        TestSupport.bindLastUntil(list, () -> titles(list).size() == 20);
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(all.subList(0, 20), titles(list));
        // The server has more than 30 news; the list stops at its limit of 30.
        list.scrollToPosition(19);
        // Scrolling to row 19 loads the third page. Scrolling to row 29 and waiting a full second
        // gives a fourth page time to arrive, so an unchanged 30 shows the cap.
        waitFor(() -> titles(list).size() == 30, 10000);
        list.scrollToPosition(29);
        settle(1000);
        assertEquals(all.subList(0, 30), titles(list));

        list.scrollToPosition(0);
        settle(100);
        pull(activity.findViewById(R.id.swipe_refresh_layout));
        // A refresh drops the paged news and reloads only the first page, so the count falls from
        // 30 to 10.
        waitFor(() -> titles(list).size() == 10 && switcher.getDisplayedChild() == 1, 10000);
        assertEquals(all.subList(0, 10), titles(list));

        mServer.failLoads();
        pull(activity.findViewById(R.id.swipe_refresh_layout));
        // A refresh that fails switches to child 0 and puts the error_tap text into the info view.
        waitFor(() -> activity.getString(R.string.error_tap).equals(info.getText().toString()), 10000);
        assertEquals(0, switcher.getDisplayedChild());

        mServer.start();
        // checkedPerformClick throws if the view is not shown or not enabled, so the info text
        // must work as a visible retry control. The tap reloads the first page.
        shadowOf(info).checkedPerformClick();
        waitFor(() -> switcher.getDisplayedChild() == 1, 10000);
        assertEquals(all.subList(0, 10), titles(list));

        // A page past the last comes back empty: the news shown stay.
        final List<String> paths = new CopyOnWriteArrayList<>();
        // emptyLoads records the paths of requests answered empty. A non-empty list means the page
        // after the last one was requested and came back empty.
        mServer.emptyLoads(paths);
        TestSupport.bindLastUntil(list, () -> !paths.isEmpty());
        settle(500);
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(all.subList(0, 10), titles(list));
    }

    @Test
    public void moreListShowsOnlyTheTokenFeedsNews() {
        final NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class,
                NewsListActivity.getLaunchIntent(mContext, true)).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        final List<String> feed = serverTitles(NewsListActivity.FILTER_TOKEN);
        waitFor(() -> titles(list).size() > 0, 10000);
        settle(300);
        // This guards the comparison itself. With at most one matching news, or with every news
        // matching, an unfiltered or wrongly filtered list could still pass.
        assertTrue(feed.size() > 1 && feed.size() < serverTitles(null).size());
        assertEquals(feed, titles(list));
    }

    @Test
    public void rowTapOpensTheArticleWithItsImagePagerAndShare() {
        final NewsListActivity listActivity = Robolectric.buildActivity(NewsListActivity.class,
                NewsListActivity.getLaunchIntent(mContext)).setup().get();
        final RecyclerView list = listActivity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0, 10000);
        // The adapter's first model is kept to check the share text later against its teaser title
        // and URL.
        final NewsModel news = ((NewsListAdapter) list.getAdapter()).getData().get(0);
        list.getChildAt(0).performClick();
        final Intent intent = shadowOf(listActivity).getNextStartedActivity();
        // The started intent is only recorded, so the detail screen is built from it directly.
        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        settle(300);

        final JsonObject item = serverObjects("news", "news").get(0);
        // The HTML passed to loadDataWithBaseURL is checked, and it is also the failure message so
        // the markup is printed when an assertion fails.
        final String html = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(item.get("title").getAsString()));
        assertTrue(html, html.contains(item.get("subhead").getAsString()));
        assertTrue(html, html.contains(item.get("text").getAsString()));
        // Published "minutes" before the server's start (a minute in [mStarted, now]), in local time.
        boolean dated = false;
        // t starts at mStarted cut down to a whole minute and steps one minute up to now. For each
        // step, the publish time is t minus the item's minutes, formatted in local time. For
        // example, mStarted 10:03:40, now 10:04:10 and 90 minutes give the candidates 08:33 and
        // 08:34, each followed by a space and the hours string.
        for (long t = mStarted / DateUtils.MINUTE_IN_MILLIS * DateUtils.MINUTE_IN_MILLIS; t <= System.currentTimeMillis();
                t += DateUtils.MINUTE_IN_MILLIS) {
            dated |= html.contains(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN)
                    .format(new Date(t - item.get("minutes").getAsLong() * DateUtils.MINUTE_IN_MILLIS)) + " " + detail.getString(R.string.hours));
        }
        assertTrue(html, dated);

        final ViewPager pager = detail.findViewById(R.id.view_pager);
        final TextView counter = detail.findViewById(R.id.text);
        final int images = item.get("images").getAsInt();
        // The item needs several images, or the counter checks would not show paging.
        assertTrue(images > 1);
        assertEquals(images, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("1/" + images, counter.getText().toString());
        pager.setCurrentItem(1);
        // The counter is 1-based and follows the pager without idling the looper: page index 1
        // reads "2/n".
        assertEquals("2/" + images, counter.getText().toString());

        final Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only if the share item is handled. The started
        // intent must be a chooser wrapping ACTION_SEND, with "title\nurl" as its text and the
        // title as its subject.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_share, 0));
        final Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(news.getNewsModelTeaser().getTitle() + "\n" + news.getUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(news.getNewsModelTeaser().getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pushOpensTheArticleAndCountsTheOpening() {
        final JsonObject item = serverObjects("news", "news").get(1);
        final String id = item.get("id").getAsString();
        // The second server item is loaded through the app's own API, which blocks until the
        // answer arrives, so the intent carries a real NewsModel.
        final NewsModel news = SportfiveApi.getMediaCenterApiManager().getSingleNews("27", id).blockingGet().getNews();
        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.getLaunchIntent(mContext, news, true, "Neu")).setup().get();

        final String html = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(item.get("text").getAsString()));
        // With exactly one image, the counter is INVISIBLE and not GONE.
        assertEquals(1, item.get("images").getAsInt());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.text).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(
                log -> log.msg.equals("event App_opened_by_push / Open_push / News " + id + ": Neu")));
    }

    /** A push without its article, or an article without components, still opens the screen. */
    @Test
    public void detailOpensWithoutTheArticleOrItsComponents() {
        // A null article must not stop setup, and the event is then logged with "null" in place of
        // the id.
        Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.getLaunchIntent(mContext, null, true, "Neu")).setup();
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(
                log -> log.msg.equals("event App_opened_by_push / Open_push / News null: Neu")));

        final JsonObject item = serverObjects("news", "news").get(0);
        final NewsModel news = SportfiveApi.getMediaCenterApiManager().getSingleNews("27", item.get("id").getAsString()).blockingGet().getNews();
        // The model is round-tripped through the app's GSON so a single field can be removed.
        // Without "components", the HTML still has the date line but lacks the item's text.
        final JsonObject bare = JsonParcelable.GSON.toJsonTree(news).getAsJsonObject();
        bare.remove("components");
        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.getLaunchIntent(mContext, JsonParcelable.GSON.fromJson(bare, NewsModel.class), false, null)).setup().get();
        final String html = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(detail.getString(R.string.hours)) && !html.contains(item.get("text").getAsString()));
    }

    /**
     * Reads the adapter data rather than views, so it counts every loaded news, including rows not
     * laid out.
     */
    private static List<String> titles(RecyclerView list) {
        final List<String> result = new ArrayList<>();
        for (NewsModel news : ((NewsListAdapter) list.getAdapter()).getData()) {
            result.add(news.getNewsModelTeaser().getTitle());
        }
        return result;
    }

    /** Titles of the server's news, of the feed the token names if given, newest first. */
    private static List<String> serverTitles(String token) {
        final List<String> result = new ArrayList<>();
        for (JsonObject n : serverObjects("news", "news")) {
            // The token is matched as a substring of the feeds JSON text, so a token that occurs
            // inside another feed's name also matches. Order follows the server's list.
            if (token == null || (n.has("feeds") && n.get("feeds").toString().contains(token))) {
                result.add(n.get("title").getAsString());
            }
        }
        return result;
    }
}
