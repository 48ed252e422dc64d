/*
 * Shows a match's team statistics as a list of rows, one per statistic, comparing home and away
 * values. The Match comes in as a fragment argument and is read in onCreate. It then decides the
 * ad page, the column colours, and whether data is polled (match today) or loaded once. Both
 * loading paths share one disposable and release the previous subscription before starting;
 * onDestroyView releases it too. Results go into StatsAdapter, which shows no rows until both team
 * models are set, and the ViewSwitcher moves from child 0 to the list on each delivered result.
 */
package com.galvimex.andbraunschweig.fragment.matchcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.util.AppHelper;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsContainer;
import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MatchCenterStatisticFragment extends BaseBraunschweigFragment {

    /**
     * Argument key under which newInstance stores the whole Match parcelable and onCreate reads it
     * back.
     */
    public static final String PARAM_MATCH_ID = "param_match_id";

    private RecyclerView mRecyclerView;
    private StatsAdapter mAdapter;
    private Match mMatch;
    private ViewSwitcher mViewSwitcher;
    /**
     * Current subscription of whichever loader ran last; each refresh or autorefresh call replaces
     * it, and it is released when the view is destroyed.
     */
    private @Nullable
    Disposable disposable;

    /**
     * Public no-argument constructor lets the framework recreate the fragment; the arguments set
     * by newInstance are restored with it.
     */
    public MatchCenterStatisticFragment() {
    }

    /**
     * Create through this factory: onCreate reads the Match from the arguments and would fail if
     * they were never set.
     */
    public static MatchCenterStatisticFragment newInstance(Match match) {
        MatchCenterStatisticFragment fragment = new MatchCenterStatisticFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_MATCH_ID, match);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getAdPageResourceId and onViewCreated, which both dereference mMatch.
        mMatch = getArguments().getParcelable(PARAM_MATCH_ID);
    }

    @Override
    protected int getAdPageResourceId() {
        return mMatch.isBundesLiga(getActivity()) ?
               R.string.ad_page_bundes_stat :
               R.string.ad_page_pokal_stat;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewSwitcher = view.findViewById(R.id.view_switcher);
        // parseInt throws NumberFormatException if the current club id is not numeric; reversed is
        // true only when the current club plays away, which swaps the adapter's column colours and
        // progress drawable.
        int currentClubId = Integer.parseInt(AppHelper.getCurrentClubId());
        boolean reversed = mMatch.awayTeam.clubId == currentClubId;
        mAdapter = new StatsAdapter(getActivity(), reversed);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Matches played today are polled repeatedly; any other match is loaded once.
        if (mMatch.isToday()) {
            autorefresh();
        } else {
            refresh();
        }

    }

    @Override
    public void onDestroyView() {
        // Released before super so an in-flight request or pending interval tick cannot deliver
        // into views that are being torn down.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    // Polls the match statistics every 30 seconds; errors yield an empty container.
    private void autorefresh(){
        // Child 0 is shown while loading; releasing the old disposable stops any earlier poll or
        // one-shot load, so only one subscription writes to the adapter.
        mViewSwitcher.setDisplayedChild(0);
        SportfiveRxApplication.releaseDisposable(disposable);
        // A failed request is replaced by an empty container, so the error never reaches the
        // interval stream and polling continues on the next tick.
        Observable<MatchStatisticsContainer> statistics = SportfiveApi.getMediaCenterApiManager()
                .getMatchStatistics(mMatch.match_id)
                .onErrorResumeNext(Single.just(new MatchStatisticsContainer()))
                .toObservable();
        // The first tick fires immediately (initial delay 0), then every REFRESH_TIME
        // milliseconds; switchMap drops a request still running when the next tick arrives and
        // subscribes the same statistics chain again.
        disposable = Observable.interval(0, com.galvimex.andbraunschweig.util.AppHelper.REFRESH_TIME, TimeUnit.MILLISECONDS)
                .switchMap(new Function<Long, ObservableSource<MatchStatisticsContainer>>() {
                    @Override
                    public ObservableSource<MatchStatisticsContainer> apply(Long it) throws Exception {
                        return statistics;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<MatchStatisticsContainer>() {
                    @Override
                    public void onNext(MatchStatisticsContainer statsResponse) {
                        final List<MatchStatisticsModel> statisticsModelList = statsResponse.getRankingModelList();
                        // setStatsData reads indexes 0 and 1, so fewer than two models are
                        // skipped; the adapter then keeps its previous data while the list is
                        // still shown.
                        if (statisticsModelList.size() > 1) {
                            mAdapter.setData(statisticsModelList);
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void refresh() {
        // One-shot load; unlike autorefresh, errors are not replaced here and reach onError.
        mViewSwitcher.setDisplayedChild(0);
        SportfiveRxApplication.releaseDisposable(disposable);

        disposable = SportfiveApi.getMediaCenterApiManager()
                .getMatchStatistics(mMatch.match_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<MatchStatisticsContainer>() {
                    @Override
                    public void onSuccess(MatchStatisticsContainer statsResponse) {
                        final List<MatchStatisticsModel> statisticsModelList = statsResponse.getRankingModelList();
                        if (statisticsModelList.size() > 1) {
                            mAdapter.setData(statisticsModelList);
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }

                    // On failure the switcher stays on child 0, which then says there are no results.
                    @Override
                    public void onError(Throwable e) {
                        com.galvimex.andbraunschweig.util.AppHelper.setNoResults(mViewSwitcher);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match_center_statistic;
    }

    private static class StatsAdapter extends RecyclerView.Adapter<StatsAdapter.StatsHolder> {

        /**
         * Text colours for the home (left) and away (right) columns, fixed in the constructor from
         * reverse.
         */
        private int mRightColor;
        private int mLeftColor;

        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_PERCENT = 1;

        /**
         * The order of this list is the on-screen row order; only these eleven types are ever
         * bound.
         */
        protected List<StatsType> mStats = new ArrayList<>();
        private final boolean reverse;
        private MatchStatisticsModel homeStats;
        private MatchStatisticsModel awayStats;

        public StatsAdapter(Context context, boolean reverse) {
            mStats.add(StatsType.POSSESSION);
            mStats.add(StatsType.DUELS_WON);
            mStats.add(StatsType.DUELS);
            mStats.add(StatsType.SHOTS);
            mStats.add(StatsType.SHOTS_ON_GOAL);
            mStats.add(StatsType.CORNERS);
            mStats.add(StatsType.OFFSIDES);
            mStats.add(StatsType.FOULS);
            mStats.add(StatsType.PASSES);
            mStats.add(StatsType.ACCURACY_PASSES);
            mStats.add(StatsType.CROSSES);
            this.reverse = reverse;
            // When the away team is the current club, blue moves to the right column; otherwise
            // blue is on the left.
            if (reverse) {
                mLeftColor = ContextCompat.getColor(context, R.color.app_gray);
                mRightColor = ContextCompat.getColor(context, R.color.app_blue);
            } else {
                mLeftColor = ContextCompat.getColor(context, R.color.app_blue);
                mRightColor = ContextCompat.getColor(context, R.color.app_gray);
            }
        }

        /**
         * Index 0 is the home model and 1 the away model. The list needs at least two entries: a
         * one-element list passes this check but throws on get(1). A null or empty list leaves the
         * previous values.
         */
        private void setStatsData(List<MatchStatisticsModel> stats) {
            if (stats != null && !stats.isEmpty()) {
                homeStats = stats.get(0);
                awayStats = stats.get(1);
            }
        }

        public void setData(List<MatchStatisticsModel> data) {
            setStatsData(data);
            // Full rebind, because getItemCount can jump from 0 to all rows once both models are
            // set.
            notifyDataSetChanged();
        }

        public enum StatsType {
            CORNERS,
            DUELS_WON,
            OFFSIDES,
            POSSESSION,
            SHOTS,
            SHOTS_ON_GOAL,
            WOODWORK_HITS,
            BALLS_WON,
            DUELS,
            OPPONENT_WOODWORK_HITS,
            FOULS,
            YELLOW_CARDS,
            YELLOW_RED_CARDS,
            RED_CARDS,
            PASSES,
            CROSSES,
            ACCURACY_PASSES,
            ACCURACY_PASSES_OWN_HALF,
            ACCURACY_PASSES_OPPONENT_HALF
        }

        /**
         * Percent rows get the layout with a progress bar and the rest get the plain layout; DUELS
         * is a percent row while DUELS_WON is a count, though both read getDuelsWon.
         */
        @Override
        public int getItemViewType(int position) {
            StatsType stat = mStats.get(position);
            switch (stat) {
                case POSSESSION:
                case DUELS:
                case ACCURACY_PASSES:
                case ACCURACY_PASSES_OWN_HALF:
                case ACCURACY_PASSES_OPPONENT_HALF:
                    return TYPE_PERCENT;
                default:
                    return TYPE_NORMAL;
            }
        }

        @Override
        public StatsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View root;
            if (viewType == TYPE_NORMAL) {
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stats_normal, parent, false);
            } else {
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stats, parent, false);
            }
            StatsHolder holder = new StatsHolder(root);
            // Colours are applied once per holder at creation, since they depend only on reverse
            // and not on the row.
            holder.setColors(mLeftColor, mRightColor);
            return holder;
        }

        @Override
        public void onBindViewHolder(StatsHolder holder, int position) {
            StatsType stat = mStats.get(position);
            switch (stat) {
                case POSSESSION: {
                    fillDataInPercent(holder, homeStats.getPossession(), awayStats.getPossession(), R.string.stat_possession, R.drawable.ic_possessions);
                    break;
                }

                case DUELS: {
                    fillDataInPercent(holder, homeStats.getDuelsWon(), awayStats.getDuelsWon(), R.string.stat_duels, R.drawable.ic_duels);
                    break;
                }

                case ACCURACY_PASSES: {
                    fillDataInPercent(holder, homeStats.getAccuracyPasses(), awayStats.getAccuracyPasses(), R.string.stat_accuracy_passes, R.drawable.ic_accuracy);
                    break;
                }

                case CORNERS: {
                    fillData(holder, homeStats.getCorners(), awayStats.getCorners(), R.string.stat_corners, R.drawable.ic_corners);
                    break;
                }

                case OFFSIDES: {
                    fillData(holder, homeStats.getOffsides(), awayStats.getOffsides(), R.string.stat_offsides, R.drawable.ic_offsides);
                    break;
                }

                case DUELS_WON: {
                    // Rounded to the nearest whole number for the count row, e.g. 52.5 becomes 53.
                    fillData(holder, Math.round(homeStats.getDuelsWon()), Math.round(awayStats.getDuelsWon()), R.string.stat_duels_won, R.drawable.ic_gained);
                    break;
                }

                case SHOTS: {
                    fillData(holder, homeStats.getShots(), awayStats.getShots(), R.string.stat_shots, R.drawable.ic_shoots);
                    break;
                }

                case SHOTS_ON_GOAL: {
                    fillData(holder, homeStats.getShotsOnGoal(), awayStats.getShotsOnGoal(), R.string.stat_shots_on_goal, R.drawable.ic_shots);
                    break;
                }

                case FOULS: {
                    fillData(holder, homeStats.getFouls(), awayStats.getFouls(), R.string.stat_fouls, R.drawable.ic_fouls);
                    break;
                }

                case PASSES: {
                    fillData(holder, homeStats.getPasses(), awayStats.getPasses(), R.string.stat_passes, R.drawable.ic_passes);
                    break;
                }

                case CROSSES: {
                    fillData(holder, homeStats.getCrosses(), awayStats.getCrosses(), R.string.stat_crosses, R.drawable.ic_flank);
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until both models are set, which keeps onBindViewHolder from dereferencing
            // null.
            if (homeStats == null || awayStats == null) {
                return 0;
            }
            return mStats.size();
        }

        /**
         * Scale of the progress bar: a value is a team's share of 100.
         */
        protected static final int MAX_PROGRESS = 100;

        /**
         * Negative values are clamped to 0 before display and before the share is computed.
         */
        private void fillDataInPercent(StatsHolder holder, double home, double away, int title, int resource) {
            if (home < 0) {
                home = 0;
            }
            if (away < 0) {
                away = 0;
            }
            // %.0f rounds to a whole number, e.g. 55.6 becomes "56%".
            holder.team1Stats.setText(String.format(Locale.GERMAN, "%.0f", home) + "%");
            holder.team2Stats.setText(String.format(Locale.GERMAN, "%.0f", away) + "%");
            // Both values zero keeps the default 50, an even split, and avoids dividing by zero.
            int progress = 50;
            if (away + home > 0) {
                progress = (int) Math.round(home * MAX_PROGRESS / (away + home));
            }
            // The bar is set to the away share: home 60 and away 40 give progress 60, so the bar
            // is set to 40.
            holder.progress.setProgress(MAX_PROGRESS - progress);
            holder.image.setImageResource(resource);
            holder.title.setText(title);
        }

        private void fillData(StatsHolder holder, int home, int away, int title, int resource) {
            holder.team1Stats.setText(home + "");
            holder.team2Stats.setText(away + "");
            holder.image.setImageResource(resource);
            holder.title.setText(title);
        }

        /**
         * The id equals the position, which holds because the row list never changes order.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Non-static so setColors can read the adapter's reverse flag.
         */
        public class StatsHolder extends RecyclerView.ViewHolder {
            public final ProgressBar progress;
            public final TextView team1Stats;
            public final TextView team2Stats;
            public final TextView title;
            public final ImageView image;

            public StatsHolder(View itemView) {
                super(itemView);
                // progress is null if the inflated layout has no view with this id, which is why
                // setColors checks it.
                progress = itemView.findViewById(R.id.progress);
                team1Stats = itemView.findViewById(R.id.team1_stat);
                team2Stats = itemView.findViewById(R.id.team2_stat);
                title = itemView.findViewById(R.id.title);
                image = itemView.findViewById(R.id.image);
            }

            /**
             * The home text takes the left colour and the away text the right colour; the progress
             * drawable is the reverse variant when reverse is set.
             */
            public void setColors(@ColorInt int left, @ColorInt int right) {
                team1Stats.setTextColor(left);
                team2Stats.setTextColor(right);
                Context context = itemView.getContext();
                if (progress != null) {
                    if (reverse) {
                        progress.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_circle_reverse));
                    } else {
                        progress.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_circle));
                    }
                }
            }
        }
    }

}
