/*
 * Runs the match centre with native graphics so that logos loaded by Picasso have real pixels,
 * with the test server rule supplying league and cup data. launch builds the activity and adds a
 * page-change listener that records the pager's scroll state in mScrollState. waitForMatch then
 * draws frames until the pager is idle on a given match id and the detail fragment's argument
 * holds that same match. Helpers read the detail's inner tab pager for titles and selection, the
 * score text, and the centre pixel of a logo, so team sides can be compared by colour alone.
 */
package com.galvimex.andbraunschweig.phone;

import static com.galvimex.andbraunschweig.TestSupport.settle;
import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static com.galvimex.andbraunschweig.TestSupport.waitForDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.adapter.MatchCenterMatchesAdapter;
import com.galvimex.andbraunschweig.fragment.matchcenter.MatchCenterDetailFragment;
import com.galvimex.andbraunschweig.fragment.matchcenter.MatchCenterDetailFragment.MatchDetailAdapter;
import com.galvimex.andsportfive.bo.match.Match;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The match centre pages through matches (detail, tab, toolbar follow) and switches league/cup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchCenterActivityTest {

    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();
    /**
     * Both are set by launch, which each test calls once before using them.
     */
    private MatchCenterActivity mActivity;
    private ViewPager mMatches;
    /**
     * Last scroll state the pager reported, written only by the listener in launch; it starts at
     * 0, which is SCROLL_STATE_IDLE, until the first scroll is reported.
     */
    private int mScrollState;

    @Test
    public void pagesThroughTheMatchesAndSwitchesLeagueAndCup() {
        launch();
        // No match id: the first match not older than a day, the live one (5th of 8).
        waitForMatch(1005);
        // Eight league matches with the live one at index 4, so both previous and next exist.
        assertEquals(8, mMatches.getAdapter().getCount());
        assertEquals(4, mMatches.getCurrentItem());
        assertEquals("1 : 1", score());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.btn_previous).getVisibility());
        // Page type 0 is the matchday tab.
        assertEquals("SPIELTAG", currentTab());

        // Collapsed, the toolbar shows the logos and score instead of the league/cup switch.
        ((AppBarLayout) mActivity.findViewById(R.id.appbar)).setExpanded(false, false);
        waitFor(() -> mActivity.findViewById(R.id.score_in_toolbar).getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.GONE, mActivity.findViewById(R.id.radio_group).getVisibility());
        final ImageView homeLogo = mActivity.findViewById(R.id.toolbar_home_name);
        final ImageView awayLogo = mActivity.findViewById(R.id.toolbar_away_name);
        // Logos load asynchronously and colour returns 0 until a view holds a Picasso drawable, so
        // this waits for both logos before comparing.
        waitFor(() -> colour(homeLogo) != 0 && colour(awayLogo) != 0, 10000);
        // The club is the home side of this match, so this colour serves as the club logo's colour
        // in the checks that follow.
        final int braunschweig = colour(homeLogo);
        assertNotEquals(braunschweig, colour(awayLogo));

        // The tab the user picks is kept for the next match.
        selectTab(MatchDetailAdapter.POSITION_STATISTIC);
        mActivity.findViewById(R.id.btn_previous).performClick();
        waitForMatch(1004);
        assertEquals(3, mMatches.getCurrentItem());
        assertEquals("0 : 3", score());
        assertEquals("STATISTIK", currentTab());
        // Hertha - Braunschweig: the club's logo moves to the away side.
        waitFor(() -> colour(awayLogo) == braunschweig, 10000);
        assertNotEquals(braunschweig, colour(homeLogo));

        // Two steps forward from 1004 pass the live match 1005 on the way to the coming match
        // 1006; waiting after each click keeps the next click from racing the scroll.
        mActivity.findViewById(R.id.btn_next).performClick();
        waitForMatch(1005);
        mActivity.findViewById(R.id.btn_next).performClick();
        waitForMatch(1006);
        assertEquals("- : -", score());
        // The coming match has no statistics tab: the detail opens on its first tab.
        assertEquals("LIVE", currentTab());

        // The cup: its matches, opened on the coming one, the last page; no table tabs.
        mActivity.findViewById(R.id.btn_cup).performClick();
        // The cup has three matches and opens on 1103 at index 2; as that is the last page, next
        // is INVISIBLE.
        waitForMatch(1103);
        assertEquals(3, mMatches.getAdapter().getCount());
        assertEquals(2, mMatches.getCurrentItem());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.btn_next).getVisibility());
        final List<String> titles = tabTitles();
        assertFalse(titles.toString(), titles.contains("TABELLE") || titles.contains("FAIRPLAY"));

        mActivity.findViewById(R.id.btn_league).performClick();
        // Back in the league, the pager returns to the live match at index 4, as on the first
        // load.
        waitForMatch(1005);
        assertEquals(4, mMatches.getCurrentItem());
    }

    @Test
    public void failedLoadSaysThereAreNoResultsAndOpensNoMatch() {
        // The server is stopped before launch so the match load fails from the start.
        mServer.stop();
        launch();
        final TextView loader = mActivity.findViewById(R.id.loader_text);
        waitFor(() -> mActivity.getString(R.string.progress_no_results).equals(loader.getText().toString()), 10000);
        // The switcher stays on its first child and no detail fragment is added.
        assertEquals(0, ((ViewSwitcher) mActivity.findViewById(R.id.view_switcher)).getDisplayedChild());
        assertNull(detail());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.btn_previous).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.btn_next).getVisibility());
    }

    private void launch() {
        mActivity = Robolectric.buildActivity(MatchCenterActivity.class,
                MatchCenterActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        mMatches = mActivity.findViewById(R.id.view_pager);
        mMatches.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
            }
        });
    }

    /**
     * Draws frames while waiting, so that the pager's smooth scroll settles, until the pager rests
     * on the match and the detail shows it.
     */
    private void waitForMatch(long matchId) {
        waitForDrawn(mActivity, () -> {
            final MatchCenterMatchesAdapter adapter = (MatchCenterMatchesAdapter) mMatches.getAdapter();
            final MatchCenterDetailFragment detail = detail();
            // Requires, in order: loaded matches, the current item being the wanted match, no
            // scroll in progress, a detail fragment with a view, and that fragment's match
            // argument having the same id. Each null check guards the call that follows it.
            return adapter.getCount() > 0 && adapter.getMatch(mMatches.getCurrentItem()).match_id == matchId
                    && mScrollState == ViewPager.SCROLL_STATE_IDLE
                    && detail != null && detail.getView() != null
                    && detail.requireArguments().<Match>getParcelable(MatchCenterDetailFragment.PARAM_MATCH).match_id == matchId;
        }, 10000);
        // A short settle after the condition holds gives follow-up UI updates time to run before
        // the caller's assertions.
        settle(200);
    }

    private MatchCenterDetailFragment detail() {
        // Null until the activity has added a detail fragment to the container, as in the
        // failed-load test.
        return (MatchCenterDetailFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.match_fragment_container);
    }

    private ViewPager tabs() {
        // The tab pager is looked up again on every call, so it follows a detail fragment that was
        // replaced for a new match; requireView throws if the detail has no view yet.
        return detail().requireView().findViewById(R.id.view_pager);
    }

    private String currentTab() {
        return tabs().getAdapter().getPageTitle(tabs().getCurrentItem()).toString();
    }

    private List<String> tabTitles() {
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs().getAdapter().getCount(); i++) {
            titles.add(tabs().getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    private void selectTab(int type) {
        // Passing false selects the tab without a smooth scroll, so the change takes effect at
        // once.
        tabs().setCurrentItem(((MatchDetailAdapter) tabs().getAdapter()).getPositionByType(type), false);
    }

    private String score() {
        return ((TextView) mActivity.findViewById(R.id.match_score)).getText().toString();
    }

    /** The centre colour of the logo Picasso loaded into the view, 0 while none is loaded. */
    private static int colour(ImageView view) {
        final Drawable drawable = view.getDrawable();
        // Only a drawable whose class is named PicassoDrawable counts as a loaded logo, and any
        // other drawable reads as 0; the cast below relies on that class being a BitmapDrawable.
        if (drawable == null || !drawable.getClass().getSimpleName().equals("PicassoDrawable")) {
            return 0;
        }
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Samples the bitmap's centre pixel, for example (50, 50) for a 100 by 100 logo; integer
        // division rounds down for odd sizes.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
