/*
 * Shows the league table for a match's tournament in a list where any row can be tapped to expand
 * it, and keeps the table current by polling. When the view is created, refresh starts a timer
 * whose ticks each request the ranking again. Each result reaches RankingAdapter.setData on the
 * main thread, and the ViewSwitcher then moves from its loading child to the list. The adapter
 * colours the top three rows and the last four rows, and it tracks one expanded row. The
 * subscription is held in a field, released before every new refresh and again when the view is
 * destroyed.
 */
package com.galvimex.andbraunschweig.fragment.matchcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.andsportfive.view.DividerItemDecoration;
import com.galvimex.andsportfive.view.SlidingMenuItemView;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.ranking.RankingContainer;
import com.galvimex.sportfive.model.ranking.RankingModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MatchCenterRankingFragment extends BaseBraunschweigFragment {

    /**
     * Public tag string for this fragment; it is not read anywhere in this class.
     */
    public static final String TAG_FG = "MatchCenterRankingFragment";

    public static final String PARAM_MATCH = "param_match";

    private RecyclerView mRecyclerView;

    /**
     * Created with the fragment rather than the view, so the same adapter is attached again when
     * the view is recreated.
     */
    private RankingAdapter mAdapter = new RankingAdapter();
    private ViewSwitcher mViewSwitcher;

    /**
     * Match passed in through the arguments; it may be null, and then the stored championship
     * tournament is used instead.
     */
    private Match mMatch;
    /**
     * Current polling subscription; refresh and onDestroyView release it so that only one timer
     * runs at a time.
     */
    private Disposable disposable;

    /**
     * Puts the match into the argument bundle so that onCreate can read it back after the fragment
     * is recreated.
     */
    public static MatchCenterRankingFragment newInstance(Match match) {
        MatchCenterRankingFragment fragment = new MatchCenterRankingFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_MATCH, match);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMatch = getArguments().getParcelable(PARAM_MATCH);
    }

    @Override
    protected int getAdPageResourceId() {
        // Returns 0 when there is no match; otherwise it picks the league or cup ad page depending
        // on whether the match is a Bundesliga one.
        return mMatch != null ? mMatch.isBundesLiga(getActivity()) ? R.string.ad_page_bundes_ranking
                : R.string.ad_page_pokal_ranking : 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewSwitcher = view.findViewById(R.id.view_switcher);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(),
                RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        // Divider thickness comes from a dimension resource; the three zeros are the other
        // DividerItemDecoration arguments, and the colour is a light transparent grey.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getResources()
                .getDimensionPixelOffset(R.dimen.item_divider_size),
                0, 0, 0, ContextCompat.getColor(getContext(), R.color.app_grey_light_transparent)));
        refresh();
    }

    @Override
    protected void refresh() {
        // Child 0 is the loading view; it stays visible until a non-empty ranking arrives.
        mViewSwitcher.setDisplayedChild(0);
        ClubTournament clubTournament = PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP);
        // The tournament of the match wins over the stored championship tournament; the preference
        // lookup runs either way.
        int tournamentId = mMatch != null ? mMatch.fk_tournament_id : clubTournament.tournamentId;
        // Stops any earlier timer before a new one is started, so repeated refresh calls do not
        // stack pollers.
        SportfiveRxApplication.releaseDisposable(disposable);
        // A failed request is turned into an empty RankingContainer, so errors never reach the
        // observer and polling keeps going after a failure.
        Observable<RankingContainer> ranks = SportfiveApi
                .getMediaCenterApiManager()
                .getRanking(tournamentId)
                .onErrorResumeNext(Single.just(new RankingContainer()))
                .toObservable();
        // Reload the ranking every 30 seconds
        disposable = Observable.interval(0, AppHelper.REFRESH_TIME, TimeUnit.MILLISECONDS)
                .switchMap(new Function<Long, ObservableSource<RankingContainer>>() {
                    // Each tick subscribes again to the same ranks Observable; switchMap drops a
                    // request still in flight when the next tick arrives. The first tick fires at
                    // once because the initial delay is 0.
                    @Override
                    public ObservableSource<RankingContainer> apply(Long aLong) throws Exception {
                        return ranks;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<RankingContainer>() {
                    @Override
                    public void onNext(RankingContainer rankings) {
                        List<RankingModel> ranks = rankings.getRankingModelList();
                        // A result with no rows, including the empty one that replaces a failed
                        // request, leaves the adapter and the switcher unchanged, so the last good
                        // table stays on screen.
                        if (!ranks.isEmpty()) {
                            mAdapter.setData(ranks);
                            mViewSwitcher.setDisplayedChild(1);
                        }
                    }

                    // Never called for request failures, because onErrorResumeNext has already
                    // replaced them.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match_center_ranking;
    }

    /**
     * Views shared by the compact and expanded row layouts; both layouts must contain every id
     * looked up here.
     */
    private static class BaseRankingHolder extends RecyclerView.ViewHolder {
        public final TextView placeText;
        public final ImageView clubLogo;
        public final ImageView imageTrend;
        public final TextView points;
        public final TextView playedGames;
        public final TextView goalsDifference;

        public BaseRankingHolder(View itemView) {
            super(itemView);

            placeText = itemView.findViewById(R.id.text_place);
            clubLogo = itemView.findViewById(R.id.image_club);
            imageTrend = itemView.findViewById(R.id.image_trend);
            points = itemView.findViewById(R.id.text_points);
            playedGames = itemView.findViewById(R.id.text_games_played);
            goalsDifference = itemView.findViewById(R.id.text_goals_difference);
        }
    }

    /**
     * Compact row, which adds one text field for the wins/draws/losses summary.
     */
    private static class RankingHolder extends BaseRankingHolder {

        public final TextView gamesInfo;

        public RankingHolder(View itemView) {
            super(itemView);
            gamesInfo = itemView.findViewById(R.id.text_games_info);
        }
    }

    /**
     * Expanded row, which shows the club name and separate wins, draws and losses fields.
     */
    private static class RankingHolderExpanded extends BaseRankingHolder {

        public final TextView clubName;
        public final TextView tvDraw;
        public final TextView wins;
        public final TextView looses;

        public RankingHolderExpanded(final View itemView) {
            super(itemView);
            clubName = itemView.findViewById(R.id.text_club);
            tvDraw = itemView.findViewById(R.id.tv_draw);
            wins = itemView.findViewById(R.id.text_wins);
            looses = itemView.findViewById(R.id.text_looses);
        }
    }

    private static class RankingAdapter
            extends RecyclerView.Adapter<BaseRankingHolder> {

        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_EXPANDED = 2;

        private List<RankingModel> mRankings;
        /**
         * Index of the single expanded row, or -1 when every row is compact.
         */
        private int mExpandedPosition = -1;

        /**
         * Replaces the list reference without copying it and redraws every row.
         */
        public void setData(List<RankingModel> rankings) {
            mRankings = rankings;
            notifyDataSetChanged();
        }

        @Override
        public BaseRankingHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView;
            if (viewType == TYPE_EXPANDED) {
                itemView = inflater.inflate(R.layout.list_item_ranking_expanded, parent, false);
                return new RankingHolderExpanded(itemView);
            } else {
                itemView = inflater.inflate(R.layout.list_item_ranking, parent, false);
                return new RankingHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(final BaseRankingHolder holder, final int position) {
            final RankingModel rankModel = mRankings.get(position);
            // The own club's id is read from a string resource and parsed with Long.parseLong, so
            // the resource must hold a decimal number or binding throws.
            final long clubId = Long.parseLong(holder.itemView.getContext()
                    .getString(R.string.club_id));

            holder.placeText.setText("" + rankModel.getRank());
            // The second argument is true for every row except the last four. With 18 rows,
            // positions 0 to 13 get grey trend icons and positions 14 to 17 get white ones.
            final int trendBackgroundResourceId = getImageResourceByTrend(rankModel,
                    position < getItemCount() - 4);
            holder.imageTrend.setImageResource(trendBackgroundResourceId);
            AppHelper.loadLogo(holder.clubLogo, rankModel.getClubEmblemMedium());
            // The activated state marks the row of the club whose id matches the resource id.
            holder.itemView.setActivated(rankModel.getClubId() == clubId);
            // The row background and the cast below require the root view of both item layouts to
            // be a SlidingMenuItemView; it is checked for the last four rows.
            holder.itemView.setBackgroundResource(getBackgroundColorId(position));
            ((SlidingMenuItemView) holder.itemView).setChecked(position >= getItemCount() - 4);
            holder.points.setText("" + rankModel.getPoints());
            holder.playedGames.setText("" + rankModel.getMatches());
            // Shows goals for and against as "for:against", for example 40:22.
            holder.goalsDifference.setText(String.valueOf(rankModel.getScoredFor()) + ":"
                    + rankModel.getScoredAgainst());

            int type = getItemViewType(position);
            if (type == TYPE_NORMAL) {
                ((RankingHolder) holder).gamesInfo.setText(String.format(Locale.ENGLISH, "%s/%s/%s", rankModel.getWins(),
                        rankModel.getTies(), rankModel.getLosses()));
            } else if (type == TYPE_EXPANDED) {
                RankingHolderExpanded holderEx = (RankingHolderExpanded) holder;
                holderEx.clubName.setText(rankModel.getName());
                holderEx.wins.setText(String.valueOf(rankModel.getWins()));
                holderEx.looses.setText(String.valueOf(rankModel.getLosses()));
                holderEx.tvDraw.setText(String.valueOf(rankModel.getTies()));
            }

            // The listener captures the position at bind time, which is valid because every click
            // rebinds all rows through notifyDataSetChanged.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the expanded row collapses it; tapping any other row expands that
                    // one instead, so at most one row is expanded at a time.
                    mExpandedPosition = (mExpandedPosition == position) ? -1 : position;
                    // A full refresh makes getItemViewType run again, so the affected rows are
                    // recreated with the other layout.
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return mRankings != null ? mRankings.size() : 0;
        }

        /**
         * Branches are checked in order: positions 0 and 1 are dark gold, 2 is light gold, and the
         * last four are light red. In a short list of 5 rows, position 1 stays dark gold even
         * though it is among the last four, while its checked state is still set.
         */
        private int getBackgroundColorId(int position) {
            if ((position >= 0) && (position <= 1)) {
                return R.color.ranking_dark_gold;
            } else if (position == 2) {
                return R.color.ranking_light_gold;
            } else if (position >= getItemCount() - 4) {
                return R.color.ranking_light_red;
            } else {
                return R.color.ranking_default;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == mExpandedPosition) {
                return TYPE_EXPANDED;
            }
            return TYPE_NORMAL;
        }

        /**
         * Picks an up, down or level arrow from the model's trend, in grey for rows above the last
         * four and in white for the last four; a null model gets the level arrow.
         */
        @DrawableRes
        private int getImageResourceByTrend(RankingModel rankModel, boolean inNotRelegationZone) {
            int result = R.drawable.ic_rank_right_grey;
            if (rankModel != null) {
                if (rankModel.isUpTrend()) {
                    result = inNotRelegationZone ? R.drawable.ic_rank_up_grey
                            : R.drawable.ic_rank_up_white;
                } else if (rankModel.isDownTrend()) {
                    result = inNotRelegationZone ? R.drawable.ic_rank_down_grey
                            : R.drawable.ic_rank_down_white;
                } else {
                    result = inNotRelegationZone ? R.drawable.ic_rank_right_grey
                            : R.drawable.ic_rank_right_white;
                }
            } else {
                result = inNotRelegationZone ? R.drawable.ic_rank_right_grey
                        : R.drawable.ic_rank_right_white;
            }
            return result;
        }
    }

}
