/*
 * Shows a match's event ticker in a list and switches the ViewAnimator to child 1 for the list or
 * child 2 for the empty text. onViewCreated decides once whether the match counts as live from its
 * kickoff time. A live match polls match events zipped with a page of the social stream, merges
 * both by date and loads more stream pages as the list scrolls. Any other match loads its events
 * once. usedEvents is shared across page loads to keep an event from showing twice, and
 * onDestroyView releases both subscriptions.
 */
package com.galvimex.andbraunschweig.fragment.matchcenter;

import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.MatchEventsAdapter;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.bo.Configuration;
import com.galvimex.andsportfive.bo.ItemDateable;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchDayItem;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.share.ShareData;
import com.galvimex.andsportfive.share.ShareDialogFragment;
import com.galvimex.andsportfive.share.TypeSharing;
import com.galvimex.andsportfive.util.AppHelper;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.matchdata.MatchData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MatchCenterLiveFragment extends BaseBraunschweigFragment implements View.OnClickListener {

    /**
     * Bundle key for the parcelled Match; onCreate reads it back, so the fragment must be built
     * through newInstance.
     */
    public static final String PARAM_MATCH = "param_match";

    private ViewAnimator mViewSwitcher;

    private MatchEventsAdapter mAdapter;

    private TextView noResultsView;

    private Match mMatch;

    /**
     * Holds either the page-1 polling chain or the one-shot load, so a new call or onDestroyView
     * can release it.
     */
    private Disposable disposable;
    /**
     * Holds the most recent load of a page after the first.
     */
    private Disposable pageDisposable;

    /**
     * Set once in onViewCreated; pagination requests are ignored while it is false.
     */
    private Boolean isMatchLive = false;
    /**
     * Events already put into the adapter. Each page-1 result clears it so a refresh can show them
     * again, while later pages skip events an earlier result already added.
     */
    private List<MatchEvent> usedEvents = new ArrayList<>();

    public static MatchCenterLiveFragment newInstance(Match match) {
        final MatchCenterLiveFragment fragment = new MatchCenterLiveFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(PARAM_MATCH, match);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null here when the fragment came from newInstance.
        mMatch = getArguments().getParcelable(PARAM_MATCH);
        mAdapter = new MatchEventsAdapter(mMatch);
        mAdapter.setOnClickShareListener(this);
    }

    @Override
    protected int getAdPageResourceId() {
        // Picks the ad page by competition: the Bundesliga ad page for a Bundesliga match, the
        // Pokal one otherwise.
        return mMatch.isBundesLiga(getActivity()) ? R.string.ad_page_bundes_live : R.string.ad_page_pokal_live;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewSwitcher = view.findViewById(R.id.view_switcher);
        noResultsView = view.findViewById(R.id.no_results_view);
        if (noResultsView != null) {
            noResultsView.setText(getString(R.string.no_live_ticker_events_text));
        }
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter.setPaginationListener(mOnPaginationListener);
        recyclerView.setAdapter(mAdapter);
        if (mMatch != null) {
            Calendar currentTime = Calendar.getInstance();
            Calendar matchTime = Calendar.getInstance();
            matchTime.setTime(mMatch.getDate());
            // Whole hours until kickoff, truncated toward zero by long division. Kickoff 5 h 59
            // min ago gives -5 and counts as live, 6 h ago gives -6 and does not; kickoff in 3 h
            // 59 min gives 3 and counts as live.
            long diff = (matchTime.getTimeInMillis() - currentTime.getTimeInMillis()) / DateUtils.HOUR_IN_MILLIS;
            isMatchLive = diff >= -5 && diff <= 3;
            if (isMatchLive) {
                loadData(1, mAdapter.getItemsPerPageCount());
            } else {
                loadData();
            }
        }
    }

    private BaseAdapterWithLoader.OnPaginationListener mOnPaginationListener = new BaseAdapterWithLoader.OnPaginationListener() {
        @Override
        public void onPagination() {
            int perPage = mAdapter.getItemsPerPageCount();
            // Next page from the stream items already shown: with 10 per page and 20 stream items
            // this asks for page 3.
            int page = mAdapter.getStreamItemsCount() / perPage + 1;
            if (isMatchLive) {
                loadData(page, perPage);
            }
        }
    };

    private void loadData(final int page, final int perPage) {
        // Only page 1 polls, and one polling chain runs at a time. A later page loads once beside
        // it and replaces only an earlier page load.
        SportfiveRxApplication.releaseDisposable(page == 1 ? disposable : pageDisposable);
        // Zips the events with the requested stream page. Each request falls back to an empty
        // MatchData or an empty list on error, so one failing source still yields a pair.
        Observable<Pair<List<MatchEvent>, List<MatchDayItem>>> matchData = Single.zip(SportfiveApi.getMediaCenterApiManager()
                .getEventsWithConfig(mMatch.match_id)
                .onErrorResumeNext(Single.<MatchData>just(new MatchData())),
                SportfiveApi.getMediaCenterApiManager().getSocialStreamFeeds("Activities_Stream", page, perPage, "twitter")
                        .onErrorResumeNext(Single.<List<MatchDayItem>>just(Collections.<MatchDayItem>emptyList())),
                new BiFunction<MatchData, List<MatchDayItem>, Pair<List<MatchEvent>, List<MatchDayItem>>>() {
                    @Override
                    public Pair<List<MatchEvent>, List<MatchDayItem>> apply(MatchData matchData, List<MatchDayItem> matchDayItems) throws Exception {
                        // A missing configuration is replaced by a default one, so filterEvents
                        // always receives a configuration.
                        Configuration configuration = matchData.getConfiguration();
                        if (configuration == null) {
                            configuration = new Configuration();
                        }
                        //filter events
                        List<MatchEvent> events = AppHelper.filterEvents(getContext(), configuration, mMatch, matchData.getMatchEvent());
                        // Reverses the order filterEvents returned.
                        Collections.reverse(events);
                     return new Pair<List<MatchEvent>, List<MatchDayItem>>(events, matchDayItems);
                    }
                })
                .toObservable();
        // Page 1 polls right away, then every 30 seconds; a later page loads once. Each tick
        // subscribes again to the same zipped request.
        final Disposable loading = (page == 1 ? Observable.interval(0, com.galvimex.andbraunschweig.util.AppHelper.REFRESH_TIME, TimeUnit.MILLISECONDS) : Observable.just(0L))
                .flatMap(new Function<Long, ObservableSource<Pair<List<MatchEvent>, List<MatchDayItem>>>>() {
                    @Override
                    public ObservableSource<Pair<List<MatchEvent>, List<MatchDayItem>>> apply(Long aLong) throws Exception {
                        return matchData;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Pair<List<MatchEvent>, List<MatchDayItem>>>() {
                    @Override
                    public void onNext(Pair<List<MatchEvent>, List<MatchDayItem>> pair) {
                       // A page-1 result rebuilds the whole list, so the dedupe list starts empty
                       // again.
                       if (page == 1) {
                            usedEvents.clear();
                        }
                        List<MatchEvent> events = pair.first;
                        List<MatchDayItem> matchDayItems = pair.second;
                        if (events != null && matchDayItems != null && !matchDayItems.isEmpty()) {
                            // Date of the last stream item on this page. Events dated before it
                            // are left out: with a last item at 1000, an event at 999 is skipped
                            // and one at 1000 is kept.
                            long time = matchDayItems.get(matchDayItems.size() - 1).date;
                            List<ItemDateable> data = new ArrayList<>();
                            data.addAll(matchDayItems);
                            for (MatchEvent event: events) {
                                if (event.date >= time) {
                                    // Skips events that an earlier result since the last page-1
                                    // result already added, as found by the list's contains check.
                                    if (!usedEvents.contains(event)) {
                                        data.add(event);
                                        usedEvents.add(event);
                                    }
                                }
                            }
                            // Stream items and events are merged newest first by itemsComparator.
                            Collections.sort(data, itemsComparator);
                            // Page 1 replaces the adapter contents; later pages append to them.
                            if (page == 1) {
                                mAdapter.setData(data);
                            } else {
                                mAdapter.addData(data);
                            }
                            mViewSwitcher.setDisplayedChild(1);
                        } else if (pair.first != null && pair.second != null && pair.second.isEmpty()) {
                            List<ItemDateable> data = new ArrayList<>();
                            for (MatchEvent event: pair.first) {
                                if (!usedEvents.contains(event)) {
                                    data.add(event);
                                    usedEvents.add(event);
                                }
                            }
                            if (page == 1) {
                                mAdapter.setData(data);
                            } else {
                                mAdapter.addData(data);
                            }
                            mViewSwitcher.setDisplayedChild(1);
                        } else {
                            mViewSwitcher.setDisplayedChild(2);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mViewSwitcher.setDisplayedChild(2);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Stores the chain in the slot that the release at the top of this method and
        // onDestroyView use for this page kind.
        if (page == 1) {
            disposable = loading;
        } else {
            pageDisposable = loading;
        }
    }

    /**
     * Sorts by descending getItemDate: dates 5 and 9 put 9 first. It compares the values instead
     * of subtracting them, so two long dates never overflow an int result.
     */
    private Comparator<ItemDateable> itemsComparator = new Comparator<ItemDateable>() {
        @Override
        public int compare(ItemDateable object1, ItemDateable object2) {
            long date2 = object2.getItemDate();
            long date1 = object1.getItemDate();
            return date2 < date1 ? -1 : (date2 == date1 ? 0 : 1);
        }
    };

    /**
     * One-shot load for a match outside the live window: only the match events, with no stream and
     * no polling. It shares the disposable slot with page-1 polling.
     */
    private void loadData() {
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager().getEventsWithConfig(mMatch.match_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<MatchData>() {
            @Override
            public void onSuccess(MatchData data) {
                // A null response shows the empty text and leaves the adapter unchanged.
                if (data == null) {
                    mViewSwitcher.setDisplayedChild(2);
                    return;
                }
                List<ItemDateable> filteredData = new ArrayList<>();
                Configuration configuration = data.getConfiguration();
                if (configuration == null) {
                    configuration = new Configuration();
                }
                //filter events
                List<MatchEvent> events = AppHelper.filterEvents(getContext(), configuration, mMatch, data.getMatchEvent());
                filteredData.addAll(events);
                // Reverses the filtered events before they replace the adapter contents.
                Collections.reverse(filteredData);
                mAdapter.setData(filteredData);
                // An empty result after filtering shows the empty text rather than an empty list.
                if (filteredData.isEmpty()) {
                    mViewSwitcher.setDisplayedChild(2);
                } else {
                    mViewSwitcher.setDisplayedChild(1);
                }
            }

            @Override
            public void onError(Throwable e) {
                mViewSwitcher.setDisplayedChild(2);
            }
        });
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_match_events;
    }

    @Override
    public void onDestroyView() {
        // Stops any polling or pending request so no callbacks reach the views after they are
        // gone; onViewCreated loads again.
        SportfiveRxApplication.releaseDisposable(disposable);
        SportfiveRxApplication.releaseDisposable(pageDisposable);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // The clicked share view carries its MatchEvent as its tag; a view with no tag does
        // nothing.
        MatchEvent matchEvent = (MatchEvent) view.getTag();
        if (matchEvent != null) {
            // Builds a title such as "Home 2 - 1 Away" from the nicknames and current scores.
            String title = mMatch.homeTeam.nickname + " " + mMatch.homeTeam.score + " - " + mMatch.awayTeam.score + " " + mMatch.awayTeam.nickname;
            Uri shareImage = Uri.parse("android.resource://com.galvimex.andbraunschweig/drawable/eintracht_teaser");
            ShareData data;
            // Events flagged send_as_notification share as a photo with the bundled teaser
            // drawable; the others share title and comment as text only.
            if (matchEvent.send_as_notification) {
                data = new ShareData.Builder(TypeSharing.PHOTO)
                        .setTitle(title)
                        .setImageUrls(String.valueOf(shareImage))
                        .setBody(matchEvent.event_comment)
                        .addLinkMarket()
                        .build();
            } else {
                data = new ShareData.Builder()
                        .setTitle(title)
                        .setBody(matchEvent.event_comment)
                        .addLinkMarket()
                        .build();
            }

            ShareDialogFragment.newInstance(data).show(getFragmentManager(),
                    "ShareDialogFragment");
        }
    }
}
