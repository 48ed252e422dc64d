/*
 * Shows the lineups of one match. The Match comes in through the fragment arguments, and
 * onViewCreated starts two requests: one for live match details, which go to a list adapter, and
 * one that fetches both teams' squads in parallel into a shared list. Both requests are held as
 * Disposables so each restart or view teardown can cancel the one before it. A nested adapter
 * flattens a LiveMatch into one mixed list of rows: a pitch with both formations and event icons,
 * section titles, sorted substitutions and paired bench players. A comparator orders those
 * substitutions by elapsed time.
 */
package com.galvimex.andbraunschweig.fragment.matchcenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.LineupAdapter2;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;
import com.galvimex.andbraunschweig.phone.PlayerInfoActivity;
import com.galvimex.andsportfive.bo.match.LiveMatch;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.bo.match.Player;
import com.galvimex.andsportfive.util.CircleTransformation;
import com.galvimex.andsportfive.util.FormationFactory;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.squad.SquadContainer;
import com.galvimex.sportfive.model.squad.SquadModel;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The lifecycle order matters: onCreate reads the match, onViewCreated creates the adapter and
 * only then starts the requests, and onDestroyView cancels them.
 */
public class MatchCenterLineupsFragment extends BaseBraunschweigFragment {
    private static final String TAG_FG = "MatchCenterLineupsFragment";

    /**
     * Bundle key that newInstance writes the match under and onCreate reads it back from.
     */
    private static final String PARAM_LIVE_MATCH = "param_live_match";

    /**
     * Created in onViewCreated, so it already exists when refresh's success callback runs on the
     * main thread.
     */
    private LineupAdapter2 mLineupsAdapter;
    /**
     * These position keys must match Player.position exactly: splitPlayers groups players under
     * them and splitTeamFormation looks them up. Players with a null position are grouped under
     * BENCH.
     */
    private static final String GOALKEEPERS = "Goalkeeper";
    private static final String DEFENDERS = "Defender";
    private static final String MIDFIELDERS = "Midfielder";
    private static final String FORWARDS = "Forward";
    private static final String BENCH = "Bench";
    /**
     * Each request releases its previous Disposable before it resubscribes, so at most one request
     * of each kind is in flight.
     */
    private Disposable disposable;
    private Disposable disposableSquad;

    private ViewSwitcher viewSwitcher;
    /**
     * Receives the home squad followed by the away squad each time loadTeam succeeds. Nothing in
     * this class clears it.
     */
    private List<SquadModel> teamsPlayers = new ArrayList<>();

    private Match mMatch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This expects arguments set by newInstance. A null match passes through here, but
        // getAdPageResourceId, refresh, loadTeam and onViewCreated all dereference mMatch.
        mMatch = getArguments().getParcelable(PARAM_LIVE_MATCH);
        // Logs 0 as the id when no match was passed.
        Log.i(TAG_FG, "onCreate matchId - " + (mMatch != null ? mMatch.match_id : 0));
    }

    public static MatchCenterLineupsFragment newInstance(final Match match) {
        Log.i(TAG_FG, "newInstance matchId - " + (match != null ? match.match_id : 0));
        final MatchCenterLineupsFragment fragment = new MatchCenterLineupsFragment();
        final Bundle args = new Bundle();
        args.putParcelable(PARAM_LIVE_MATCH, match);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getAdPageResourceId() {
        // Picks the ad page string by competition: the Bundesliga resource when isBundesLiga is
        // true, and the cup resource otherwise.
        return mMatch.isBundesLiga(getActivity()) ? R.string.ad_page_bundes_lineup_l : R.string.ad_page_pokal_lineup_l;
    }

    @Override
    protected void refresh() {
        // Cancels any earlier details request, so a slow old response cannot overwrite a newer
        // one.
        SportfiveRxApplication.releaseDisposable(disposable);
        // Switches to the main thread before the adapter is touched, because setLiveMatch updates
        // views.
        disposable = SportfiveApi.getMediaCenterApiManager().getMatchDetails(mMatch.match_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<LiveMatch>() {
                    @Override
                    public void onSuccess(@NonNull LiveMatch liveMatch) {
                        if (liveMatch != null) {
                            mLineupsAdapter.setLiveMatch(liveMatch);
                        } else {
                            Log.e(TAG_FG, "mLiveMatch == null");
                        }
                    }

                    // Errors are swallowed, so the adapter keeps whatever match it showed before.
                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    private void loadTeam() {
        // Both teams are required because each squad request needs that team's teamId. If either
        // is missing, no squads are loaded.
        if (mMatch.homeTeam != null && mMatch.awayTeam != null) {
            SportfiveRxApplication.releaseDisposable(disposableSquad);
            // zip emits only after both squad requests finish. Each side turns its own error into
            // an empty list, so one failing club still yields the other club's squad, and the
            // zipped Single does not fail because of a squad error.
            disposableSquad = Single.zip(
                    SportfiveApi.getMediaCenterApiManager().getSquad(mMatch.fk_tournament_id, mMatch.homeTeam.teamId)
                            .map(new Function<SquadContainer, List<SquadModel>>() {
                                @Override
                                public List<SquadModel> apply(@NonNull SquadContainer squadContainer) throws Exception {
                                    // Copies the container's list into a fresh ArrayList, so the
                                    // combining step works on its own lists.
                                    List<SquadModel> result = new ArrayList<>();
                                    result.addAll(squadContainer.getSquadList());
                                    return result;
                                }
                            }).onErrorResumeNext(Single.<List<SquadModel>>just(Collections.<SquadModel>emptyList())),
                    SportfiveApi.getMediaCenterApiManager().getSquad(mMatch.fk_tournament_id, mMatch.awayTeam.teamId)
                            .map(new Function<SquadContainer, List<SquadModel>>() {
                                @Override
                                public List<SquadModel> apply(@NonNull SquadContainer squadContainer) throws Exception {
                                    List<SquadModel> result = new ArrayList<>();
                                    result.addAll(squadContainer.getSquadList());
                                    return result;
                                }
                            }).onErrorResumeNext(Single.<List<SquadModel>>just(Collections.<SquadModel>emptyList())),
                    new BiFunction<List<SquadModel>, List<SquadModel>, List<SquadModel>>() {
                        @Override
                        public List<SquadModel> apply(@NonNull List<SquadModel> tshirtsHome, @NonNull List<SquadModel> tShirtsAway) throws Exception {
                            // Home players come first, then away. For example, 25 home players and
                            // a failed away request give 25 entries.
                            List<SquadModel> result = new ArrayList<>();
                            result.addAll(tshirtsHome);
                            result.addAll(tShirtsAway);
                            return result;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<List<SquadModel>>() {
                        @Override
                        public void onSuccess(@NonNull List<SquadModel> squadModels) {
                            // Both branches end by appending the combined squads to the list. The
                            // null branch only recreates the list first.
                            if (teamsPlayers == null) {
                                teamsPlayers = new ArrayList<>();
                                teamsPlayers.addAll(squadModels);
                            } else {
                                teamsPlayers.addAll(squadModels);
                            }
                        }

                        // Failures are ignored, which leaves teamsPlayers as it was.
                        @Override
                        public void onError(@NonNull Throwable e) {

                        }
                    });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter is assigned inline here, which has to happen before refresh so its callback
        // finds a non-null adapter.
        recyclerView.setAdapter(mLineupsAdapter = new LineupAdapter2());

        viewSwitcher = view.findViewById(R.id.view_switcher);
        // Child 1 is shown when the match has a lineup, and child 0 when it does not.
        viewSwitcher.setDisplayedChild(mMatch.hasLineup() ? 1 : 0);
        // Both requests run on every view creation, for example after the fragment comes back from
        // the back stack.
        loadTeam();
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Both requests end with the view; onViewCreated starts them again.
        SportfiveRxApplication.releaseDisposable(disposable);
        SportfiveRxApplication.releaseDisposable(disposableSquad);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lineups;
    }

    /**
     * Live match events are not used by this fragment.
     */
    @Override
    protected void onEventsUpdated(final List<MatchEvent> events) {

    }

    /**
     * Builds a list of mixed rows from a LiveMatch. setData decides which rows exist,
     * getItemViewType maps each row's class to a view type, and onBindViewHolder draws it.
     * setEvents and setPlayers supply the event icons and the squad used for substitution names;
     * they do not add rows.
     */
    private static class LineupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Bench rows only show players whose status equals this value.
         */
        private static final String STATUS_SUBSTITUTE = "substitute";
        /**
         * Multiplier from screen width to field height, used in onBindViewHolder.
         */
        private static final double FIELD_RATIO = 2.0512820512820515;
        /**
         * View types for the rows. A LiveMatch row is the field, a String is a title, a Pair is a
         * bench row, and a MatchEvent is a home or away substitution row.
         */
        public static final int TYPE_FIELD = 0;
        public static final int TYPE_TITLE = 1;
        public static final int TYPE_BENCH = 2;

        public static final int TYPE_SUBSTITUTIONS = 3;
        public static final int TYPE_SUBSTITUTIONS_AWAY = 4;
        /**
         * Recomputed on every bind of the field row from the current display width.
         */
        private int mFieldHeight;
        private int mFieldWidth;
        /**
         * Per-team maps from position key to players. They are reused across binds and cleared by
         * splitPlayers, and LinkedHashMap keeps the order in which positions first appear.
         */
        private LinkedHashMap<String, ArrayList<Player>> t1Players = new LinkedHashMap<>();
        private LinkedHashMap<String, ArrayList<Player>> t2Players = new LinkedHashMap<>();
        private LiveMatch mLiveMatch;
        /**
         * Filled by setEvents and searched per player to show the substitution, card and goal
         * icons on the field.
         */
        private final List<MatchEvent> mSubstitutionEvents = new ArrayList<>();
        private final List<MatchEvent> mCardEvents = new ArrayList<>();
        private final List<MatchEvent> mGoalEvents = new ArrayList<>();
        /**
         * Sorted copy of the match substitutions. setData clears and refills it when substitutions
         * are present.
         */
        private final List<MatchEvent> mSubs = new ArrayList<>();
        /**
         * Squad list searched by player id when a substitution row is bound. setPlayers replaces
         * it with the caller's list.
         */
        private List<SquadModel> squad = new ArrayList<>();
        /**
         * Adapter rows in display order. Their runtime classes drive getItemViewType.
         */
        private final List<Object> mData = new ArrayList<>();

        /**
         * Only stores the match. mData stays empty, and getItemCount returns 0, until setData is
         * called.
         */
        public LineupsAdapter(LiveMatch liveMatch) {
            this.mLiveMatch = liveMatch;
        }

        /**
         * Builds the rows in a fixed order: the field first, then a substitution title and the
         * substitutions sorted by minute (only if there are any), then the bench title and the
         * bench pairs. mLiveMatch.substitutions must not be null.
         */
        public void setData(LiveMatch liveMatch) {
            mLiveMatch = liveMatch;
            mData.clear();
            mData.add(mLiveMatch);
            if (!mLiveMatch.substitutions.isEmpty()) {
                mData.add("Auswechslung");
                mSubs.clear();
                mSubs.addAll(mLiveMatch.substitutions);
                Collections.sort(mSubs, new ItemsComparator());
                mData.addAll(mSubs);
            }
            Log.d("kek", " subs " + mSubstitutionEvents);
            mData.add("Ersatzbank");
            // Walks both player lists to the longer one's length. getOrNullPlayer covers the
            // shorter list.
            final int count = Math.max(mLiveMatch.mTeam1Players.size(), mLiveMatch.mTeam2Players.size());
            for (int index = 0; index < count; index++) {
                Player home = getOrNullPlayer(mLiveMatch.mTeam1Players, index);
                // Players without substitute status are blanked, so only bench players survive.
                // Pairs line up by list index, not by bench order. Home [starter, sub] with away
                // [sub, starter] gives two rows: (null, sub) and (sub, null).
                if (home != null && !TextUtils.equals(home.status, STATUS_SUBSTITUTE)) {
                    home = null;
                }

                Player away = getOrNullPlayer(mLiveMatch.mTeam2Players, index);
                if (away != null && !TextUtils.equals(away.status, STATUS_SUBSTITUTE)) {
                    away = null;
                }
                // A pair is added only when at least one side is a substitute.
                if (home != null || away != null) {
                    mData.add(new Pair<>(home, away));
                }
            }
            notifyDataSetChanged();
        }

        @Nullable
        private Player getOrNullPlayer(final List<Player> list, final int index) {
            if (list != null && index < list.size()) {
                return list.get(index);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            Log.d("kek", " obj is " + mData);
            final Object obj = mData.get(position);
            if (obj instanceof LiveMatch) {
                return TYPE_FIELD;
            }
            if (obj instanceof String) {
                return TYPE_TITLE;
            }
            if (obj instanceof Pair) {
                return TYPE_BENCH;
            }
            if (obj instanceof MatchEvent) {
                // A substitution whose club id differs from the home club id is treated as away,
                // with no check against the away team.
                if (((MatchEvent) obj).fk_club_id == mLiveMatch.match.homeTeam.clubId) {
                    return TYPE_SUBSTITUTIONS;
                } else {
                    return TYPE_SUBSTITUTIONS_AWAY;
                }
            }
            return super.getItemViewType(position);
        }

        /**
         * Sorts events into three buckets, and the first matching test wins. A null list leaves
         * all three buckets empty, which hides every icon on the next bind.
         */
        public void setEvents(final List<MatchEvent> events) {
            mSubstitutionEvents.clear();
            mCardEvents.clear();
            mGoalEvents.clear();
            if (events == null) {
                return;
            }
            for (final MatchEvent event : events) {
                // An event that counts as both a substitution and a card lands only in the
                // substitution list, because that test comes first.
                if (event.isSubstitution() || event.isSubstitutionComment()) {
                    mSubstitutionEvents.add(event);
                } else if (event.isCard() || event.isCardComment()) {
                    mCardEvents.add(event);
                } else if (event.isGoal() || event.isGoalComment()) {
                    Log.d("xxx", "event is " + event);
                    mGoalEvents.add(event);
                }
            }
            notifyDataSetChanged();
        }

        public void setPlayers(List<SquadModel> squad) {
            // Stores the caller's list itself, not a copy.
            this.squad = squad;
        }

        /**
         * Linear search by id that returns the first squad entry with that id, or null if none
         * matches.
         */
        private SquadModel getPlayerInfo(long playerId) {
            for (int x = 0; x < squad.size(); x++) {
                if (squad.get(x).getId() == playerId) {
                    return squad.get(x);
                }
            }
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FIELD) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_lineups, parent, false);
                return new LineUpHolder(view);
            } else if (viewType == TYPE_BENCH) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bench, parent, false);
                return new BenchHolder(view);
            } else if (viewType == TYPE_TITLE) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_title, parent, false);
                return new TitleHolder(view);
            } else if (viewType == TYPE_SUBSTITUTIONS) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_highlights_substitutions_home, parent, false);
                return new SubstitutionsHolder(view);
            } else if (viewType == TYPE_SUBSTITUTIONS_AWAY) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_highlights_substitutions_away, parent, false);
                return new SubstitutionsHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Context context = holder.itemView.getContext();
            if (getItemViewType(position) == TYPE_FIELD) {
                final LineUpHolder lineUpHolder = (LineUpHolder) holder;
                final LiveMatch lineUps = (LiveMatch) mData.get(position);

                // Height follows the screen width. For example, 1080 px × 2.0512820512820515 ≈
                // 2215.38, which the int cast truncates to 2215.
                mFieldWidth = lineUpHolder.itemView.getResources().getDisplayMetrics().widthPixels;
                mFieldHeight = (int) (mFieldWidth * FIELD_RATIO);
                final ViewGroup.LayoutParams params = lineUpHolder.fieldContainer.getLayoutParams();
                params.width = mFieldWidth;
                params.height = mFieldHeight;
                lineUpHolder.fieldContainer.setLayoutParams(params);

                // Regroups both teams by position before the rows are built. The maps are cleared
                // inside splitPlayers, so repeated binds do not duplicate players.
                splitPlayers(lineUps.mTeam1Players, t1Players);
                splitPlayers(lineUps.mTeam2Players, t2Players);

                // Old rows and the PlayerFieldHolder list are cleared first, so the icon loop
                // below covers only the players from this bind.
                lineUpHolder.homeContainer.removeAllViews();
                lineUpHolder.awayContainer.removeAllViews();
                lineUpHolder.players.clear();

                // The home team keeps its row order, with the goalkeeper row first. The away team
                // is mirrored by passing true.
                List<List<Player>> t1FormationList = splitTeamFormation(t1Players, lineUps.match.homeTeam.formation, false);
                for (final List<Player> players : t1FormationList) {
                    addRow(lineUpHolder, lineUpHolder.homeContainer, players, R.layout.lineups_player);
                }

                List<List<Player>> t2FormationList = splitTeamFormation(t2Players, lineUps.match.awayTeam.formation, true);
                for (final List<Player> players : t2FormationList) {
                    addRow(lineUpHolder, lineUpHolder.awayContainer, players, R.layout.lineups_player);
                }
                // icons
                for (final PlayerFieldHolder playerFieldHolder : lineUpHolder.players) {
                    // INVISIBLE rather than GONE keeps each icon's space, so player views stay the
                    // same size whether or not they have icons.
                    final MatchEvent substitutionEvent = getSubstitutionEvent(playerFieldHolder.player);
                    playerFieldHolder.iconSubstitution.setVisibility(substitutionEvent == null ? View.INVISIBLE : View.VISIBLE);
                    final MatchEvent cardEvent = getCardEvent(playerFieldHolder.player);
                    if (cardEvent != null) {
                        // Only the first card event found for the player is used. Red wins over
                        // yellow-red, and any other card shows the yellow icon.
                        if (cardEvent.isRedCard()) {
                            playerFieldHolder.iconCard.setImageResource(R.drawable.match_center_lineup_red_card);
                        } else if (cardEvent.isYellowRedCard()) {
                            playerFieldHolder.iconCard.setImageResource(R.drawable.match_center_lineup_yellow_red_card);
                        } else {
                            playerFieldHolder.iconCard.setImageResource(R.drawable.match_center_lineup_yellow_card);
                        }
                        playerFieldHolder.iconCard.setVisibility(View.VISIBLE);
                    } else {
                        playerFieldHolder.iconCard.setVisibility(View.INVISIBLE);
                    }
                    final MatchEvent goalEvent = getGoalEvent(playerFieldHolder.player);
                    playerFieldHolder.iconGoal.setVisibility(goalEvent == null ? View.INVISIBLE : View.VISIBLE);
                }
            } else if (getItemViewType(position) == TYPE_TITLE) {
                final TitleHolder titleHolder = (TitleHolder) holder;
                final String string = (String) mData.get(position);

                Log.d("kek", "string" + string);
                // Only the substitution title gets the white background and both team logos. Any
                // other title hides the logo views but keeps their space.
                if (TextUtils.equals(string, "Auswechslung")) {
                    titleHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.app_white));
                    titleHolder.home.setVisibility(View.VISIBLE);
                    titleHolder.away.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(mLiveMatch.match.homeTeam.logoMedium).fit().centerCrop().into(titleHolder.home);
                    Picasso.with(context).load(mLiveMatch.match.awayTeam.logoMedium).fit().centerCrop().into(titleHolder.away);
                } else {
                    titleHolder.home.setVisibility(View.INVISIBLE);
                    titleHolder.away.setVisibility(View.INVISIBLE);
                }

                titleHolder.text.setText(string);
            } else if (getItemViewType(position) == TYPE_BENCH) {
                final BenchHolder benchHolder = (BenchHolder) holder;
                @SuppressWarnings("unchecked")
                final Pair<Player, Player> pair = (Pair<Player, Player>) mData.get(position);
                final Player player1 = pair.first;
                final Player player2 = pair.second;

                if (player1 != null) {
                    // A bench player is grayed out once they came on as a substitute, and shown in
                    // dark blue otherwise.
                    if (benchPlayerPlayed(player1.id)) {
                        benchHolder.name1.setTextColor(ContextCompat.getColor(context, R.color.app_gray));
                        benchHolder.number1.setTextColor(ContextCompat.getColor(context, R.color.app_gray));
                    } else {
                        benchHolder.name1.setTextColor(ContextCompat.getColor(context, R.color.app_blue_dark));
                        benchHolder.number1.setTextColor(ContextCompat.getColor(context, R.color.app_blue_dark));
                    }
                    // A null side of the pair leaves its views untouched.
                    benchHolder.number1.setText(String.valueOf(player1.shirt));
                    benchHolder.name1.setText(player1.lastname);
                    benchHolder.name1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            v.getContext().startActivity(PlayerInfoActivity.getLaunchIntent(v.getContext(), player1.id));
                        }
                    });
                }

                if (player2 != null) {
                    if (benchPlayerPlayed(player2.id)) {
                        benchHolder.name2.setTextColor(ContextCompat.getColor(context, R.color.app_gray));
                        benchHolder.number2.setTextColor(ContextCompat.getColor(context, R.color.app_gray));
                    } else {
                        benchHolder.name2.setTextColor(ContextCompat.getColor(context, R.color.app_blue_dark));
                        benchHolder.number2.setTextColor(ContextCompat.getColor(context, R.color.app_blue_dark));
                    }
                    benchHolder.number2.setText(String.valueOf(player2.shirt));
                    benchHolder.name2.setText(player2.lastname);
                    benchHolder.name2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            v.getContext().startActivity(PlayerInfoActivity.getLaunchIntent(v.getContext(), player2.id));
                        }
                    });
                }
            } else if (getItemViewType(position) == TYPE_SUBSTITUTIONS || getItemViewType(position) == TYPE_SUBSTITUTIONS_AWAY) {

                // Out and in players are looked up in the squad given to setPlayers. A player
                // missing from it leaves that side of the row unset.
                final SubstitutionsHolder substitutionsHolder = (SubstitutionsHolder) holder;
                final MatchEvent event = (MatchEvent) mData.get(position);
                if (event != null) {
                    substitutionsHolder.time.setText(event.getTimeToDisplay());

                    final SquadModel p1 = getPlayerInfo(event.substitutionOutPlayer.id); // Out
                    final SquadModel p2 = getPlayerInfo(event.substitutionInPlayer.id); // In

                    if (p1 != null) {
                        // Expects a non-empty first name, since substring(0, 1) takes its first
                        // character. For example, it shows "M. Meyer" for a first name starting
                        // with M. The incoming player gets only a last name.
                        String firstname = p1.getFirstname().substring(0, 1);
                        substitutionsHolder.p1name.setText(String.format(Locale.GERMAN, "%s. %s", firstname, p1.getLastname()));
                        substitutionsHolder.p1number.setText(String.valueOf(p1.getNumberInt()));
                        substitutionsHolder.p1name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                v.getContext().startActivity(PlayerInfoActivity.getLaunchIntent(v.getContext(), p1.getId()));
                            }
                        });
                    }

                    if (p2 != null) {
                        substitutionsHolder.p2name.setText(p2.getLastname());
                        substitutionsHolder.p2number.setText(String.valueOf(p2.getNumberInt()));
                        substitutionsHolder.p2name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                v.getContext().startActivity(PlayerInfoActivity.getLaunchIntent(v.getContext(), p2.getId()));
                            }
                        });
                    }
                }
            }
        }

        /**
         * True if the id matches the incoming player of any substitution in the current match. It
         * is false when no match is set.
         */
        private boolean benchPlayerPlayed(final long playerId) {
            if (mLiveMatch != null) {
                for (final MatchEvent substitution : mLiveMatch.substitutions) {
                    if (substitution.substitutionInPlayer.id == playerId) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            // Count comes only from mData, so it is 0 until setData runs.
            return mData.size();
        }

        /**
         * Groups players under their position string, keeping list order within each group. For
         * example, positions [Defender, null, Defender] give Defender → 2 players and Bench → 1
         * player.
         */
        private void splitPlayers(final List<Player> allPlayers, final Map<String, ArrayList<Player>> result) {
            result.clear();
            String position;
            for (final Player player : allPlayers) {
                position = player.position == null ? BENCH : player.position;
                ArrayList<Player> list = result.get(position);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(player);
                result.put(position, list);
            }
        }

        /**
         * Adds one horizontal row of player views to the container and records each view in
         * lineUpHolder.players so the icon pass in onBindViewHolder can reach it.
         */
        private void addRow(final LineUpHolder lineUpHolder, final LinearLayout container, final List<Player> players, final int layout) {
            final LinearLayout row = new LinearLayout(container.getContext());
            // Zero height with weight 1 gives every row an equal share of the container's height
            // when the container lays out vertically.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1;
            row.setLayoutParams(params);
            row.setGravity(Gravity.CENTER_VERTICAL);

            final LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View view;
            for (final Player player : players) {
                // Inflates with the container as parent so layout params apply, but without
                // attaching. The view is added to the row instead.
                view = inflater.inflate(layout, container, false);
                lineUpHolder.players.add(new PlayerFieldHolder(view, player));
                final ImageView logo = view.findViewById(R.id.player_logo);
                // Players without an image get their club logo. Membership in mTeam1Players
                // decides home versus away.
                final String image = TextUtils.isEmpty(player.image)
                        ? mLiveMatch.mTeam1Players.contains(player) ? mLiveMatch.match.homeTeam.logoMedium
                        : mLiveMatch.match.awayTeam.logoMedium
                        : player.image;
                Picasso.with(container.getContext()).load(image).transform(new CircleTransformation()).fit().centerCrop().into(logo);
                final TextView name = view.findViewById(R.id.name);
                // Label is the shirt number, a space and the nickname, for example "7 " followed
                // by the nickname.
                name.setText(String.valueOf(player.shirt) + " " + player.getNickname());
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        v.getContext().startActivity(PlayerInfoActivity.getLaunchIntent(v.getContext(), player.id));
                    }
                });
                row.addView(view);
            }
            container.addView(row);
        }

        /**
         * Returns the first substitution that involves the player going in or coming out, or null
         * if none does.
         */
        private MatchEvent getSubstitutionEvent(final Player player) {
            for (final MatchEvent event : mSubstitutionEvents) {
                if (player.id == event.substitutionInPlayer.id || player.id == event.substitutionOutPlayer.id)
                    return event;
            }
            return null;
        }

        /**
         * Matches the player id against the card's recipient id and returns the first hit, or
         * null.
         */
        private MatchEvent getCardEvent(final Player player) {
            for (final MatchEvent event : mCardEvents) {
                if (player.id == event.recipientId) {
                    return event;
                }
            }
            return null;
        }

        /**
         * Matches the player id against the event's goal player id and returns the first hit, or
         * null.
         */
        private MatchEvent getGoalEvent(final Player player) {
            Log.d("xxx", "getGoalEvent return -" + mGoalEvents);
            for (final MatchEvent event : mGoalEvents) {
                if (player.id == event.goal_player_id) {
                    return event;
                }
            }
            return null;
        }

        /**
         * Returns the field rows in order: a goalkeeper row, then one row per digit of the
         * formation string. Any exception, such as a missing position key, a non-digit in the
         * formation string or a slot past the array's end, is logged, and the rows built so far
         * are returned.
         */
        private List<List<Player>> splitTeamFormation(final Map<String, ? extends List<Player>> team, final String formation, final boolean isAway) {
            List<Player> allPlayers = new ArrayList<>();
            List<List<Player>> list = new ArrayList<>();
            try {
                // A null team gives no rows at all, not even the goalkeeper row.
                if (team == null) {
                    return Collections.emptyList();
                }
                // All three outfield keys must be present. A missing key makes addAll throw, and
                // the catch then returns whatever list was built so far, which at this point is
                // empty.
                allPlayers.addAll(team.get(DEFENDERS));
                allPlayers.addAll(team.get(MIDFIELDERS));
                allPlayers.addAll(team.get(FORWARDS));
                List<Player> goalkeepers = new ArrayList<>();
                final List<Player> playerList = team.get(GOALKEEPERS);
                // Only goalkeepers whose formation number is 1 go into the first row.
                for (Player goalkeeper : playerList) {
                    if (goalkeeper.formation == 1) {
                        goalkeepers.add(goalkeeper);
                    }
                }
                // The goalkeeper row is always added first, even when it is empty.
                list.add(goalkeepers);
                // Without a formation string, the rows are simply the defender, midfielder and
                // forward groups.
                if (formation == null) {
                    list.add(team.get(DEFENDERS));
                    list.add(team.get(MIDFIELDERS));
                    list.add(team.get(FORWARDS));
                } else {
                    int[] formations = FormationFactory.getFormation(formation);

                    // Slot 1 is the goalkeeper, so outfield slots start at 2. Read through
                    // slot - 1, the first lookup is formations[1]. For "442" the slots are
                    // 2-5, 6-9 and 10-11.
                    int slot = 2;

                    int parsePos = 0;
                    int formationValue;
                    final int formationLength = formation.length();
                    // Each character is one row, and its digit is the number of slots in that row.
                    while (parsePos < formationLength) {
                        formationValue = Integer.parseInt(formation.substring(parsePos, parsePos + 1));
                        ArrayList<Player> row = new ArrayList<>();
                        for (int idx = 0; idx < formationValue; idx++) {
                            // A slot can add zero, one or several players, because every outfield
                            // player whose formation number matches that slot's index is added.
                            int formIdx = formations[slot - 1];
                            for (Player player : allPlayers) {
                                if (player.formation == formIdx) {
                                    row.add(player);
                                }
                            }
                            slot++;
                        }
                        list.add(row);
                        parsePos++;
                    }
                }
                // Reversing the row order and each row mirrors the away side. For example, [GK],
                // [D1, D2], [F1] becomes [F1], [D2, D1], [GK].
                if (isAway) {
                    Collections.reverse(list);
                    for (List<Player> players : list) {
                        Collections.reverse(players);
                    }
                }
            } catch (Exception e) {
                // An exception before this point skips the mirroring, so a partial away list keeps
                // home order.
                Log.w(TAG_FG, "Error while split formation", e);
            }

            return list;
        }

        /**
         * Views of one substitution row. The p1 fields show the player going out and the p2 fields
         * the player coming in.
         */
        public static class SubstitutionsHolder extends RecyclerView.ViewHolder {
            final TextView time;
            final TextView p1number;
            final TextView p1name;
            final TextView p2name;
            final TextView p2number;

            public SubstitutionsHolder(View view) {
                super(view);
                time = view.findViewById(R.id.time_elapsed);
                p1number = view.findViewById(R.id.player_out_number);
                p1name = view.findViewById(R.id.player_out_name);
                p2number = view.findViewById(R.id.player_in_number);
                p2name = view.findViewById(R.id.player_in_name);
            }
        }

        /**
         * Title row holding the section text and two logo views, used only by the substitution
         * title.
         */
        public static class TitleHolder extends RecyclerView.ViewHolder {
            final TextView text;
            final ImageView home;
            final ImageView away;

            public TitleHolder(View view) {
                super(view);
                text = view.findViewById(R.id.text);
                home = view.findViewById(R.id.home_logo);
                away = view.findViewById(R.id.away_logo);
            }
        }

        /**
         * Bench row with a number and name for the home side (1) and the away side (2).
         */
        public static class BenchHolder extends RecyclerView.ViewHolder {
            final TextView number1;
            final TextView name1;
            final TextView number2;
            final TextView name2;

            public BenchHolder(View view) {
                super(view);
                number1 = view.findViewById(R.id.player_name1);
                name1 = view.findViewById(R.id.player_number1);
                number2 = view.findViewById(R.id.player_name2);
                name2 = view.findViewById(R.id.player_number2);
            }
        }

        public static class LineUpHolder extends RecyclerView.ViewHolder {
            /**
             * Rebuilt on each bind of the field row, and read by the icon pass to reach each
             * player's icons.
             */
            public final List<PlayerFieldHolder> players = new ArrayList<>();
            final LinearLayout fieldContainer;
            final LinearLayout homeContainer;
            final LinearLayout awayContainer;

            public LineUpHolder(View view) {
                super(view);
                fieldContainer = view.findViewById(R.id.field_container);
                homeContainer = view.findViewById(R.id.home_team_container);
                awayContainer = view.findViewById(R.id.away_team_container);
            }
        }

        /**
         * Holds one player's field view together with that player, so the icons can be set after
         * all rows exist. It is never handed to RecyclerView.
         */
        private static class PlayerFieldHolder extends RecyclerView.ViewHolder {
            public final Player player;
            public final ImageView iconCard;
            public final ImageView iconGoal;
            public final ImageView iconSubstitution;

            public PlayerFieldHolder(View view, Player player) {
                super(view);
                this.player = player;
                iconCard = view.findViewById(R.id.icon_card);
                iconGoal = view.findViewById(R.id.icon_goal);
                iconSubstitution = view.findViewById(R.id.icon_substitution);
            }
        }
    }

    /**
     * Orders substitutions by elapsed minute, earliest first.
     */
    private static class ItemsComparator implements Comparator<MatchEvent> {

        @Override
        public int compare(MatchEvent substitution, MatchEvent substitution1) {
            // Returns 0 for equal minutes, so Collections.sort, being stable, keeps the original
            // order of substitutions made in the same minute.
            return substitution.event_elapsed < substitution1.event_elapsed ? -1 : (substitution.event_elapsed == substitution1.event_elapsed ? 0 : 1);
        }
    }

}
