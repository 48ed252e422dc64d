/*
 * Shows one of three tournament statistics lists (scorers, goal scorers or fair play) for the
 * tournament of a given match. The type and match come in through the arguments written by
 * newInstance. onCreate builds only the adapter for that type, and onViewCreated wires the views
 * and starts the first load. loadData and autoRefresh fetch a page from the media center API and
 * fill the adapter on the main thread. One disposable field holds the current request and is
 * handed to releaseDisposable before each new request and in onDestroyView, while the radio group
 * switches the requests between all clubs and the own club.
 */
package com.galvimex.andbraunschweig.fragment.matchcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.FairplaysAdapter;
import com.galvimex.andbraunschweig.adapter.GoalscorersAdapter;
import com.galvimex.andbraunschweig.adapter.ScorersAdapter;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.adapter.BasePaginationAdapter;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.statistic.SeasonLinks;
import com.galvimex.andsportfive.data.RequestManagerHelper;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.andsportfive.view.DividerItemDecoration;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.fairplay.FairplayContainer;
import com.galvimex.sportfive.model.fairplay.FairplayModel;
import com.galvimex.sportfive.model.playerstats.PlayerStatsContainer;
import com.galvimex.sportfive.model.playerstats.PlayerStatsModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

/**
 * A RecyclerView fragment that also acts as the pagination listener, so the adapters it registers
 * with can ask it for further pages through onPagination.
 */
public class StatisticsFragment extends BaseBraunschweigFragment implements BasePaginationAdapter.OnPaginationListener {

    public static final String PARAM_MATCH = "param_match";
    /**
     * The type is stored as its enum ordinal under this key, so reordering the STATISTICS_TYPES
     * constants changes what existing arguments mean.
     */
    public static final String STATISTICS_TYPE_EXTRA = "RankingTypeExtra";

    private Match mMatch;
    private ScorersAdapter mScorerAdapter;
    private GoalscorersAdapter mGoalScorerAdapter;
    private FairplaysAdapter mFairplaysAdapter;
    /**
     * Child 0 is shown while a request runs and child 1 once a non-empty list has been placed in
     * the adapter.
     */
    protected ViewSwitcher loader;
    protected ViewFlipper titlesFlipper;
    /**
     * Looked up from the match's tournament id in onCreate; its tournamentId keys every API
     * request and every stats bundle used here.
     */
    protected ClubTournament mComp;
    protected STATISTICS_TYPES statisticsType;

    /**
     * Pass the ordinal rather than the enum; onCreate turns it back with
     * STATISTICS_TYPES.values(), and the match must be non-null or onCreate throws.
     */
    public static StatisticsFragment newInstance(STATISTICS_TYPES type, Match match) {
        StatisticsFragment fragment = new StatisticsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(STATISTICS_TYPE_EXTRA, type.ordinal());
        bundle.putParcelable(PARAM_MATCH, match);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds only the latest request; every load path releases the previous value before assigning
     * a new one.
     */
    private Disposable disposable;
    /**
     * False until the radio group selects the own-team button, so every first load covers all
     * clubs.
     */
    private boolean isOurTeam;

    @Override
    public void onDestroyView() {
        // Releases the pending request as the view goes away, the same call each load makes before
        // starting a new one.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    protected int getAdPageResourceId() {
        // Starts at -1, but each of the three constants overwrites it with the Bundesliga or the
        // Pokal ad page for that list.
        int res = -1;
        switch (statisticsType) {
            case FAIRPLAY:
                res = mMatch.isBundesLiga(getContext()) ? R.string.ad_page_bundes_fair_play : R.string.ad_page_pokal_fair_play;
                break;
            case GOALSCORERS:
                res = mMatch.isBundesLiga(getContext()) ? R.string.ad_page_bundes_goalscorers : R.string.ad_page_pokal_goalscorers;
                break;
            case SCORERS:
                res = mMatch.isBundesLiga(getContext()) ? R.string.ad_page_bundes_scorer : R.string.ad_page_pokal_scorer;
                break;
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments as written by newInstance; a missing match is rejected right away
        // instead of failing later in the view code.
        mMatch = getArguments().getParcelable(PARAM_MATCH);
        if (mMatch == null) {
            throw new IllegalArgumentException("Match should be not null");
        }
        mComp = PreferenceUtils.getClubTournament(mMatch.fk_tournament_id);
        // Maps the stored ordinal back, e.g. 2 becomes GOALSCORERS, the third constant.
        statisticsType = STATISTICS_TYPES.values()[getArguments().getInt(STATISTICS_TYPE_EXTRA)];
        // Only the adapter for the chosen type is created; the other two stay null, so every later
        // use must stay inside the same statisticsType switch.
        switch (statisticsType) {
            case SCORERS: {
                mScorerAdapter = new ScorersAdapter(getActivity());
                mScorerAdapter.setPaginationListener(this);
                break;
            }
            case GOALSCORERS: {
                mGoalScorerAdapter = new GoalscorersAdapter(getActivity());
                mGoalScorerAdapter.setPaginationListener(this);
                break;
            }
            // No pagination listener is set here, so the fair play list never triggers
            // onPagination.
            case FAIRPLAY: {
                mFairplaysAdapter = new FairplaysAdapter(getActivity());
                break;
            }
        }
    }

    @Override
    protected void refresh() {
        // Switches the loader back to its first child before reloading.
        loader.setDisplayedChild(0);
        // Sets force_refresh in the stats bundle keyed by tournament and club id, as each load
        // start does except onPagination; with all clubs the key uses an empty club id.
        RequestManagerHelper.getStatsBundle(mComp.tournamentId, getClubId()).putBoolean("force_refresh", true);
        // Reloads page 1 with 25 rows, passing the club id only for the own-team tab and null
        // otherwise, which selects the unfiltered API overload.
        loadData(1, 25, isOurTeam ? getClubId() : null);
    }

    /**
     * The own club id comes from a string resource; with all clubs it is an empty string, used
     * only in stats bundle keys, while requests get null instead.
     */
    private String getClubId() {
        return isOurTeam ? getString(R.string.club_id) : "";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loader = view.findViewById(R.id.loader);
        titlesFlipper = view.findViewById(R.id.titleBar_flipper);
        // The title flipper's children must be in enum order (SCORERS, FAIRPLAY, GOALSCORERS),
        // since the ordinal picks the child.
        titlesFlipper.setDisplayedChild(statisticsType.ordinal());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDimensionPixelSize(R.dimen.item_divider_size), 0, 0, 0,
                ContextCompat.getColor(getContext(), R.color.app_grey_light_transparent)));

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        switch (statisticsType) {
            case FAIRPLAY: {
                // Fair play has no club filter, so the tab group is hidden and gets no listener.
                radioGroup.setVisibility(View.GONE);
                recyclerView.setAdapter(mFairplaysAdapter);
                break;
            }
            case GOALSCORERS: {
                recyclerView.setAdapter(mGoalScorerAdapter);
                radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
                break;
            }
            case SCORERS: {
                recyclerView.setAdapter(mScorerAdapter);
                radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
                break;
            }
        }
        // Before the first load the force_refresh flag is set for the current tournament and club
        // key, the same as in refresh and on a tab change.
        RequestManagerHelper.getStatsBundle(mComp.tournamentId, getClubId()).putBoolean("force_refresh", true);
        // Today's match uses autoRefresh and any other match uses loadData; both request page 1
        // with 25 rows for all clubs.
        if (mMatch.is_today) {
            autoRefresh(1, 25, null);
        } else {
            loadData(1, 25, null);
        }
    }

    /**
     * Any checked id other than rb_our_team means all clubs; every change reloads page 1, so the
     * adapter replaces its data instead of appending.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            isOurTeam = checkedId == R.id.rb_our_team;
            RequestManagerHelper.getStatsBundle(mComp.tournamentId, getClubId()).putBoolean("force_refresh", true);
            if (isOurTeam) {
                loadData(1, 25, getClubId());
            } else {
                loadData(1, 25, null);
            }
            // The result is delivered through the main thread scheduler and this handler runs on
            // the main thread, so no response can reach the loader before this line.
            loader.setDisplayedChild(0);
        }
    };

    /**
     * Loads like loadData, but failures of the API request are turned into an empty container, so
     * they reach the no-results branch of onNext instead of onError; the Single becomes an
     * Observable that emits once and then completes, and onComplete does nothing.
     */
    private void autoRefresh(final int page, int pageSize, String clubId) {
        switch (statisticsType) {
            case SCORERS: {
                SportfiveRxApplication.releaseDisposable(disposable);
                // A null club id selects the overload without a club filter; otherwise the list is
                // limited to that club.
                Single<PlayerStatsContainer> single = clubId == null ? SportfiveApi
                        .getMediaCenterApiManager().getPlayerScrores(mComp.tournamentId, page, pageSize) :
                        SportfiveApi.getMediaCenterApiManager().getPlayerScrores(mComp.tournamentId, page, pageSize, clubId);
                // The empty fallback container goes through the same empty-list check as a real
                // empty response.
                disposable = single.onErrorResumeNext(Single.just(new PlayerStatsContainer())).toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<PlayerStatsContainer>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(PlayerStatsContainer container) {
                        List<PlayerStatsModel> modelList = container.getSquadList();
                        if (!modelList.isEmpty()) {
                            // Page 1 replaces the adapter contents and later pages append; e.g.
                            // after pages 1 and 2 with 25 rows each the list holds 50 rows.
                            if (page == 1) {
                                mScorerAdapter.setData(modelList);
                            } else {
                                mScorerAdapter.addData(modelList);
                            }
                            // Only a non-empty page switches the loader to the list; an empty one,
                            // including an empty later page, goes to AppHelper.setNoResults.
                            loader.setDisplayedChild(1);
                        } else {
                            AppHelper.setNoResults(loader);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppHelper.setNoResults(loader);
                    }
                });
                break;
            }

            case GOALSCORERS: {
                SportfiveRxApplication.releaseDisposable(disposable);
                // Same flow as the scorer case, but against the goals endpoint and the goal scorer
                // adapter.
                Single<PlayerStatsContainer> single = clubId == null ? SportfiveApi
                        .getMediaCenterApiManager().getPlayerGoals(mComp.tournamentId, page, pageSize) :
                        SportfiveApi.getMediaCenterApiManager().getPlayerGoals(mComp.tournamentId, page, pageSize, clubId);
                disposable = single.onErrorResumeNext(Single.just(new PlayerStatsContainer())).toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<PlayerStatsContainer>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(PlayerStatsContainer container) {
                        List<PlayerStatsModel> modelList = container.getSquadList();
                        if (!modelList.isEmpty()) {
                            if (page == 1) {
                                mGoalScorerAdapter.setData(modelList);
                            } else {
                                mGoalScorerAdapter.addData(modelList);
                            }
                            loader.setDisplayedChild(1);
                        } else {
                            AppHelper.setNoResults(loader);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppHelper.setNoResults(loader);
                    }
                });
                break;
            }

            // The fair play request takes only the tournament id; page, pageSize and clubId do not
            // reach the API, and page only decides between setData and addData.
            case FAIRPLAY: {
                SportfiveRxApplication.releaseDisposable(disposable);
                disposable = SportfiveApi
                        .getMediaCenterApiManager().getFairplay(mComp.tournamentId).onErrorResumeNext(Single.just(new FairplayContainer()))
                        .toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<FairplayContainer>() {
                            @Override
                            public void onComplete() {
                                // do nothing
                            }

                            @Override
                            public void onNext(FairplayContainer container) {
                                List<FairplayModel> modelList = container.getRankingModelList();
                                if (!modelList.isEmpty()) {
                                    if (page == 1) {
                                        mFairplaysAdapter.setData(modelList);
                                    } else {
                                        mFairplaysAdapter.addData(modelList);
                                    }
                                    loader.setDisplayedChild(1);
                                } else {
                                    AppHelper.setNoResults(loader);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppHelper.setNoResults(loader);
                            }
                        });
                break;
            }
        }
    }

    /**
     * Used by the first load of a match not played today, by refresh, by tab changes and by
     * pagination; errors reach onError and show the no-results state.
     */
    private void loadData(final int page, int pageSize, String clubId) {
        switch (statisticsType) {
            case SCORERS: {
                SportfiveRxApplication.releaseDisposable(disposable);
                Single<PlayerStatsContainer> single = clubId == null ? SportfiveApi
                        .getMediaCenterApiManager().getPlayerScrores(mComp.tournamentId, page, pageSize) :
                        SportfiveApi.getMediaCenterApiManager().getPlayerScrores(mComp.tournamentId, page, pageSize, clubId);
                // Results are observed on the main thread because the callbacks change the adapter
                // and the loader views.
                disposable = single.observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<PlayerStatsContainer>() {
                            @Override
                            public void onSuccess(PlayerStatsContainer container) {
                                List<PlayerStatsModel> modelList = container.getSquadList();
                                if (!modelList.isEmpty()) {
                                    // Same rule as in autoRefresh: page 1 resets the list, any
                                    // higher page appends to it.
                                    if (page == 1) {
                                        mScorerAdapter.setData(modelList);
                                    } else {
                                        mScorerAdapter.addData(modelList);
                                    }
                                    loader.setDisplayedChild(1);
                                } else {
                                    AppHelper.setNoResults(loader);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppHelper.setNoResults(loader);
                            }
                        });
                break;
            }
            case GOALSCORERS: {
                SportfiveRxApplication.releaseDisposable(disposable);
                // Mirrors the scorer case with the goals endpoint and the goal scorer adapter.
                Single<PlayerStatsContainer> single = clubId == null ? SportfiveApi
                        .getMediaCenterApiManager().getPlayerGoals(mComp.tournamentId, page, pageSize) :
                        SportfiveApi.getMediaCenterApiManager().getPlayerGoals(mComp.tournamentId, page, pageSize, clubId);
                disposable = single.observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<PlayerStatsContainer>() {
                            @Override
                            public void onSuccess(PlayerStatsContainer container) {
                                List<PlayerStatsModel> modelList = container.getSquadList();
                                if (!modelList.isEmpty()) {
                                    if (page == 1) {
                                        mGoalScorerAdapter.setData(modelList);
                                    } else {
                                        mGoalScorerAdapter.addData(modelList);
                                    }
                                    loader.setDisplayedChild(1);
                                } else {
                                    AppHelper.setNoResults(loader);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppHelper.setNoResults(loader);
                            }
                        });
                break;
            }

            // Fetches the whole fair play ranking in one request with no club filter; a failure
            // reaches onError and shows the no-results state.
            case FAIRPLAY:
                SportfiveRxApplication.releaseDisposable(disposable);
                disposable = SportfiveApi
                        .getMediaCenterApiManager().getFairplay(mComp.tournamentId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<FairplayContainer>() {
                            @Override
                            public void onSuccess(FairplayContainer container) {
                                List<FairplayModel> modelList = container.getRankingModelList();
                                if (!modelList.isEmpty()) {
                                    if (page == 1) {
                                        mFairplaysAdapter.setData(modelList);
                                    } else {
                                        mFairplaysAdapter.addData(modelList);
                                    }
                                    loader.setDisplayedChild(1);
                                } else {
                                    AppHelper.setNoResults(loader);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppHelper.setNoResults(loader);
                            }
                        });
                break;
        }
    }

    /**
     * Only the scorer and goal scorer adapters register this listener in onCreate, so the page
     * always belongs to one of those two lists.
     */
    @Override
    public void onPagination(int page) {
        // Pages requested by the adapter use the same page size and tab as the first load.
        loadData(page, 25, isOurTeam ? getClubId() : null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_statistics;
    }

    /**
     * The constant order is shared with the stored argument ordinal and the title flipper
     * children; url is mutable state on the constants, so a value set through setUrl is seen by
     * every user of that constant.
     */
    public enum STATISTICS_TYPES {SCORERS, FAIRPLAY, GOALSCORERS;
        private String url;

        public String getUrl() {
            return url;
        }

        /**
         * Picks the SeasonLinks field that matches this constant; any other field of links is
         * ignored.
         */
        public void setUrl(SeasonLinks links) {
            switch (this) {
                case FAIRPLAY:
                    this.url = links.season_fairness_link;
                    break;
                case GOALSCORERS:
                    this.url = links.season_goalgetter_link;
                    break;
                case SCORERS:
                    this.url = links.season_scorer_link;
                    break;
            }
        }
    }
}
