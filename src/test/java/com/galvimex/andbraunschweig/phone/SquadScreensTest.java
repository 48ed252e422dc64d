/*
 * Drives the squad and player-info screens against the server rule and checks what they show
 * against the same server data, read back through serverPlayers. Each test builds an activity with
 * Robolectric and then polls with waitFor, because the screens load asynchronously. Squad tabs are
 * compared in the order of POSITIONS, so pager tab i must hold exactly the players whose position
 * column equals POSITIONS[i]. assertPlayerShown fixes the expected stats layout: a season header,
 * nine season rows, a career header, then two career rows.
 */
package com.galvimex.andbraunschweig.phone;

import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.fragment.PlayerCardFragment;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.sportfive.model.squad.SquadModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The club's squad screen (position tabs, logo, player card) and player info, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SquadScreensTest {

    /**
     * Server position values in tab order. Index i maps to pager tab i and, in assertPlayerShown,
     * to the i-th position string resource, so reordering this array breaks both checks.
     */
    private static final String[] POSITIONS = {"goalie", "defenseman", "mid-fielder", "forward"};

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Serves the squad data these tests compare against; failedSquadLoadSaysThereAreNoResults
     * stops it to make the load fail.
     */
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    @Test
    public void squadShowsPositionTabsTheLogoAndPlayerCards() {
        // setup() drives the activity through create, start and resume, so the squad request has
        // already been issued when it returns.
        final SquadActivity activity = Robolectric.buildActivity(SquadActivity.class,
                SquadActivity.getLaunchIntent(mContext)).setup().get();
        final ViewSwitcher switcher = activity.findViewById(R.id.view_switcher);
        // Child 1 of the switcher is the loaded content and child 0 holds the loader text, as the
        // failure test shows; waits up to 10000 ms.
        waitFor(() -> switcher.getDisplayedChild() == 1, 10000);

        final ViewPager pager = activity.findViewById(R.id.view_pager);
        // Four tabs, one per entry in POSITIONS.
        assertEquals(4, pager.getAdapter().getCount());
        final List<String> tabs = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
            // Switching without smooth scrolling and then idling the main looper lets the pager
            // attach the tab's fragment; without the idle, tabFragment may find no fragment or a
            // fragment with no view yet.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            final RecyclerView list = tabFragment(activity, pager, i).getView().findViewById(R.id.recycler_view);
            final List<String> names = new ArrayList<>();
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                // Builds and binds a holder for every adapter position instead of reading attached
                // children, so rows outside the visible area are counted too; view type 0 is used
                // for every row, matching a list with a single row layout.
                final RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
                list.getAdapter().bindViewHolder(holder, p);
                names.add(((TextView) holder.itemView.findViewById(R.id.player_name)).getText().toString());
            }
            // The tab title is the failure message. Names must match server order, e.g. tab 0 must
            // list every goalie row's "firstname lastname" in the order the server data has them.
            assertEquals(tabs.get(i), serverNames(POSITIONS[i]), names);
        }
        // Tab titles in POSITIONS order, as the screen labels them.
        assertEquals(Arrays.asList("TOR", "ABWEHR", "MITTELFELD", "STURM"), tabs);

        // Returns to the goalkeeper tab so its fragment is attached and has its list laid out
        // before the row click.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment goalkeepers = tabFragment(activity, pager, 0);
        final RecyclerView list = goalkeepers.getView().findViewById(R.id.recycler_view);
        // The first attached row is the first goalie; the card it opens is added to the tab
        // fragment's child fragment manager, not the activity's.
        list.getChildAt(0).performClick();
        waitFor(() -> goalkeepers.getChildFragmentManager().findFragmentByTag("PlayerCardFragment") != null, 5000);
        assertTrue(goalkeepers.getChildFragmentManager().findFragmentByTag("PlayerCardFragment") instanceof PlayerCardFragment);
        // Opening the card also logs, under the Analytics tag, a screen path of "/kader/Tor/" plus
        // the first goalie's full name; startsWith allows further text after the name.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(
                log -> log.msg.startsWith("screen /kader/Tor/" + serverNames("goalie").get(0))));

        // The club logo opens a dialog fragment on the activity's own fragment manager under
        // PicTeamFragment.TAG_FG.
        activity.findViewById(R.id.image_club).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SquadActivity.PicTeamFragment.TAG_FG) != null, 5000);
        final DialogFragment logo = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SquadActivity.PicTeamFragment.TAG_FG);
        assertTrue(logo instanceof SquadActivity.PicTeamFragment);
        assertTrue(logo.getDialog().isShowing());
        final ImageView image = logo.getDialog().findViewById(R.id.iv_team);
        // The logo image loads asynchronously, so a non-null drawable within 10000 ms is the only
        // check on the picture.
        waitFor(() -> image.getDrawable() != null, 10000);
    }

    @Test
    public void failedSquadLoadSaysThereAreNoResults() {
        // With the server stopped, the squad request fails and the screen must show the no-results
        // text.
        mServer.stop();
        final SquadActivity activity = Robolectric.buildActivity(SquadActivity.class,
                SquadActivity.getLaunchIntent(mContext)).setup().get();
        final TextView loader = activity.findViewById(R.id.loader_text);
        waitFor(() -> activity.getString(R.string.progress_no_results).equals(loader.getText().toString()), 10000);
        // Still on child 0, so the pager is never revealed after a failed load.
        assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.view_switcher)).getDisplayedChild());
    }

    @Test
    public void playerInfoShowsThePlayerGivenOrFoundByIdAndClosesForAnUnknownId() {
        // Uses the same club and tournament ids as the app, so the model comes through the real
        // API path rather than being built by hand.
        final ClubTournament club = PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP);
        // Takes the third server row as the player passed in directly.
        final JsonObject row = serverPlayers().get(2);
        SquadModel player = null;
        // blockingGet runs the request synchronously on the test thread. The loop keeps the model
        // whose id equals the row's id, and player stays null if none matches.
        for (SquadModel p : SportfiveApi.getMediaCenterApiManager().getSquadList(club.tournamentId, club.teamId).blockingGet()) {
            if (p.getId() == row.get("id").getAsLong()) {
                player = p;
            }
        }
        // Launched with a full model, nothing is awaited, so the activity must fill its views
        // during setup.
        final PlayerInfoActivity byPlayer = Robolectric.buildActivity(PlayerInfoActivity.class,
                PlayerInfoActivity.getLaunchIntent(mContext, player)).setup().get();
        assertPlayerShown(byPlayer, row);

        final JsonObject goalie = serverPlayers().get(0);
        final PlayerInfoActivity byId = Robolectric.buildActivity(PlayerInfoActivity.class,
                PlayerInfoActivity.getLaunchIntent(mContext, goalie.get("id").getAsLong())).setup().get();
        // Launched with only an id, the activity loads the player itself, so the name is polled
        // until it is non-empty.
        waitFor(() -> text(byId, R.id.player_name).length() > 0, 10000);
        assertPlayerShown(byId, goalie);

        // An id that is absent from the server data; the activity must finish itself rather than
        // stay open.
        final PlayerInfoActivity unknown = Robolectric.buildActivity(PlayerInfoActivity.class,
                PlayerInfoActivity.getLaunchIntent(mContext, 999999L)).setup().get();
        waitFor(unknown::isFinishing, 10000);
    }

    /**
     * Checks the header fields and the whole stats list against one server row.
     */
    private static void assertPlayerShown(PlayerInfoActivity activity, JsonObject row) {
        assertEquals(row.get("firstname").getAsString() + " " + row.get("lastname").getAsString(), text(activity, R.id.player_name));
        assertEquals(row.get("number").getAsString(), text(activity, R.id.player_number));
        // The row's position is looked up in POSITIONS to pick the matching string resource below;
        // a value not in POSITIONS gives -1 and an ArrayIndexOutOfBoundsException.
        final int position = Arrays.asList(POSITIONS).indexOf(row.get("position").getAsString());
        assertEquals(activity.getString(new int[]{R.string.position_goalkeeper, R.string.position_defender,
                R.string.position_midfielder, R.string.position_forward_new}[position]), text(activity, R.id.player_position));
        // Age is the whole years from birthday to today, so a birthday whose month and day come
        // later in the year than today's counts one year fewer than the plain difference of the
        // years.
        assertEquals(Period.between(LocalDate.parse(row.get("birthday").getAsString()), LocalDate.now()).getYears() + " JAHRE",
                text(activity, R.id.player_age));

        final RecyclerView stats = activity.findViewById(R.id.recycler_view);
        final List<String> rows = new ArrayList<>();
        for (int p = 0; p < stats.getAdapter().getItemCount(); p++) {
            // Asking the adapter for each position's view type lets headers and stat rows be built
            // with their own layouts.
            final RecyclerView.ViewHolder holder = stats.getAdapter().createViewHolder(stats, stats.getAdapter().getItemViewType(p));
            stats.getAdapter().bindViewHolder(holder, p);
            final TextView header = holder.itemView.findViewById(R.id.stats_header);
            // A row that has a stats_header view is recorded as its header text; any other row is
            // recorded as "label=score" from its stat_name and stat_score views.
            rows.add(header != null ? header.getText().toString()
                    : ((TextView) holder.itemView.findViewById(R.id.stat_name)).getText() + "="
                    + ((TextView) holder.itemView.findViewById(R.id.stat_score)).getText());
        }
        final List<String> expected = new ArrayList<>();
        expected.add(activity.getString(R.string.current_season));
        // Eleven labels, aligned by index with columns; the matches and goals labels appear twice,
        // once for the season and once for the career values.
        final int[] labels = {R.string.ranking_player_matches, R.string.ranking_goals, R.string.ranking_player_assists,
                R.string.stat_yellow_cards, R.string.stat_yellow_red_cards, R.string.stat_red_cards,
                R.string.ranking_player_minutes_played, R.string.ranking_player_subs_in, R.string.ranking_player_subs_out,
                R.string.ranking_player_matches, R.string.ranking_goals};
        final String[] columns = {"matches", "goals", "assists", "yellowCards", "yellowRedCards", "redCards",
                "minutesPlayed", "substitutionsIn", "substitutionsOut", "careerMatches", "careerGoals"};
        for (int i = 0; i < labels.length; i++) {
            // Index 9 is the first career column, so the career header goes between
            // substitutionsOut and careerMatches.
            if (i == 9) {
                expected.add(activity.getString(R.string.career));
            }
            // Server values are compared as plain strings, so the screen must show them
            // unformatted, e.g. a minutesPlayed value of 90 must read "90".
            expected.add(activity.getString(labels[i]) + "=" + row.get(columns[i]).getAsString());
        }
        assertEquals(expected, rows);
    }

    private static String text(PlayerInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The pager's fragment for a tab (FragmentPagerAdapter's tag). */
    private static Fragment tabFragment(SquadActivity activity, ViewPager pager, int position) {
        // Returns null while the tab's fragment is not yet instantiated, which is why callers idle
        // the main looper after setCurrentItem.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** The server data's squad rows as objects of its columns. */
    private static List<JsonObject> serverPlayers() {
        // The squad data keeps each player as an array, with field names in a separate "columns"
        // array; each row becomes an object keyed by column, e.g. columns ["id","firstname"] and
        // player [7,"A"] give {"id":7,"firstname":"A"}.
        final List<JsonObject> result = new ArrayList<>();
        final JsonObject squad = TestSupport.serverData("squad");
        final JsonArray columns = squad.getAsJsonArray("columns");
        for (JsonElement p : squad.getAsJsonArray("players")) {
            final JsonObject row = new JsonObject();
            for (int i = 0; i < columns.size(); i++) {
                row.add(columns.get(i).getAsString(), p.getAsJsonArray().get(i));
            }
            result.add(row);
        }
        return result;
    }

    /**
     * Full names of the rows with the given position, in server order and in the "firstname
     * lastname" form the screens show.
     */
    private static List<String> serverNames(String position) {
        final List<String> result = new ArrayList<>();
        for (JsonObject row : serverPlayers()) {
            if (row.get("position").getAsString().equals(position)) {
                result.add(row.get("firstname").getAsString() + " " + row.get("lastname").getAsString());
            }
        }
        return result;
    }
}
