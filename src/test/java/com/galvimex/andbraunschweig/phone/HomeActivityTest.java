/*
 * Launches the home screen before each test against the test server rule and checks its two loaded
 * parts: the match cards in a ViewPager and the mixed news and social stream in a RecyclerView.
 * The card tests read HomeMatchesAdapter, get the current card's fragment with instantiateItem and
 * finishUpdate, click its view and inspect the started intent. The stream tests wait for pages of
 * 25 rows and trigger the next page by scrolling or by rebinding the last row. click binds a row
 * before clicking it. Every wait polls with a timeout so that asynchronous loads finish before the
 * assertions run.
 */
package com.galvimex.andbraunschweig.phone;

import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.adapter.HomeMatchesAdapter;
import com.galvimex.andbraunschweig.adapter.HomeStreamAdapter;
import com.galvimex.andbraunschweig.fragment.matchcenter.MatchCenterDetailFragment.MatchDetailAdapter;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.sportfive.model.news.NewsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home's match cards (the relevant match first, prev/next, a tap opens the match centre)
 * and its news and social stream (paging by cursor, taps open the news or the post).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();
    /**
     * Created anew in setUp for every test, so each test starts with fresh loads from the server.
     */
    private HomeActivity mHome;

    @Before
    public void setUp() throws Exception {
        mHome = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void matchCardsStartAtTheLiveMatchAndOpenItsLiveTicker() {
        final View cards = mHome.findViewById(R.id.home_matches);
        final ViewPager pager = cards.findViewById(R.id.view_pager);
        // The adapter exists before the data arrives; a count above zero means the matches have
        // loaded.
        waitFor(() -> pager.getAdapter().getCount() > 0, 10000);
        final HomeMatchesAdapter adapter = (HomeMatchesAdapter) pager.getAdapter();
        final int current = pager.getCurrentItem();
        final Match match = adapter.getMatch(current);
        assertTrue(match.isLive());
        // The live card is neither first nor last, so both previous and next can be tried from it.
        assertTrue(current > 0 && current < adapter.getCount() - 1);

        // Previous and then next must land back on the starting card; each wait gives the pager
        // time to change page.
        cards.findViewById(R.id.btn_previous).performClick();
        waitFor(() -> pager.getCurrentItem() == current - 1, 2000);
        cards.findViewById(R.id.btn_next).performClick();
        waitFor(() -> pager.getCurrentItem() == current, 2000);

        // finishUpdate ends the pager update that instantiateItem began, so the card's fragment is
        // in place with a view to click.
        final Fragment card = (Fragment) adapter.instantiateItem(pager, current);
        adapter.finishUpdate(pager);
        card.getView().performClick();
        final Intent intent = shadowOf(mHome).getNextStartedActivity();
        assertEquals(MatchCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(match.match_id, intent.getLongExtra(MatchCenterActivity.EXTRA_MATCH_ID, 0));
        // A live match opens the match centre on its live tab.
        assertEquals(MatchDetailAdapter.POSITION_LIVE, intent.getIntExtra(MatchCenterActivity.EXTRA_PAGE_TYPE, 0));
    }

    /** The adapter's own list handed back keeps every card; new matches replace the cards made. */
    @Test
    public void matchCardsKeepTheirOwnListAndShowNewMatches() {
        final ViewPager pager = mHome.findViewById(R.id.home_matches).findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() > 0, 10000);
        final HomeMatchesAdapter adapter = (HomeMatchesAdapter) pager.getAdapter();
        final int count = adapter.getCount();
        adapter.setData(adapter.getData());
        assertEquals(count, adapter.getCount());

        // Rotating a copy by one moves every match to a new position (the last becomes first), so
        // a card still holding its old match would report the wrong id when clicked.
        final List<Match> moved = new ArrayList<>(adapter.getData());
        Collections.rotate(moved, 1);
        adapter.setData(moved);
        // Idling the main looper lets the pager apply the new data before the current card is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        final int current = pager.getCurrentItem();
        final Fragment card = (Fragment) adapter.instantiateItem(pager, current);
        adapter.finishUpdate(pager);
        card.getView().performClick();
        // The clicked card must open the match that now sits at that position in the rotated list.
        assertEquals(moved.get(current).match_id,
                shadowOf(mHome).getNextStartedActivity().getLongExtra(MatchCenterActivity.EXTRA_MATCH_ID, 0));
    }

    @Test
    public void streamPagesByCursorAndOpensNewsAndPosts() {
        final RecyclerView stream = mHome.findViewById(R.id.recycler_view);
        waitFor(() -> stream.getAdapter() != null && stream.getAdapter().getItemCount() > 0, 10000);
        final HomeStreamAdapter adapter = (HomeStreamAdapter) stream.getAdapter();
        // The first page holds 25 rows; scrolling to the last of them, position 24, must make the
        // adapter fetch the next page and grow to 50.
        assertEquals(25, adapter.getItemCount());

        stream.scrollToPosition(24);
        waitFor(() -> adapter.getItemCount() == 50, 10000);

        int news = -1;
        int social = -1;
        // Finds the first news row and the first social row, stopping once both are found or the
        // list ends.
        for (int i = 0; i < adapter.getItemCount() && (news < 0 || social < 0); i++) {
            if (adapter.getItemViewType(i) == HomeStreamAdapter.TYPE_NEWS && news < 0) {
                news = i;
            } else if (adapter.getItemViewType(i) == HomeStreamAdapter.TYPE_SOCIAL && social < 0) {
                social = i;
            }
        }
        // Both kinds must appear among the 50 loaded rows.
        assertTrue(news >= 0 && social >= 0);

        Intent intent = click(stream, news);
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        final NewsModel model = intent.getParcelableExtra(NewsDetailActivity.PARAM_NEWS);
        assertTrue(model.getNewsModelTeaser().getTitle().length() > 0);

        intent = click(stream, social);
        assertEquals(WebActivityWithUp.class.getName(), intent.getComponent().getClassName());
        // A social post opens in the web screen with a URL on the loopback address.
        assertTrue(intent.getStringExtra(WebActivityWithUp.PARAM_URL).startsWith("http://127.0.0.1"));
    }

    /** A stream page that fails to load is asked for again when the last row is bound again. */
    @Test
    public void failedStreamPageIsAskedForAgain() throws Exception {
        final RecyclerView stream = mHome.findViewById(R.id.recycler_view);
        waitFor(() -> stream.getAdapter() != null && stream.getAdapter().getItemCount() == 25, 10000);
        // Loads are made to fail only after the first page is in, so the request for the second
        // page is the one that gets dropped.
        mServer.failLoads();
        TestSupport.bindLast(stream);
        waitFor(() -> mServer.dropped() > 0, 10000);
        // With the server running again, rebinding the last row until 50 rows appear shows that
        // the failed page is requested again rather than given up.
        mServer.start();
        TestSupport.bindLastUntil(stream, () -> stream.getAdapter().getItemCount() == 50);
    }

    /**
     * Scrolls the row into view, waits until it has a view holder, clicks it, and returns the
     * intent the click started, or null if it started none.
     */
    private Intent click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(mHome).getNextStartedActivity();
    }
}
