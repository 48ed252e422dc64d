/*
 * Shows one player's profile: a header with portrait, flag, shirt number, name, position and age,
 * and a list of season and career statistics below it. The player arrives either as a parcelable
 * extra, which is bound at once, or as an id, in which case the championship squad is fetched and
 * searched for that id. An empty result, no match or an error closes the screen. fillPlayerDetails
 * is the one place that binds views, so initViews must look the views up before either path
 * reaches it. The fetch subscription is kept in disposable, which is released before a new load
 * and on destroy.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.util.AppHelper;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.GlideUtils;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.squad.SquadModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlayerInfoActivity extends BaseBraunschweigUpActivity {

    /**
     * Intent extra keys. When both are present, PARAM_PLAYER wins and the id is ignored.
     */
    public static final String PARAM_PLAYER = "param_player";
    public static final String PARAM_PLAYER_ID = "param_player_id";

    /**
     * Raw position strings as the player model delivers them; getPlayerPosition compares against
     * these exact values.
     */
    public static final String TOR = "goalie";
    public static final String DEFENDER = "defenseman";
    public static final String MIDFIELDER = "mid-fielder";
    public static final String FORWARD = "forward";

    /**
     * Pending squad request from loadPlayer; null until a load has started.
     */
    private Disposable disposable;
    private SquadModel player;
    /**
     * Championship club tournament read from preferences in initViews; it chooses the ad page and
     * forms part of the analytics screen path.
     */
    private ClubTournament mClubTournament;

    private ImageView mainImage;
    private AppBarLayout appBar;
    private TextView titleName;
    private TextView name;
    private TextView number;
    private ImageView flag;
    private TextView age;
    private TextView position;
    private RecyclerView recyclerView;

    /**
     * Launch with a complete model, so no network request is made.
     */
    public static Intent getLaunchIntent(Context context, SquadModel player) {
        Intent intent = new Intent(context, PlayerInfoActivity.class);
        intent.putExtra(PARAM_PLAYER, player);
        return intent;
    }

    /**
     * Launch by id only; initViews loads the squad only when the id is greater than 0.
     */
    public static Intent getLaunchIntent(Context context, long playerId) {
        Intent intent = new Intent(context, PlayerInfoActivity.class);
        intent.putExtra(PARAM_PLAYER_ID, playerId);
        return intent;
    }

    @Override
    protected int getAdPageResourceId() {
        // Tournament id 3 selects the pokal squad ad page and any other id the bundes one. This
        // reads mClubTournament, so it needs initViews to have run first.
        return (mClubTournament.tournamentId == 3)
                ? R.string.ad_page_pokal_squad_details : R.string.ad_page_bundes_squad_details;
    }

    @Override
    public void onDestroy() {
        // Disposing the request stops its onSuccess and onError from running, and with them
        // fillPlayerDetails or finish, after the activity is gone.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroy();
    }

    @Override
    void initViews() {
        setContentView(R.layout.activity_player_info);

        // A missing id extra reads as 0, which the check further down treats as "no id".
        player = getIntent().getParcelableExtra(PARAM_PLAYER);
        mClubTournament = PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP);
        final long playerId = getIntent().getLongExtra(PARAM_PLAYER_ID, 0);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appBar = findViewById(R.id.appbar);
        mainImage = findViewById(R.id.main_image);
        number = findViewById(R.id.player_number);
        name = findViewById(R.id.player_name);
        position = findViewById(R.id.player_position);
        flag = findViewById(R.id.player_flag);
        age = findViewById(R.id.player_age);
        titleName = findViewById(R.id.title_name);
        recyclerView = findViewById(R.id.recycler_view);

        // If neither a player nor a positive id was passed, nothing is bound and the activity
        // stays open with empty views.
        if (player != null) {
            fillPlayerDetails(player);
        } else {
            if (playerId > 0) {
                loadPlayer(playerId);
            }
        }
    }

    /**
     * Maps the raw position string to a label resource. For example "goalie" gives
     * position_goalkeeper. Any string other than the four constants falls to the default,
     * position_forward, while "forward" itself maps to position_forward_new.
     */
    private int getPlayerPosition(String position) {
        switch (position) {
            case TOR:
                return R.string.position_goalkeeper;
            case DEFENDER:
                return R.string.position_defender;
            case MIDFIELDER:
                return R.string.position_midfielder;
            case FORWARD:
                return R.string.position_forward_new;
            default:
                return R.string.position_forward;
        }
    }

    private void fillPlayerDetails(SquadModel player) {
        if (player != null) {

            // A new adapter is built for the given player each time this runs, so the statistics
            // list always reflects the model passed in.
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new PlayerStatsListAdapter(player));

            GlideUtils.loadFitCenter(mainImage, player.potraitImage, 0, true);
            GlideUtils.loadFitCenter(flag, player.getNationalityCountryFlag(), 0, true);

            // The number is shown through getNumberInt and String.valueOf, so it appears as plain
            // digits.
            number.setText(String.valueOf(player.getNumberInt()));
            name.setText(player.getName());
            titleName.setText(player.getName());
            position.setText(getPlayerPosition(player.getPosition()));
            // Formats the age with a German locale. An age of 27 renders as "27 JAHRE".
            age.setText(String.format(Locale.GERMAN, "%s JAHRE", AppHelper.getPlayerAges(player)));

            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Treats the bar as expanded until it has scrolled past half its range. With a
                    // total range of 400, the offset runs from 0 to -400. At -150, 200 - 150 = 50
                    // > 0, so the bar counts as expanded and the toolbar title stays hidden. At
                    // -250 the sum is -50, so the title appears.
                    boolean isExpanded = ((appBarLayout.getTotalScrollRange() / 2 + verticalOffset) > 0);
                    if (isExpanded) {
                        titleName.setVisibility(View.INVISIBLE);
                    } else {
                        titleName.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Screen path built from the tournament name and player name, such as
            // /matchcenter/<tournament>/kader/<player>.
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, String.format(Locale.GERMAN, "/matchcenter/%s/kader/%s", mClubTournament.tournamentName,
                    player.getName()));
        }
    }

    private void loadPlayer(long playerId) {
        // Drops any earlier request so that only the latest load can bind or finish the screen.
        SportfiveRxApplication.releaseDisposable(disposable);
        // Reads the championship tournament again rather than using mClubTournament; both come
        // from the same preference call.
        final ClubTournament clubTournament = PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP);
        // Fetches the whole squad for the tournament and team. Results are moved to the main
        // thread because the success path updates views.
        disposable = SportfiveApi.getMediaCenterApiManager().getSquadList(clubTournament.tournamentId, clubTournament.teamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<SquadModel>>() {
                    @Override
                    public void onSuccess(List<SquadModel> data) {
                        // Stays true unless a player with the requested id is found. A null list,
                        // an empty list or no match all close the screen. The first matching entry
                        // is bound and the search stops there.
                        boolean finish = true;
                        if (data != null) {
                            for (SquadModel model : data) {
                                if (playerId == model.getId()) {
                                    fillPlayerDetails(model);
                                    finish = false;
                                    break;
                                }
                            }
                        }
                        if (finish) {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request failure closes the screen, because there is nothing to show
                        // without the player.
                        finish();
                    }
                });
    }

    /**
     * Statistics list with a fixed set of 13 rows: a season header, nine season statistics, a
     * career header and two career statistics. The infos list decides which rows appear and in
     * what order, and every row reads from the same player.
     */
    public static class PlayerStatsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Row kinds. The display order comes from infos, not from the order declared here.
         */
        enum Info {
            GAMES,
            GOALS,
            ASSIST,
            CARDS_YELLOW,
            CARDS_RED_YELLOW,
            CARDS_RED,
            MINUTES_PLAYED,
            SUBSTITUTION_IN,
            SUBSTITUTION_OUT,
            TOTAL_GAMES,
            TOTAL_GOALS,
            TITLE_SEASON,
            TITLE_CAREER

        }

        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder to pick a
         * layout.
         */
        public static final int TYPE_HEADER = 1;
        public static final int TYPE_STAT = 2;

        private final List<Info> infos;
        private SquadModel player;

        public PlayerStatsListAdapter(SquadModel player) {
            infos = new ArrayList<>();

            // Insertion order is display order. Each title entry must come before the statistics
            // it heads.
            infos.add(Info.TITLE_SEASON);
            infos.add(Info.GAMES);
            infos.add(Info.GOALS);
            infos.add(Info.ASSIST);
            infos.add(Info.CARDS_YELLOW);
            infos.add(Info.CARDS_RED_YELLOW);
            infos.add(Info.CARDS_RED);
            infos.add(Info.MINUTES_PLAYED);
            infos.add(Info.SUBSTITUTION_IN);
            infos.add(Info.SUBSTITUTION_OUT);
            infos.add(Info.TITLE_CAREER);
            infos.add(Info.TOTAL_GAMES);
            infos.add(Info.TOTAL_GOALS);

            this.player = player;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header rows get the header layout; every other type gets the stat layout with a name
            // and a value.
            if (viewType == TYPE_HEADER) {
                final View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_player_info_header, parent, false);
                return new PlayerStatsListAdapter.HeaderHolder(headerView);
            }

            final View statView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_player_info_stat, parent, false);
            return new PlayerStatsListAdapter.StatHolder(statView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Uses the same type check as onCreateViewHolder, so the cast always matches the
            // holder created for this position.
            if (getItemViewType(position) == TYPE_HEADER) {
                final HeaderHolder headerHolder = (HeaderHolder) holder;
                final Context context = headerHolder.itemView.getContext();
                final TextView headerName = headerHolder.headerName;

                // Only TITLE_SEASON and TITLE_CAREER have header type, so these two cases cover
                // every header row.
                switch (infos.get(position)) {
                    case TITLE_SEASON: {
                        headerName.setText(context.getString(R.string.current_season));
                        break;
                    }
                    case TITLE_CAREER: {
                        headerName.setText(context.getString(R.string.career));
                        break;
                    }
                }
            } else {
                final StatHolder statHolder = (StatHolder) holder;
                final Context context = statHolder.itemView.getContext();
                final TextView statName = statHolder.statName;
                final TextView statValue = statHolder.statValue;

                // The career rows reuse the season labels for matches and goals and differ only in
                // the getter they read. The header above them marks them as career figures.
                switch (infos.get(position)) {
                    case GAMES: {
                        statName.setText(context.getString(R.string.ranking_player_matches));
                        statValue.setText(player.getMatches());
                        break;
                    }
                    case GOALS: {
                        statName.setText(context.getString(R.string.ranking_goals));
                        statValue.setText(player.getGoals());
                        break;
                    }
                    case ASSIST: {
                        statName.setText(context.getString(R.string.ranking_player_assists));
                        statValue.setText(player.getAssists());
                        break;
                    }
                    case CARDS_YELLOW: {
                        statName.setText(context.getString(R.string.stat_yellow_cards));
                        statValue.setText(player.getYellowCards());
                        break;
                    }
                    case CARDS_RED_YELLOW: {
                        statName.setText(context.getString(R.string.stat_yellow_red_cards));
                        statValue.setText(player.getYellowRedCards());
                        break;
                    }
                    case CARDS_RED: {
                        statName.setText(context.getString(R.string.stat_red_cards));
                        statValue.setText(player.getRedCards());
                        break;
                    }
                    case MINUTES_PLAYED: {
                        statName.setText(context.getString(R.string.ranking_player_minutes_played));
                        statValue.setText(player.getMinutesPlayed());
                        break;
                    }
                    case SUBSTITUTION_IN: {
                        statName.setText(context.getString(R.string.ranking_player_subs_in));
                        statValue.setText(player.getSubstitutionsIn());
                        break;
                    }
                    case SUBSTITUTION_OUT: {
                        statName.setText(context.getString(R.string.ranking_player_subs_out));
                        statValue.setText(player.getSubstitutionsOut());
                        break;
                    }
                    case TOTAL_GAMES: {
                        statName.setText(context.getString(R.string.ranking_player_matches));
                        statValue.setText(player.getCareerMatches());
                        break;
                    }
                    case TOTAL_GOALS: {
                        statName.setText(context.getString(R.string.ranking_goals));
                        statValue.setText(player.getCareerGoals());
                        break;
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The two title entries are headers and every other entry is a statistic row.
            switch (infos.get(position)) {
                case TITLE_SEASON:
                case TITLE_CAREER: {
                    return TYPE_HEADER;
                }
                default: {
                    return TYPE_STAT;
                }
            }
        }

        @Override
        public int getItemCount() {
            return infos.size();
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {

            TextView headerName;

            public HeaderHolder(View itemView) {
                super(itemView);
                // The header layout must contain stats_header.
                headerName = itemView.findViewById(R.id.stats_header);
            }
        }

        public class StatHolder extends RecyclerView.ViewHolder {
            TextView statName;
            TextView statValue;

            public StatHolder(View itemView) {
                super(itemView);
                statName = itemView.findViewById(R.id.stat_name);
                // The value text sits in the view with id stat_score.
                statValue = itemView.findViewById(R.id.stat_score);
            }
        }
    }
}
