/*
 * Shows one match as a compact item with team logos set to a fixed square size. For a match played
 * today, it polls the match API every REFRESH_TIME milliseconds and rebinds the item whenever the
 * response contains a match with the same id, which then replaces the stored match. When hosted in
 * HomeActivity, a tap on a match from one of the listed competitions opens the match centre, on
 * the live tab if the match is live. onDestroyView stops the polling.
 */
package com.galvimex.andbraunschweig.fragment.matchcenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andbraunschweig.phone.HomeActivity;
import com.galvimex.andbraunschweig.phone.MatchCenterActivity;
import com.galvimex.andbraunschweig.util.MatchHelper;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MatchCenterMatchItemFragment extends NetcoDataFragment {

    private static final String PARAM_MATCH = "param_match";
    private Disposable disposable;

    /**
     * Starts as the argument match; each poll that returns the same match_id replaces it, so
     * clicks use the latest state.
     */
    protected Match match;

    private MatchHelper.BaseMatchViewHolder viewHolder;
    public static MatchCenterMatchItemFragment newInstance(Match match) {
        final MatchCenterMatchItemFragment fragment = new MatchCenterMatchItemFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(PARAM_MATCH, match);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        this.match = arguments.getParcelable(PARAM_MATCH);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHolder = new MatchHelper.BaseMatchViewHolder(view);
        // Both logos get the same LayoutParams instance, so they share one square size taken from
        // the dimension resource.
        final int widthHeight = getResources().getDimensionPixelSize(R.dimen.width_height_logo_on_item_match);
        final ViewGroup.LayoutParams logosLayoutParameters = viewHolder.awayLogo.getLayoutParams();
        logosLayoutParameters.height = widthHeight;
        logosLayoutParameters.width = widthHeight;
        viewHolder.awayLogo.setLayoutParams(logosLayoutParameters);
        viewHolder.homeLogo.setLayoutParams(logosLayoutParameters);
        MatchHelper.onBindSimpleMatchView(viewHolder, match);
        // Only today's match polls; any other match keeps the data it was created with.
        if (match.isToday()) {
            startAutoRefreshRequest();
        }
        // Taps only open the match centre inside HomeActivity. A match from any other competition
        // ignores the tap even there.
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (match.isBundesLiga(getContext()) || match.isPokal(getContext()) || match.isEuropaLeague(getContext()) || match.isChamiponsLeague(getContext())
                            || match.isRelegation(getContext())) {

                        // Live matches open the match centre on the live ticker.
                        // Other matches use the default launch.
                        if (match.isLive()) {
                            view.getContext().startActivity(MatchCenterActivity.getLaunchIntent(view.getContext(), match,
                                    MatchCenterDetailFragment.MatchDetailAdapter.POSITION_LIVE));
                        } else {
                            view.getContext().startActivity(MatchCenterActivity.getLaunchIntent(view.getContext(), match));
                        }
                    }
                }
            });
        }
    }

    private void startAutoRefreshRequest() {
        SportfiveRxApplication.releaseDisposable(disposable);
        // A failed request becomes an empty list, so an error never ends the polling.
        Observable<List<Match>> response = SportfiveApi.getMediaCenterApiManager()
                .getMatches(
                        1,
                        1
                ).onErrorResumeNext(Single.just(Collections.<Match>emptyList())).toObservable();
        // Fires at once and then every REFRESH_TIME milliseconds. switchMap drops a request still
        // in flight when the next tick arrives, so only the newest response is bound.
        disposable = Observable.interval(0, AppHelper.REFRESH_TIME, TimeUnit.MILLISECONDS)
                .switchMap(new Function<Long, ObservableSource<List<Match>>>() {
                    @Override
                    public ObservableSource<List<Match>> apply(Long aLong) throws Exception {
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<Match>>() {
                    @Override
                    public void onNext(List<Match> matches) {
                        // A response arriving after the view is gone is ignored, so no binding
                        // reaches a destroyed view.
                        if (matches != null && getView() != null) {
                            for (Match match : matches) {
                                // Only the entry whose match_id equals the shown match's id
                                // updates the item; other matches in the response are skipped.
                                if (match.match_id == MatchCenterMatchItemFragment.this.match.match_id) {
                                    MatchCenterMatchItemFragment.this.match = match;
                                    MatchHelper.onBindSimpleMatchView(viewHolder, match);
                                }
                            }
                        }
                    }

                    // Left empty: an error here ends the polling with no change to the item.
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
        // Stops polling along with the view; onViewCreated starts it again for a match played
        // today.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override protected int getLayoutId() {
        return R.layout.match_center_match_item;
    }
}
