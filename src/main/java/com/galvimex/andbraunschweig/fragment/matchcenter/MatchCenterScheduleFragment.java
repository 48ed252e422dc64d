/*
 * Lists matches in a RecyclerView in one of two modes chosen at creation: every match of the given
 * match's round, or all of the team's matches in that tournament. The mode and the match travel
 * through the argument bundle, and onCreate reads them back and builds the adapter for that mode.
 * When the view is created, refresh shows the loading child and issues one request whose result
 * fills the adapter, scrolls to the given match and shows the list. In team mode, tapping a row
 * asks MatchCenterActivity to switch to that match; the hosting activity must be of that type.
 */
package com.galvimex.andbraunschweig.fragment.matchcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;
import com.galvimex.andbraunschweig.phone.MatchCenterActivity;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andbraunschweig.util.MatchHelper;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

public class MatchCenterScheduleFragment extends BaseBraunschweigFragment {

    /**
     * Argument keys; the mode is stored as the enum ordinal.
     */
    public static final String PARAM_MATCH = "param_match";
    public static final String PARAM_TYPE_MATCHES = "param_type_matches";

    private RecyclerView mRecyclerView;
    private Match mMatch;
    private TYPE_MATCHES mTypeMatches;
    private ViewSwitcher mViewSwitcher;
    private MatchListAdapter mAdapter;
    private Disposable disposable;

    /**
     * Stored by ordinal, so reordering these constants changes how existing argument bundles are
     * read.
     */
    enum TYPE_MATCHES {
        ALL_MATCHES, TEAM_MATCHES
    }

    /**
     * Writes type.ordinal() instead of the enum, which onCreate maps back through values().
     */
    public static MatchCenterScheduleFragment newInstance(Match match, TYPE_MATCHES type) {
        MatchCenterScheduleFragment fragment = new MatchCenterScheduleFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_MATCH, match);
        args.putInt(PARAM_TYPE_MATCHES, type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Default mode shows the whole round.
     */
    public static MatchCenterScheduleFragment newInstance(Match match) {
        return newInstance(match, TYPE_MATCHES.ALL_MATCHES);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMatch = getArguments().getParcelable(PARAM_MATCH);
        // A missing mode argument defaults to ordinal 0, which is ALL_MATCHES.
        mTypeMatches = TYPE_MATCHES.values()[getArguments().getInt(PARAM_TYPE_MATCHES, 0)];
        // Casts the host activity to MatchCenterActivity, which is needed for the team-mode click
        // handling in the adapter.
        mAdapter = new MatchListAdapter((MatchCenterActivity) getActivity(), mTypeMatches);
    }

    @Override
    public void onDestroyView() {
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    protected int getAdPageResourceId() {
        // Both enum constants set a value, so -1 is left only if the switch matches no case.
        int adPageResId = -1;

        switch (mTypeMatches) {
            case ALL_MATCHES:
                adPageResId = mMatch.isBundesLiga(getActivity()) ? R.string.ad_page_bundes_matchday
                        : R.string.ad_page_pokal_matchday;
                break;

            case TEAM_MATCHES:
                adPageResId = mMatch.isBundesLiga(getActivity()) ? R.string.ad_page_bundes_schedule
                        : R.string.ad_page_pokal_schedule;
                break;
        }

        return adPageResId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only round mode shows the banner; team mode does not call showBanner here.
        if (mTypeMatches == TYPE_MATCHES.ALL_MATCHES) {
            showBanner();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewSwitcher = view.findViewById(R.id.view_switcher);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(),
                RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        refresh();
    }

    @Override
    protected void refresh() {
        // The loading child stays visible when there is no match or the list is empty, and says
        // there are no results when the request fails.
        mViewSwitcher.setDisplayedChild(0);
        makeRequest();
    }

    private void makeRequest() {
        if (mMatch == null) {
            return;
        }
        // Disposes any earlier request so that a late result cannot overwrite a newer one.
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = getSingleType()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Match>>() {
                    @Override
                    public void onSuccess(List<Match> matches) {
                        if (matches != null && !matches.isEmpty()) {
                            mAdapter.setData(matches);
                            // Looks the given match up with indexOf, which relies on Match.equals;
                            // when it is found, it is scrolled to the top of the list with zero
                            // offset.
                            final int matchIndex = matches.indexOf(mMatch);
                            if (matchIndex > -1) {
                                ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                                        .scrollToPositionWithOffset(matchIndex, 0);
                            }
                            mViewSwitcher.setDisplayedChild(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Replaces the loading view with the no-results state.
                        AppHelper.setNoResults(mViewSwitcher);
                    }
                });
    }

    /**
     * Chooses the request from the mode. Team mode asks only for the tournament id and ignores the
     * round, while round mode asks for the tournament and round pair.
     */
    private Single<List<Match>> getSingleType() {
        final int matchRoundId = mMatch.match_round_id;
        final int tournamentId = mMatch.fk_tournament_id;

        if (TYPE_MATCHES.TEAM_MATCHES.equals(mTypeMatches)) {
            return SportfiveApi.getMediaCenterApiManager().getAllTeamMatches(tournamentId);
        } else {
            return SportfiveApi.getMediaCenterApiManager()
                    .getTournamentMatches(tournamentId, matchRoundId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match_center_schedule;
    }

    /**
     * Binds matches to one schedule row layout and keeps the mode so it knows whether rows are
     * clickable.
     */
    private static class MatchListAdapter
            extends RecyclerView.Adapter<MatchHelper.BaseMatchViewHolder> {

        private List<Match> mMatches;
        private TYPE_MATCHES mType;
        private MatchCenterActivity activity;

        public MatchListAdapter(MatchCenterActivity activity, TYPE_MATCHES type) {
            this.activity = activity;
            mType = type;
        }

        /**
         * Keeps the given list reference and redraws every row.
         */
        public void setData(List<Match> matches) {
            mMatches = matches;
            notifyDataSetChanged();
        }

        @Override
        public MatchHelper.BaseMatchViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.list_item_match_schedule, parent, false);
            return new MatchHelper.BaseMatchViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MatchHelper.BaseMatchViewHolder holder, int position) {
            final Match match = mMatches.get(position);
            MatchHelper.onBindSimpleMatchViewNew(holder, match);

            holder.matchDate.setText(AppHelper.getDayFormat().format(match.match_date));
            // Live matches hide the time title and show the live label. Both branches set both
            // views, so a recycled row never keeps the previous match's state.
            if (match.isLive()) {
                holder.tvTitle.setVisibility(View.GONE);
                holder.textLive.setVisibility(View.VISIBLE);
            } else {
                // Shows the kick-off time only when the time is fixed, and a placeholder string
                // otherwise.
                if (match.isTimeDefinite()) {
                    holder.tvTitle.setText(AppHelper.getTimeFormat().format(match.match_date));
                } else {
                    holder.tvTitle.setText(R.string.not_yet_terminated);
                }
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.textLive.setVisibility(View.GONE);
            }

            // Listeners are attached only in team mode; the mode is fixed for the adapter, so rows
            // in round mode never get one.
            if (TYPE_MATCHES.TEAM_MATCHES.equals(mType)) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.switchMatch(match);
                    }
                };
                holder.itemView.setOnClickListener(listener);
            }

        }

        @Override
        public int getItemCount() {
            return mMatches != null ? mMatches.size() : 0;
        }

    }

}
