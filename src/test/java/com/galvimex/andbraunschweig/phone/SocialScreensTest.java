/*
 * Drives the social network tab screen and the all-channels screen under Robolectric against the
 * per-test server. It checks account names, post order, opened links and paging against the
 * "social" server data. Tabs are found by the "android:switcher:<pager id>:<index>" tag that
 * FragmentPagerAdapter gives its fragments, and the looper is idled after each page switch so the
 * tab's fragment exists. rows binds every adapter position into a new holder so that all items are
 * read, not only laid-out ones. newest picks the post with the smallest age.
 */
package com.galvimex.andbraunschweig.phone;

import static com.galvimex.andbraunschweig.TestSupport.serverData;
import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.widget.LoginButton;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.fragment.SocialStreamFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Social streams: the network tabs (SocialStreamActivity) and the all-channels screen (SocialActivity). */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

    /**
     * The order must match the pager's tabs, because pager index i is checked against NETWORKS[i].
     */
    private static final String[] NETWORKS = {"facebook", "twitter", "instagram"};

    private final Context mContext = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    @Test
    public void tabsShowOnlyTheirNetworksPostsAndATapOpensThePost() {
        final SocialStreamActivity activity = Robolectric.buildActivity(SocialStreamActivity.class,
                SocialStreamActivity.getLaunchIntent(mContext, null)).setup().get();
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            final Fragment tab = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            final RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
            waitFor(() -> list.getChildCount() > 0, 10000);
            final JsonObject network = serverData("social").getAsJsonObject(NETWORKS[i]);
            final List<String> rows = rows(list, R.id.from);
            // Every tab starts with ten posts, and each row's sender must be that network's
            // account; the network name is the assertion message.
            assertEquals(10, rows.size());
            for (String account : rows) {
                assertEquals(NETWORKS[i], network.get("account").getAsString(), account);
            }
            // The first row must show the text (element 1) of the youngest post, so the list is
            // sorted newest first.
            final int newest = newest(network.getAsJsonArray("posts"));
            assertEquals(network.getAsJsonArray("posts").get(newest).getAsJsonArray().get(1).getAsString(),
                    rows(list, R.id.content_text).get(0));
            final View login = tab.getView().findViewById(R.id.fb_login_button);
            // The login button is required to be shown on each of the three tabs, not only on the
            // first.
            assertTrue(login instanceof LoginButton && login.isShown());

            list.getChildAt(0).performClick();
            final Intent post = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivityWithUp.class.getName(), post.getComponent().getClassName());
            // The post link ends with the network and the 1-based index of the post in the server
            // array; for example, the youngest at index 4 opens ".../facebook-5".
            assertEquals("http://127.0.0.1:" + TestSupport.PORT + "/web/social/" + NETWORKS[i] + "-" + (newest + 1),
                    post.getStringExtra(WebActivityWithUp.PARAM_URL));
        }
    }

    /** A failed or empty page keeps the list, a failed one is asked for again, a short one ends the paging. */
    @Test
    public void failedEmptyAndShortPagesKeepTheListAndEndThePaging() throws Exception {
        final SocialStreamActivity activity = Robolectric.buildActivity(SocialStreamActivity.class,
                SocialStreamActivity.getLaunchIntent(mContext, null)).setup().get();
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        final View facebook = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":0").getView();
        final RecyclerView list = facebook.findViewById(R.id.recycler_view);
        final ViewSwitcher switcher = facebook.findViewById(R.id.view_switcher);
        final SwipeRefreshLayout spinner = facebook.findViewById(R.id.swipe_refresh_layout);
        // Only the Facebook tab is used here, after its first page of ten has loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !spinner.isRefreshing(), 10000);

        mServer.stop();
        TestSupport.bindLast(list);
        // With the server stopped, the next page fails. The switcher must still be on child 0, the
        // same child it shows after the empty page below.
        waitFor(() -> !spinner.isRefreshing(), 10000);
        assertEquals(0, switcher.getDisplayedChild());
        mServer.start();
        TestSupport.bindLast(list);
        // After the restart, the failed page is asked for again and brings five posts, so 10
        // becomes 15. Binding again and waiting a second leaves 15: a page shorter than ten ends
        // the paging.
        waitFor(() -> list.getAdapter().getItemCount() == 15 && !spinner.isRefreshing(), 10000);
        TestSupport.bindLast(list);
        TestSupport.settle(1000);
        assertEquals(15, list.getAdapter().getItemCount());

        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        final View twitter = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":1").getView();
        final RecyclerView twitterList = twitter.findViewById(R.id.recycler_view);
        waitFor(() -> twitterList.getAdapter().getItemCount() == 10, 10000);
        final List<String> paths = new CopyOnWriteArrayList<>();
        mServer.emptyLoads(paths);
        TestSupport.bindLast(twitterList);
        // A recorded path means the Twitter tab's next page was requested and answered empty. The
        // list must keep its ten posts.
        waitFor(() -> !paths.isEmpty(), 10000);
        TestSupport.settle(500);
        assertEquals(0, ((ViewSwitcher) twitter.findViewById(R.id.view_switcher)).getDisplayedChild());
        assertEquals(10, twitterList.getAdapter().getItemCount());
    }

    @Test
    public void allChannelsScreenHoldsTheStreamOfEveryNetwork() {
        final SocialActivity activity = Robolectric.buildActivity(SocialActivity.class,
                SocialActivity.getLaunchIntent(mContext)).setup().get();
        // The all-channels screen must host a SocialStreamFragment in its container.
        final Fragment stream = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(stream instanceof SocialStreamFragment);
        final RecyclerView list = stream.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0, 10000);
        // Each network's account is removed from the set. A missing account fails, and so does an
        // account shared by two networks, because the second remove returns false.
        final Set<String> accounts = new HashSet<>(rows(list, R.id.from));
        for (String network : NETWORKS) {
            assertTrue(accounts.toString(), accounts.remove(serverData("social").getAsJsonObject(network).get("account").getAsString()));
        }
    }

    /** The given text of each row the list's adapter binds, as the list would show them. */
    private static List<String> rows(RecyclerView list, int textId) {
        final List<String> result = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            // A new holder is created for each position with the list as its parent and is never
            // attached, so reading text does not depend on scrolling.
            final RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(p));
            list.getAdapter().bindViewHolder(holder, p);
            result.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return result;
    }

    /** Index of the youngest post (posts hold their age in minutes first). */
    private static int newest(JsonArray posts) {
        int result = 0;
        for (int i = 1; i < posts.size(); i++) {
            // Element 0 of each post is its age. Strict less keeps the first post on ties, and an
            // empty or single-post array yields 0.
            if (posts.get(i).getAsJsonArray().get(0).getAsLong() < posts.get(result).getAsJsonArray().get(0).getAsLong()) {
                result = i;
            }
        }
        return result;
    }
}
