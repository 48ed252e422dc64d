package com.galvimex.andbraunschweig.fragment.matchcenter;

import static com.galvimex.andbraunschweig.TestSupport.settle;
import static com.galvimex.andbraunschweig.TestSupport.texts;
import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static com.galvimex.andbraunschweig.TestSupport.waitForDrawn;
import static com.galvimex.andbraunschweig.adapter.MatchEventsAdapter.POSITION_COMMENT;
import static com.galvimex.andbraunschweig.adapter.MatchEventsAdapter.POSITION_GOAL;
import static com.galvimex.andbraunschweig.adapter.MatchEventsAdapter.POSITION_PICTURE;
import static com.galvimex.andbraunschweig.adapter.MatchEventsAdapter.POSITION_SUBSTITUTION;
import static com.galvimex.andbraunschweig.adapter.MatchEventsAdapter.POSITION_TIME_TABLE;
import static com.galvimex.andbraunschweig.adapter.MatchEventsAdapter.POSITION_TWIT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.adapter.LineupAdapter2;
import com.galvimex.andbraunschweig.adapter.MatchCenterHighlightsAdapter;
import com.galvimex.andbraunschweig.adapter.ScorersAdapter;
import com.galvimex.andbraunschweig.fragment.matchcenter.MatchCenterDetailFragment.MatchDetailAdapter;
import com.galvimex.andbraunschweig.phone.MatchCenterActivity;
import com.galvimex.andbraunschweig.phone.PlayerInfoActivity;
import com.galvimex.andbraunschweig.phone.RankingActivity;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.sportfive.model.squad.SquadModel;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The match centre's tab pages, opened on a match and page type as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MatchCenterTabsTest {

    /**
     * The package name; the expected share texts build the drawable resource URI and the store
     * link from it.
     */
    private static final String APP = "com.galvimex.andbraunschweig";

    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();
    /**
     * Kept so that the polling test can pause, stop and destroy the activity itself.
     */
    private ActivityController<MatchCenterActivity> mController;
    private MatchCenterActivity mActivity;
    /**
     * Set by the page change listener that open adds; waitForMatch accepts a match only while this
     * is SCROLL_STATE_IDLE.
     */
    private int mScrollState;

    /** Near kick-off the ticker merges the events with the tweets, newest first. */
    @Test
    public void liveTickerMergesEventsAndTweetsNewestFirstAndSharesAGoal() {
        // Tournament 2, match 1005, opened directly on the live ticker tab.
        open(2, 1005, MatchDetailAdapter.POSITION_LIVE);
        assertEquals("LIVE", currentTab());
        final Fragment live = page(MatchDetailAdapter.POSITION_LIVE);
        final RecyclerView list = live.requireView().findViewById(R.id.recycler_view);
        // Kick-off 30 minutes ago: six events so far and the five tweets of the match-day stream.
        waitFor(() -> list.getAdapter().getItemCount() == 11, 10000);
        // Child 1 of the switcher holds the list; the empty-ticker case later waits for child 2
        // instead.
        assertEquals(1, ((ViewAnimator) live.requireView().findViewById(R.id.view_switcher)).getDisplayedChild());
        // Newest first: the 29th-minute goal leads, and tweets sit between events according to
        // their times.
        assertArrayEquals(new int[]{POSITION_GOAL, POSITION_TWIT, POSITION_COMMENT, POSITION_COMMENT, POSITION_TWIT,
                POSITION_GOAL, POSITION_COMMENT, POSITION_TIME_TABLE, POSITION_TWIT, POSITION_TWIT, POSITION_TWIT}, types(list));
        // Row 0 is the newest entry, the equaliser to 1 : 1 in the 29th minute.
        final View goal = row(list, 0);
        assertTrue(texts(goal).toString(), texts(goal).containsAll(List.of("29'", "1 : 1", "Tor für Fortuna Düsseldorf")));
        assertTrue(texts(row(list, 1)).contains("@EintrachtBS"));

        // The tap opens the share dialog; shareText waits for it, reads its message and dismisses
        // it.
        goal.findViewById(R.id.iv_share).performClick();
        // Four lines: the score line, the event's comment, an android.resource URI of a drawable
        // and the store link.
        assertEquals("Braunschweig 1 - 1 Düsseldorf\nDer Ausgleich: Otto trifft aus kurzer Distanz.\n"
                + "android.resource://" + APP + "/drawable/eintracht_teaser\n"
                + "https://play.google.com/store/apps/details?id=" + APP, shareText());
    }

    /** The ticker's other branches: far from kick-off only the events (once), or the empty text. */
    @Test
    public void tickerAwayFromKickOffShowsEventsOnlyOrItsEmptyText() {
        // Match 1004 lies far from kick-off, so the ticker shows the events alone.
        open(2, 1004, MatchDetailAdapter.POSITION_LIVE);
        final RecyclerView list = list(MatchDetailAdapter.POSITION_LIVE);
        // Eleven events less the final whistle, which only cup tickers show.
        waitFor(() -> list.getAdapter().getItemCount() == 10, 10000);
        // The ten events in the list's order, with no tweet type among them.
        assertArrayEquals(new int[]{POSITION_GOAL, POSITION_SUBSTITUTION, POSITION_PICTURE, POSITION_SUBSTITUTION,
                POSITION_GOAL, POSITION_TIME_TABLE, POSITION_TIME_TABLE, POSITION_COMMENT, POSITION_GOAL,
                POSITION_TIME_TABLE}, types(list));
        // Events that no notification sent are shared as text.
        row(list, 1).findViewById(R.id.iv_share).performClick();
        // Only three lines this time: no image URI sits between the comment and the store link.
        assertEquals("Hertha 0 - 3 Braunschweig\nWechsel bei der Eintracht: Lehmann kommt für Hartmann.\n"
                + "https://play.google.com/store/apps/details?id=" + APP, shareText());

        // A second open builds a new activity; mActivity and mController now refer to it.
        open(2, 1006, MatchDetailAdapter.POSITION_LIVE);
        final View empty = page(MatchDetailAdapter.POSITION_LIVE).requireView();
        // Child 2 of the switcher is the empty state, shown when the ticker has no events at all.
        waitFor(() -> ((ViewAnimator) empty.findViewById(R.id.view_switcher)).getDisplayedChild() == 2, 10000);
        assertEquals("Noch keine Ereignisse im Liveticker", text(empty, R.id.no_results_view));

        // A cup ticker keeps the final whistle.
        open(3, 1102, MatchDetailAdapter.POSITION_LIVE);
        // Tournament 3 is the cup, so the activity's cup button is checked.
        assertTrue(((Checkable) mActivity.findViewById(R.id.btn_cup)).isChecked());
        final RecyclerView cup = list(MatchDetailAdapter.POSITION_LIVE);
        // Eleven rows here, against ten for match 1004, because the final whistle stays in.
        waitFor(() -> cup.getAdapter().getItemCount() == 11, 10000);
        // The final whistle is the newest event, so it is row 0, as a time-table row.
        assertEquals(POSITION_TIME_TABLE, cup.getAdapter().getItemViewType(0));
        assertEquals("Abpfiff! Die Eintracht steht im Achtelfinale.", text(row(cup, 0), R.id.text_match_event_comment));
    }

    /** Opened as the line-up push does: both line-ups, the bench, substitutions, goals, cards. */
    @Test
    public void lineupsShowStartersBenchSubstitutionsGoalsAndCards() {
        // Built with the same launch intent a line-up push uses, here for match 1004 on the field
        // tab with the push's text.
        open(MatchCenterActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), 2, 1004, 1,
                MatchDetailAdapter.POSITION_FIELD, "Die Aufstellung ist da"), 1004);
        assertEquals("AUFSTELLUNG", currentTab());
        final Fragment lineups = page(MatchDetailAdapter.POSITION_FIELD);
        final RecyclerView list = lineups.requireView().findViewById(R.id.recycler_view);
        // Logos, 11 pairs of starters, the bench header, 5 bench rows (Hertha has 3 substitutes).
        waitFor(() -> list.getAdapter().getItemCount() == 18, 10000);
        assertEquals(1, ((ViewAnimator) lineups.requireView().findViewById(R.id.view_switcher)).getDisplayedChild());
        // Worked from the count of 18: row 0 holds the logos, rows 1 to 11 the starter pairs, so
        // the bench header is row 12 and rows 13 to 17 the bench.
        assertEquals(12, indexOfType(list, LineupAdapter2.TYPE_BENCH));

        // Row 5, the home half: a starter with a card.
        final View frank = side(row(list, 5), R.id.home_container, "Sven Frank");
        assertEquals(View.VISIBLE, frank.findViewById(R.id.card).getVisibility());
        // getCreatedFromResId names the resource the card's drawable was loaded from, so it proves
        // the yellow card rather than just some image.
        assertEquals(R.drawable.match_center_lineup_yellow_card,
                shadowOf(((ImageView) frank.findViewById(R.id.card)).getDrawable()).getCreatedFromResId());

        final View schroeder = side(row(list, 10), R.id.away_container, "Tom Schröder");
        assertEquals(View.VISIBLE, schroeder.findViewById(R.id.goal).getVisibility());
        // Two goals show the goal icon with a count text; one goal, as for Weber below, shows the
        // icon and hides the count.
        assertEquals("2 Tore", ((TextView) schroeder.findViewById(R.id.player_goal_text)).getText().toString());
        final View weber = side(row(list, 8), R.id.away_container, "David Weber");
        assertEquals(View.VISIBLE, weber.findViewById(R.id.goal).getVisibility());
        assertEquals(View.GONE, weber.findViewById(R.id.player_goal_text).getVisibility());

        // Row 11 carries a player taken off on each side; each shows the sub-out mark, no sub-in
        // mark, and substitution number 1.
        for (View off : new View[]{side(row(list, 11), R.id.home_container, "Julian Seidel"),
                side(row(list, 11), R.id.away_container, "Ben Hartmann")}) {
            assertEquals(View.VISIBLE, off.findViewById(R.id.sub_out).getVisibility());
            assertEquals(View.GONE, off.findViewById(R.id.sub_in).getVisibility());
            assertEquals("1", ((TextView) off.findViewById(R.id.sub_number)).getText().toString());
        }
        // Bound again, as when recycled, to a player without goals: no goal count is left.
        final View recycled = side(rebound(list, 10, 11), R.id.away_container, "Ben Hartmann");
        assertEquals(View.GONE, recycled.findViewById(R.id.goal).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.player_goal_text).getVisibility());

        // Bench rows run from 13 to 17; Hertha's three substitutes fill 13 to 15, so in row 16
        // only the away half holds a player.
        final View bench = row(list, 16);
        // INVISIBLE rather than GONE: the empty home half still takes its place in the row.
        assertEquals(View.INVISIBLE, bench.findViewById(R.id.home_container).getVisibility());
        final View lehmann = side(bench, R.id.away_container, "Finn Lehmann");
        assertEquals(View.VISIBLE, lehmann.findViewById(R.id.sub_in).getVisibility());
        assertEquals(View.GONE, lehmann.findViewById(R.id.card).getVisibility());
    }

    /** Home and away values per row; the club keeps the blue side, home or away. */
    @Test
    public void statisticsShowHomeAndAwayRowsInTheClubsColourOnItsSide() {
        // Match 1004 is played away at Hertha, so the club's values are the away column.
        open(2, 1004, MatchDetailAdapter.POSITION_STATISTIC);
        final RecyclerView list = list(MatchDetailAdapter.POSITION_STATISTIC);
        // One row per statistic title below, eleven in all.
        waitFor(() -> list.getAdapter().getItemCount() == 11, 10000);
        final int[] titles = {R.string.stat_possession, R.string.stat_duels_won, R.string.stat_duels, R.string.stat_shots,
                R.string.stat_shots_on_goal, R.string.stat_corners, R.string.stat_offsides, R.string.stat_fouls,
                R.string.stat_passes, R.string.stat_accuracy_passes, R.string.stat_crosses};
        // Home value then away value for each row, in the order of the titles.
        final String[][] values = {{"45%", "56%"}, {"48", "52"}, {"48%", "52%"}, {"9", "15"}, {"2", "8"}, {"3", "6"},
                {"2", "1"}, {"14", "11"}, {"388", "471"}, {"76%", "81%"}, {"12", "19"}};
        for (int i = 0; i < titles.length; i++) {
            final View row = row(list, i);
            assertEquals(List.of(values[i][0], mActivity.getString(titles[i]), values[i][1]),
                    List.of(text(row, R.id.team1_stat), text(row, R.id.title), text(row, R.id.team2_stat)));
        }
        // The bar shows the away share of possession (55.5 of 100).
        assertEquals(55, ((ProgressBar) row(list, 0).findViewById(R.id.progress)).getProgress());
        final int blue = ContextCompat.getColor(mActivity, R.color.app_blue);
        // The club plays away, so the blue colour sits on the right-hand value.
        assertEquals(blue, ((TextView) row(list, 0).findViewById(R.id.team2_stat)).getCurrentTextColor());

        // The next match, at home, opens on the same tab: the club's values now on the left.
        mActivity.findViewById(R.id.btn_next).performClick();
        // The next button moves the match pager to 1005; waitForMatch draws frames until its
        // smooth scroll has settled.
        waitForMatch(1005);
        assertEquals("STATISTIK", currentTab());
        final RecyclerView home = list(MatchDetailAdapter.POSITION_STATISTIC);
        waitFor(() -> home.getAdapter().getItemCount() == 11, 10000);
        // At home the club's 58% is on the left and the bar shows the away share, 100 − 58 = 42.
        assertEquals("58%", text(row(home, 0), R.id.team1_stat));
        assertEquals(blue, ((TextView) row(home, 0).findViewById(R.id.team1_stat)).getCurrentTextColor());
        assertEquals(42, ((ProgressBar) row(home, 0).findViewById(R.id.progress)).getProgress());
    }

    /** The matchday's games and the club's schedule, located at the match; a tap switches. */
    @Test
    public void schedulesListTheMatchdayAndTheClubsMatchesAndATapSwitchesTheMatch() {
        // Opened on the club's schedule; the matchday schedule is its neighbour in the tab pager,
        // so list can reach it too.
        open(2, 1005, MatchDetailAdapter.POSITION_SCHEDULE_TEAM_MATCHES);
        assertEquals("SPIELPLAN", currentTab());
        final RecyclerView matchday = list(MatchDetailAdapter.POSITION_SCHEDULE_ALL_MATCHES);
        // Nine games on the matchday; the last row is the one the test expects to be live.
        waitFor(() -> matchday.getAdapter().getItemCount() == 9, 10000);
        assertEquals(View.VISIBLE, row(matchday, 8).findViewById(R.id.text_match_live).getVisibility());

        final RecyclerView team = list(MatchDetailAdapter.POSITION_SCHEDULE_TEAM_MATCHES);
        // Holder 4 must be bound too, since the list is expected to scroll to the current match
        // rather than stay at the top.
        waitFor(() -> team.getAdapter().getItemCount() == 8 && team.findViewHolderForAdapterPosition(4) != null, 10000);
        // The first attached child is not position 0 and starts at or above the list's top, so the
        // list has scrolled down.
        assertTrue(team.getChildAt(0).getTop() <= 0 && team.getChildAdapterPosition(team.getChildAt(0)) > 0);
        assertEquals(View.VISIBLE, row(team, 4).findViewById(R.id.text_match_live).getVisibility());
        // A live match shows the live label in place of its matchday text.
        assertEquals(View.GONE, row(team, 4).findViewById(R.id.text_match_day).getVisibility());
        assertEquals("0 : 3", text(row(team, 3), R.id.text_match_score));
        // Rows 6 and 7 are the unscheduled and the cancelled match, each with its own wording.
        assertEquals("noch nicht terminiert", text(row(team, 6), R.id.text_match_day));
        assertEquals("abgesagt", text(row(team, 7), R.id.text_match_score));

        // Tapping another of the club's matches switches the detail to match 1006, not yet played,
        // on the same tab.
        row(team, 5).performClick();
        waitForMatch(1006);
        assertEquals("- : -", text(mActivity.getWindow().getDecorView(), R.id.match_score));
        assertEquals("SPIELPLAN", currentTab());
    }

    /** The table as a tab (own club marked, relegation rows, a tap expands) and as a screen. */
    @Test
    public void tableMarksTheClubAndExpandsATappedRowAsTabAndScreen() {
        // The first match: the pager starts at it.
        open(2, 1001, MatchDetailAdapter.POSITION_RANKING);
        // Match 1001 is the club's first match, so the pager has no previous match and hides that
        // button.
        assertEquals("TABELLE", currentTab());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.btn_previous).getVisibility());
        final RecyclerView list = list(MatchDetailAdapter.POSITION_RANKING);
        // One row per club, 18 in all.
        waitFor(() -> list.getAdapter().getItemCount() == 18, 10000);
        // The activated row marks the own club, here top of the table.
        assertTrue(row(list, 0).isActivated());
        // The shown texts of the collapsed row: rank, the value the club's row shows after its
        // rank, wins/draws/losses, goals and points.
        assertEquals(List.of("1", "20", "11/5/4", "33:21", "38"), texts(row(list, 0)));
        assertFalse(row(list, 1).isActivated());
        // Rank 14 (row 13) is not checked, rank 15 (row 14) is: the checked state marks the
        // relegation rows from there on.
        assertFalse(((Checkable) row(list, 13)).isChecked());
        assertTrue(((Checkable) row(list, 14)).isChecked());

        // A tap expands row 6; expanded detects that by the club name view, which the collapsed
        // layout lacks.
        row(list, 6).performClick();
        waitFor(() -> expanded(list, 6), 2000);
        assertEquals("Hertha BSC", text(row(list, 6), R.id.text_club));
        assertEquals(List.of("9", "5", "6"), List.of(text(row(list, 6), R.id.text_wins),
                text(row(list, 6), R.id.tv_draw), text(row(list, 6), R.id.text_looses)));
        // A second tap collapses the same row again.
        row(list, 6).performClick();
        waitFor(() -> !expanded(list, 6), 2000);

        // The same table as its own screen, built from RankingActivity's launch intent and found
        // by its fragment tag.
        final FragmentActivity screen = Robolectric.buildActivity(RankingActivity.class,
                RankingActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        final Fragment table = screen.getSupportFragmentManager().findFragmentByTag("MatchCenterRankingFragment");
        final RecyclerView rows = table.requireView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 18, 10000);
        assertTrue(row(rows, 0).isActivated());
        // The last row, rank 18, is a relegation row here too.
        assertTrue(((Checkable) row(rows, 17)).isChecked());
    }

    /** The squad by position, forwards first; a tap opens the player's info. */
    @Test
    public void squadListsPlayersByPositionAndOpensPlayerInfo() {
        // The squad tab of match 1005.
        open(2, 1005, MatchDetailAdapter.POSITION_SQUAD);
        assertEquals("KADER", currentTab());
        final RecyclerView list = list(MatchDetailAdapter.POSITION_SQUAD);
        waitFor(() -> list.getAdapter().getItemCount() == 16, 10000);
        final List<String> positions = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            positions.add(text(row(list, i), R.id.player_position));
        }
        // Forwards first: 4 forwards, 5 midfielders, 5 defenders and 2 goalkeepers make the 16
        // rows.
        final List<String> expected = new ArrayList<>(Collections.nCopies(4, "Angriff"));
        expected.addAll(Collections.nCopies(5, "Mittelfeld"));
        expected.addAll(Collections.nCopies(5, "Abwehr"));
        expected.addAll(Collections.nCopies(2, "Torwart"));
        assertEquals(expected, positions);
        // Row 0 in order: shirt number, name, position, matches played and goals.
        assertEquals(List.of("9", "Tom Schröder", "Angriff", "20", "9"), List.of(text(row(list, 0), R.id.player_number),
                text(row(list, 0), R.id.player_name), text(row(list, 0), R.id.player_position),
                text(row(list, 0), R.id.player_matches_played), text(row(list, 0), R.id.player_goals)));

        row(list, 0).performClick();
        // The tap starts PlayerInfoActivity, whose intent carries the tapped SquadModel as a
        // parcelable.
        final Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PlayerInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Tom Schröder", ((SquadModel) intent.getParcelableExtra(PlayerInfoActivity.PARAM_PLAYER)).getName());
    }

    /** Scorers page on to 30 and filter to the club; goalscorers; fair play marks the club. */
    @Test
    public void statisticListsPageFilterToTheClubAndMarkIt() {
        open(2, 1005, MatchDetailAdapter.POSITION_SCORES);
        assertEquals("SCORER", currentTab());
        final View scorers = page(MatchDetailAdapter.POSITION_SCORES).requireView();
        final RecyclerView list = scorers.findViewById(R.id.recycler_view);
        // The first page holds 25 scorers.
        waitFor(() -> list.getAdapter().getItemCount() == 25, 10000);
        // Fetching row 24 scrolls to the end of the list; the test then expects the adapter to
        // grow to 30 rows.
        row(list, 24);
        waitFor(() -> list.getAdapter().getItemCount() == 30, 10000);
        final ScorersAdapter adapter = (ScorersAdapter) list.getAdapter();
        // Set to the first position whose club id is 27; each row must be activated just when its
        // club id is 27.
        int own = -1;
        for (int i = 0; i < 30; i++) {
            assertEquals(adapter.getItem(i).getClubId() == 27, row(list, i).isActivated());
            own = own < 0 && adapter.getItem(i).getClubId() == 27 ? i : own;
        }
        row(list, own).performClick();
        final Intent player = shadowOf(mActivity).getNextStartedActivity();
        // The started intent names the scorer by id.
        assertEquals(adapter.getItem(own).getId(), player.getLongExtra(PlayerInfoActivity.PARAM_PLAYER_ID, 0));
        // The club's row, bound again to another club's player, opens nothing.
        rebound(list, own, own == 0 ? 1 : 0).performClick();
        // No activity is started, so the holder dropped the click it had for the club's player.
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // The radio button filters the list to club 27, which leaves 10 scorers.
        scorers.findViewById(R.id.rb_our_team).performClick();
        waitFor(() -> adapter.getItemCount() == 10, 10000);
        for (int i = 0; i < 10; i++) {
            assertEquals(27, adapter.getItem(i).getClubId());
        }

        // Goalscorers: the club's players by full name, the others by surname.
        final RecyclerView goals = list(MatchDetailAdapter.POSITION_STATS_GOALSCORERS);
        // The goalscorers page is reached through the tab pager like the others, with 25 rows
        // loaded.
        waitFor(() -> goals.getAdapter().getItemCount() == 25, 10000);
        final List<String> top = texts(row(goals, 0));
        // Row 0 shows rank, surname and goals.
        assertEquals(List.of("1", "Lange", "11"), top);
        // Row 8 is the club's player and shows his full name; row 9, another club's, only the
        // surname.
        assertEquals("Tom Schröder", text(row(goals, 8), R.id.text_teamname));
        assertEquals("Walter", text(row(goals, 9), R.id.text_teamname));

        final View fairplay = page(MatchDetailAdapter.POSITION_FAIRPLAY).requireView();
        final RecyclerView clubs = fairplay.findViewById(R.id.recycler_view);
        waitFor(() -> clubs.getAdapter().getItemCount() == 18, 10000);
        // Unlike the scorers page, the fair play page shows no club filter.
        assertEquals(View.GONE, fairplay.findViewById(R.id.radio_group).getVisibility());
        // The club sits at rank 13, row 12, and is the only activated row.
        assertEquals(List.of("13", "Eintracht Braunschweig", "49"), texts(row(clubs, 12)));
        for (int i = 0; i < 18; i++) {
            assertEquals(i == 12, row(clubs, i).isActivated());
        }

        // A failed load shows "no results".
        mServer.stop();
        scorers.findViewById(R.id.rb_all_clubs).performClick();
        // The loader's text turns to the no-results wording once the failed load ends.
        waitFor(() -> text(scorers, R.id.loader_text).equals("Keine Ergebnisse"), 10000);
        assertEquals(0, ((ViewAnimator) scorers.findViewById(R.id.loader)).getDisplayedChild());
    }

    /** Today's statistics poll every 30 s, and leaving the match centre ends its polls. */
    @Test
    public void todaysStatisticsPollUntilTheMatchCentreIsLeft() throws Exception {
        // Replaces the computation scheduler, so timed Rx work scheduled on it, as the test
        // expects the 30 s poll to be, runs only when the test moves this clock.
        final TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            open(2, 1005, MatchDetailAdapter.POSITION_STATISTIC);
            // Runs the actions already due at time zero, before the statistics are awaited.
            clock.triggerActions();
            final RecyclerView list = list(MatchDetailAdapter.POSITION_STATISTIC);
            waitFor(() -> list.getAdapter().getItemCount() == 11, 10000);
            final List<String> paths = new CopyOnWriteArrayList<>();
            // From here every load is answered with an empty list and its path recorded.
            mServer.emptyLoads(paths);
            // One poll interval later the statistics of match 1005 must have been requested again.
            clock.advanceTimeBy(30, TimeUnit.SECONDS);
            waitFor(() -> paths.contains("/matches/1005/statistics"), 10000);
            // Leaving the match centre; the paths recorded up to here are cleared below.
            mController.pause().stop().destroy();
            settle(500);
            paths.clear();
            // A further interval with the activity destroyed must request nothing more for match
            // 1005.
            clock.advanceTimeBy(30, TimeUnit.SECONDS);
            settle(1000);
            assertEquals(List.of(), paths.stream().filter(path -> path.startsWith("/matches/1005/")).collect(Collectors.toList()));
        } finally {
            // Restores the default scheduler handlers even when an assertion fails, so later tests
            // run on real schedulers.
            RxJavaPlugins.reset();
        }
    }

    /** No tab list holds the highlights page; on its own it shows its (empty) list. */
    @Test
    public void highlightsPageRunsOnItsOwn() {
        // A bare FragmentActivity hosts the page, since no tab list holds it.
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final MatchCenterHighlightsFragment highlights = MatchCenterHighlightsFragment.newInstance();
        // Set before the fragment is added, then switched on and off after its view exists; the
        // test passes if none of these calls throws.
        highlights.setUserVisibleHint(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, highlights).commitNow();
        final RecyclerView list = highlights.requireView().findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter() instanceof MatchCenterHighlightsAdapter);
        // The adapter starts with no rows.
        assertEquals(0, list.getAdapter().getItemCount());
        highlights.setUserVisibleHint(true);
        highlights.setUserVisibleHint(false);
    }

    /** Opens the match centre on a match and page type, as a match card or a push does. */
    private void open(int tournament, long matchId, int pageType) {
        // Fetches the tournament's matches blocking and keeps the one with the given id; if no id
        // matches, null goes into the intent.
        Match match = null;
        for (Match m : SportfiveApi.getMediaCenterApiManager().getTournamentMatches(tournament).blockingGet()) {
            match = m.match_id == matchId ? m : match;
        }
        open(MatchCenterActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), match, pageType), matchId);
    }

    private void open(Intent intent, long matchId) {
        // setup runs the activity through create, start, resume and visible.
        mController = Robolectric.buildActivity(MatchCenterActivity.class, intent).setup();
        mActivity = mController.get();
        final ViewPager matches = mActivity.findViewById(R.id.view_pager);
        // Reset for the new pager; the listener below tracks only this activity's match pager.
        mScrollState = ViewPager.SCROLL_STATE_IDLE;
        matches.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
            }
        });
        // Blocks until the detail shows the requested match.
        waitForMatch(matchId);
    }

    /** Draws frames, so that the match pager's smooth scroll settles, until the detail shows the match. */
    private void waitForMatch(long matchId) {
        // Each check first draws the window, which is what moves the pager's smooth scroll on.
        waitForDrawn(mActivity, () -> {
            final MatchCenterDetailFragment detail = detail();
            // The detail can still hold the previous match while the pager scrolls, so the match
            // id in its arguments is checked as well.
            return mScrollState == ViewPager.SCROLL_STATE_IDLE && detail != null && detail.getView() != null
                    && detail.requireArguments().<Match>getParcelable(MatchCenterDetailFragment.PARAM_MATCH).match_id == matchId;
        }, 10000);
        // Gives the detail's first loads a moment to start before the test looks at its pages.
        settle(200);
    }

    private MatchCenterDetailFragment detail() {
        // The detail fragment of the match on show, or null while none is attached.
        return (MatchCenterDetailFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.match_fragment_container);
    }

    private ViewPager tabs() {
        // The tab pager inside the detail, distinct from the activity's match pager.
        return detail().requireView().findViewById(R.id.view_pager);
    }

    private String currentTab() {
        // The title the adapter gives the selected tab, such as LIVE or STATISTIK.
        return tabs().getAdapter().getPageTitle(tabs().getCurrentItem()).toString();
    }

    /** The detail's page of the type (the tab pager keeps it and its neighbours). */
    private Fragment page(int type) {
        final ViewPager tabs = tabs();
        final MatchDetailAdapter adapter = (MatchDetailAdapter) tabs.getAdapter();
        // instantiateItem returns the fragment at the type's position; finishUpdate closes the
        // update as a pager does after instantiating, and the wait lets the page's view be
        // created.
        final Fragment page = (Fragment) adapter.instantiateItem(tabs, adapter.getPositionByType(type));
        adapter.finishUpdate(tabs);
        waitFor(() -> page.getView() != null, 5000);
        return page;
    }

    private RecyclerView list(int type) {
        return page(type).requireView().findViewById(R.id.recycler_view);
    }

    /** The text of the share dialog that the last tap opened. */
    private String shareText() {
        // The dialog is added to the detail's child fragment manager, possibly after a posted
        // step, so its tag is awaited first.
        waitFor(() -> detail().getChildFragmentManager().findFragmentByTag("ShareDialogFragment") != null, 5000);
        final DialogFragment share = (DialogFragment) detail().getChildFragmentManager().findFragmentByTag("ShareDialogFragment");
        waitFor(() -> share.getDialog() != null && share.getDialog().isShowing(), 5000);
        final Dialog dialog = share.requireDialog();
        // The share text is the dialog's standard message view.
        final String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissed so that a later call, looking up the same tag, finds the next dialog rather
        // than this one.
        share.dismissAllowingStateLoss();
        settle(100);
        return text;
    }

    private static int[] types(RecyclerView list) {
        // Asks the adapter for every position, including rows not attached to the list.
        final int[] types = new int[list.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = list.getAdapter().getItemViewType(i);
        }
        return types;
    }

    /**
     * The first position of the given view type, or -1 if there is none.
     */
    private static int indexOfType(RecyclerView list, int type) {
        final int[] types = types(list);
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return i;
            }
        }
        return -1;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls so the row is laid out; waitFor fails the test if no holder appears within 2 s.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row holder bound to one position and then, as when recycled, to another. */
    private static View rebound(RecyclerView list, int first, int then) {
        final RecyclerView.Adapter adapter = list.getAdapter();
        // A holder created outside the list's pool, bound twice as a recycled holder would be;
        // only its item view is returned.
        final RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    private static boolean expanded(RecyclerView list, int position) {
        final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Only the expanded row layout contains the club name view, so its presence marks
        // expansion.
        return holder != null && holder.itemView.findViewById(R.id.text_club) != null;
    }

    /** The home or away half of a line-up row, checked to show the player. */
    private static View side(View row, int id, String name) {
        // Asserts the half shows the named player, so a wrong row fails here rather than at a
        // later check.
        final View side = row.findViewById(id);
        assertEquals(name, text(side, R.id.name));
        return side;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
