/*
 * Loads the club's squad and shows it in a list ordered by position. The adapter is built in the
 * constructor, and onViewCreated attaches it, reads the match from the arguments and starts the
 * request. The request asks for the squad by the tournament and team ids of the stored
 * championship ClubTournament. On success it concatenates four position groups into one list for
 * the adapter, and the subscription is released when the view is destroyed.
 */
package com.galvimex.andbraunschweig.fragment.matchcenter;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.MatchCenterSquadListAdapter;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.squad.SquadContainer;
import com.galvimex.sportfive.model.squad.SquadModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class MatchCenterSquadFragment extends BaseBraunschweigFragment {

    public static final String PARAM_TOURNAMENT = "param_tournament";
    public static final String PARAM_MATCH = "param_match";
    private Match mMatch;

    /**
     * Position keys passed to SquadContainer.getSquadPositionsList; onSuccess uses them to set the
     * group order.
     */
    public static final String GOALKEEPER = "goalie";
    public static final String DEFENDER = "defenseman";
    public static final String MIDFIELDER = "mid-fielder";
    public static final String FORWARD = "forward";

    private MatchCenterSquadListAdapter mAdapter;
    private Disposable disposable;

    /**
     * Stores both the tournament id and the whole match; onViewCreated reads both back.
     */
    public static MatchCenterSquadFragment newInstance(Match match) {
        MatchCenterSquadFragment fragment = new MatchCenterSquadFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_TOURNAMENT, match.fk_tournament_id);
        args.putParcelable(PARAM_MATCH, match);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Creating the adapter here lets it live as long as the fragment instance, across view
     * recreation.
     */
    public MatchCenterSquadFragment() {
        mAdapter = new MatchCenterSquadListAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        list.setAdapter(mAdapter);
        // Without arguments, no data is loaded and mMatch stays null.
        if (getArguments() != null) {
            int tournamentId = getArguments().getInt(PARAM_TOURNAMENT, 0);
            mMatch = getArguments().getParcelable(PARAM_MATCH);
            loadData(tournamentId);
        }
    }

    private void loadData(int tournamentId) {
        // Disposes any earlier request so that only the latest result reaches the adapter.
        SportfiveRxApplication.releaseDisposable(disposable);
        ClubTournament clubTournament = PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP);
        disposable = SportfiveApi.getMediaCenterApiManager()
                .getSquad(clubTournament.tournamentId, clubTournament.teamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<SquadContainer>() {
                    @Override
                    public void onSuccess(SquadContainer squadContainer) {
                        // A null container leaves the list as it was.
                        if (squadContainer == null) {
                            return;
                        }
                        // Groups follow a fixed order: forwards, then midfielders, defenders and
                        // goalkeepers, each group in the order the container returns it.
                        List<SquadModel> squad = new ArrayList<>();
                        squad.addAll(squadContainer.getSquadPositionsList(FORWARD));
                        squad.addAll(squadContainer.getSquadPositionsList(MIDFIELDER));
                        squad.addAll(squadContainer.getSquadPositionsList(DEFENDER));
                        squad.addAll(squadContainer.getSquadPositionsList(GOALKEEPER));
                        mAdapter.setData(squad);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    protected int getAdPageResourceId() {
        // Reads mMatch, which is set in onViewCreated from the arguments.
        return mMatch.isBundesLiga(getActivity()) ? R.string.ad_page_bundes_squad
                : R.string.ad_page_pokal_squad;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mc_squad;
    }

}
