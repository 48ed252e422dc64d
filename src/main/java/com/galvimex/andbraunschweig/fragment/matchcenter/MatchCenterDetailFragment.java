/*
 * Shows one match as a pager of tabs and keeps a filtered list of its live events up to date. The
 * fragment reads the match from its arguments, builds a MatchDetailAdapter whose tab list is fixed
 * when the adapter is built, and opens the tab whose type was passed in. Once the view exists,
 * refresh polls the events API and stores a filtered list. Child pages read that list through
 * getMatchEvents. Page selections are forwarded to the hosting MatchCenterActivity as tab types,
 * not indices, and are tracked as analytics screens.
 */
package com.galvimex.andbraunschweig.fragment.matchcenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andbraunschweig.phone.MatchCenterActivity;
import com.galvimex.andbraunschweig.util.AnalyticTags;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.Configuration;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.bo.match.stats.MatchStats;
import com.galvimex.andsportfive.fragment.EmptyFragment;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.galvimex.andsportfive.fragment.match.BaseEventsFragment;
import com.galvimex.andsportfive.fragment.match.EventsListener;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.matchdata.MatchData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MatchCenterDetailFragment extends NetcoDataFragment implements EventsListener {

    public final static String PARAM_MATCH = "param_match";
    public final static String PARAM_PAGE = "param_page";

    /**
     * The page argument is a tab type (one of the MatchDetailAdapter POSITION_ constants), not a
     * pager index; onViewCreated converts it to an index.
     */
    public static MatchCenterDetailFragment newInstance(Match match, int page) {
        MatchCenterDetailFragment fragment = new MatchCenterDetailFragment();

        final Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_MATCH, match);
        bundle.putInt(PARAM_PAGE, page);
        fragment.setArguments(bundle);

        return fragment;
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    private Match mMatch;

    private ViewPager mViewPager;
    private List<MatchEvent> matchEvents;
    private Disposable disposable;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MatchCenterActivity or this cast throws; the listener is kept until
        // onDetach and gates page forwarding and tracking.
        mOnPageChangeListener = ((MatchCenterActivity) activity).getMatchPagesListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here; the adapter, the polling request and the analytics tags all use this
        // match.
        mMatch = getArguments().getParcelable(PARAM_MATCH);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = view.findViewById(R.id.view_pager);
        final int offscreenPageLimit = 4;
        // Keeps up to four pages on each side of the current one alive, so nearby tabs are not
        // rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(offscreenPageLimit);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.m3));
        mViewPager.setAdapter(new MatchDetailAdapter(getApplicationContext(), getChildFragmentManager(), mMatch));

        final Bundle arguments = getArguments();
        final int page = arguments.getInt(PARAM_PAGE, 0);
        final MatchDetailAdapter adapter = (MatchDetailAdapter) mViewPager.getAdapter();
        // A type that is not among this match's tabs falls back to index 0.
        int position = adapter.getPositionByType(page);
        mViewPager.setCurrentItem(position);
        // Added after setCurrentItem, so jumping to the initial tab does not report a selection or
        // track a screen.
        mViewPager.addOnPageChangeListener(mPagesChangeListener);

        refresh();
    }

    @Override
    protected void refresh() {
        // Stops any earlier poll first, so calling refresh again restarts polling instead of
        // running two pollers.
        SportfiveRxApplication.releaseDisposable(disposable);
        // Built once and resubscribed on every tick; a failed request becomes an empty MatchData,
        // so the interval stream keeps running instead of ending with an error.
        final Observable<MatchData> event = SportfiveApi.getMediaCenterApiManager().
                getEventsWithConfig(mMatch.match_id).
                onErrorResumeNext(Single.just(new MatchData())).toObservable();
        // Poll the match events every 30 seconds
        disposable = Observable.interval(0, AppHelper.REFRESH_TIME, TimeUnit.MILLISECONDS).switchMap(new Function<Long, ObservableSource<MatchData>>() {
            @Override
            public ObservableSource<MatchData> apply(Long aLong) throws Exception {
                return event;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<MatchData>() {
            @Override
            public void onNext(MatchData matchData) {
                matchEvents = matchData.getMatchEvent();
                // Reverses the order of the received list in place before filtering, which keeps
                // that reversed order.
                Collections.reverse(matchEvents);
                filterEvents(matchEvents, matchData.getConfiguration());
                // Runs on the main thread (observeOn above), after matchEvents holds the filtered
                // list that child pages read through getMatchEvents.
                BaseEventsFragment.notifyEventChanged(getApplicationContext());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Converts the selected pager index back to a tab type, forwards that type to the activity and
     * tracks a screen. Nothing happens between onDetach and the next onAttach, because the
     * listener is null then.
     */
    private ViewPager.SimpleOnPageChangeListener mPagesChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (mOnPageChangeListener != null) {
                final MatchDetailAdapter adapter = (MatchDetailAdapter) mViewPager.getAdapter();
                final int type = adapter.getTypeByPosition(position);
                mOnPageChangeListener.onPageSelected(type);
                final String tag;
                switch (type) {
                    case MatchDetailAdapter.POSITION_FAIRPLAY:
                        tag = "/matchcenter/%s/fair play";
                        break;
                    case MatchDetailAdapter.POSITION_SCORES:
                        tag = "/matchcenter/%s/scorer";
                        break;
                    case MatchDetailAdapter.POSITION_STATS_GOALSCORERS:
                        tag = "/matchcenter/%s/torjäger";
                        break;
                    case MatchDetailAdapter.POSITION_STATISTIC:
                        tag = "/matchcenter/%s/statistiken";
                        break;
                    case MatchDetailAdapter.POSITION_FIELD:
                        tag = "/matchcenter/%s/aufstellung";
                        break;
                    case MatchDetailAdapter.POSITION_RANKING:
                        tag = "/matchcenter/%s/tabelle";
                        break;
                    case MatchDetailAdapter.POSITION_SCHEDULE_TEAM_MATCHES:
                        tag = "/matchcenter/%s/spielplan";
                        break;
                    case MatchDetailAdapter.POSITION_SCHEDULE_ALL_MATCHES:
                        tag = "/matchcenter/%s/spieltag";
                        break;
                    case MatchDetailAdapter.POSITION_SQUAD:
                        tag = "/matchcenter/%s/kader";
                        break;
                    case MatchDetailAdapter.POSITION_HIGHLIGHTS:
                    // Both types share the live screen tag.
                    case MatchDetailAdapter.POSITION_LIVE:
                        tag = "/matchcenter/%s/live";
                        break;
                    default:
                        tag = null;
                        break;
                }
                if (tag != null && mMatch != null) {
                    // The %s template and the match's Bundesliga flag go to AnalyticTags to build
                    // the tracked name; types without a tag, and a missing match, track nothing.
                    FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), AnalyticTags.getMatchCenterPageName(tag, mMatch.isBundesLiga(getContext())));
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Removed before super so no page callback or poll reaches this fragment once its view is
        // gone; onViewCreated starts polling again.
        mViewPager.removeOnPageChangeListener(mPagesChangeListener);
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this stops mPagesChangeListener from calling into the detached activity.
        mOnPageChangeListener = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match_center_detail;
    }

    /**
     * Replaces matchEvents with a new list rather than editing it. When events are null or empty,
     * or the configuration is missing, the result is an empty list, so no events are kept at all.
     */
    private void filterEvents(List<MatchEvent> events, Configuration config) {
        List<MatchEvent> filteredEvents = new ArrayList<>();

        if (events != null && !events.isEmpty() && config != null) {
            for (MatchEvent event : events) {
                if (checkEventByConfig(event, config)) {
                    filteredEvents.add(event);
                }
            }
        }

        this.matchEvents = filteredEvents;
    }

    /**
     * Decides whether one event is shown. Events commented by another club are dropped; so are
     * end-of-period events in period 2, unless the stored championship tournament passes
     * Match.isPokal. For each paired plain/comment event type, the configuration flag keeps
     * exactly one of the pair. For example, with isCardComments true, card_comment_event is kept
     * and card_event is dropped. Any other event type is kept. The preference and club id are read
     * again for each event.
     */
    private boolean checkEventByConfig(MatchEvent event, Configuration config) {
        final Context applicationContext = getApplicationContext();
        final ClubTournament leaguePref = PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP);
        final int clubId = Integer.parseInt(applicationContext.getString(R.string.club_id));
        final int tournamentId = leaguePref.tournamentId;

        // A commentingClubId of 0 or less means no club filter applies to this event.
        if(event.commentingClubId > 0){
            if(event.commentingClubId != clubId){
                return false;
            }
        }

        if(!Match.isPokal(applicationContext, tournamentId)
                && ((event.event_period == 2 && event.isPeriodEnd()))){
            return false;
        }

        switch (event.event_type) {
            case "substitution_event":
                return !config.isSubstitutionComments;
            case "substitution_comment_event":
                return config.isSubstitutionComments;
            case "card_event":
                return !config.isCardComments;
            case "card_comment_event":
                return config.isCardComments;
            case "timetable_action_event":
                return !config.isTimetableComments;
            case "timetable_action_comment_event":
                return config.isTimetableComments;
        }

        return true;
    }

    @Override
    public List<MatchEvent> getMatchEvents() {
        return matchEvents;
    }

    @Override
    public List<MatchStats> getMatchStats() {
        return null;
    }

    /**
     * Holds the tab types for one match in display order and creates the page for each. The
     * POSITION_ constants are type ids: their values are not pager indices, and positions maps
     * each index to a type.
     */
    public static class MatchDetailAdapter extends FragmentPagerAdapter {

        private Context mContext;
        private Match mMatch;

        public static final int POSITION_SCHEDULE_ALL_MATCHES = 0;
        public static final int POSITION_SCHEDULE_TEAM_MATCHES = 1;
        public static final int POSITION_RANKING = 2;
        public static final int POSITION_LIVE = 3;
        public static final int POSITION_FIELD = 4;
        public static final int POSITION_STATISTIC = 5;
        public static final int POSITION_STATS_GOALSCORERS = 6;
        public static final int POSITION_SCORES = 7;
        public static final int POSITION_FAIRPLAY = 8;
        public static final int POSITION_SQUAD = 9;
        public static final int POSITION_HIGHLIGHTS = 10;

        private List<Integer> positions = new ArrayList<>();
        private final boolean isBundesLiga;

        public MatchDetailAdapter(Context context, FragmentManager fragmentManager, Match updatedMatch) {
            super(fragmentManager);
            mContext = context;
            mMatch = updatedMatch;
            isBundesLiga = mMatch.isBundesLiga(mContext);

            // Tabs are computed only here, so the tab set stays fixed for this adapter's lifetime,
            // even if the match goes live.
            updatePositions();
        }

        /**
         * Builds the tab order. Relegation matches get LIVE, FIELD and STATISTIC. Other matches
         * get LIVE, then FIELD and STATISTIC only once the match is live, finished or has lineups
         * or comments, then both schedules, SQUAD, RANKING for Bundesliga, GOALSCORERS, SCORES and
         * FAIRPLAY for Bundesliga. For example, a non-Bundesliga match that has not started and
         * has no lineups gets 6 tabs; a live Bundesliga match gets 10.
         */
        private void updatePositions() {

            final Calendar matchCalendar = Calendar.getInstance();
            final Calendar currentCalendar = Calendar.getInstance();
            matchCalendar.setTime(mMatch.getDate());

            // Whole hours until kick-off; long division truncates toward zero, so 5.5 hours ago
            // gives -5.
            long difference = (matchCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis())
                    / DateUtils.HOUR_IN_MILLIS;

            // Below -5 gives 1, -5 through 2 gives -1, exactly 3 gives 0, and above 3 gives 1. For
            // example, kick-off 2 hours ago gives -2, so the state is -1, and kick-off in 10 hours
            // gives 1.
            final int currentState = difference < -5 ? 1 : (difference < 3) ? -1
                    : (difference == 3) ? 0 : 1;

            if(currentState == 1) {
                if (mMatch.isRelegation(mContext)) {
                    positions.add(POSITION_LIVE);
                    positions.add(POSITION_FIELD);
                    positions.add(POSITION_STATISTIC);
                } else {
                    positions.add(POSITION_LIVE);
                    if (mMatch.isLive() || mMatch.isFinished() || mMatch.hasLineupOrComments()) {
                        positions.add(POSITION_FIELD);
                        positions.add(POSITION_STATISTIC);
                    }

                    positions.add(POSITION_SCHEDULE_ALL_MATCHES);
                    positions.add(POSITION_SCHEDULE_TEAM_MATCHES);

                    positions.add(POSITION_SQUAD);
                    if (isBundesLiga) {
                        positions.add(POSITION_RANKING);
                    }

                    positions.add(POSITION_STATS_GOALSCORERS);
                    positions.add(POSITION_SCORES);
                    if(isBundesLiga)
                        positions.add(POSITION_FAIRPLAY);
                }
            } else {
                if (mMatch.isRelegation(mContext)) {
                    positions.add(POSITION_LIVE);
                    positions.add(POSITION_FIELD);
                    positions.add(POSITION_STATISTIC);
                } else {
                    positions.add(POSITION_LIVE);

                    if (mMatch.isLive() || mMatch.isFinished() || mMatch.hasLineupOrComments()) {
                        positions.add(POSITION_FIELD);
                        positions.add(POSITION_STATISTIC);
                    }

                    positions.add(POSITION_SCHEDULE_ALL_MATCHES);
                    positions.add(POSITION_SCHEDULE_TEAM_MATCHES);
                    positions.add(POSITION_SQUAD);
                    if (isBundesLiga) {
                        positions.add(POSITION_RANKING);
                    }

                    positions.add(POSITION_STATS_GOALSCORERS);
                    positions.add(POSITION_SCORES);
                    if(isBundesLiga)
                        positions.add(POSITION_FAIRPLAY);
                }
            }
        }

        public int getTypeByPosition(int position) {
            // An index past the end maps to type 0, POSITION_SCHEDULE_ALL_MATCHES.
            if(position < positions.size()) {
                return positions.get(position);
            }
            return 0;
        }

        public int getPositionByType(int type) {
            int position = positions.indexOf(type);
            return position < 0 ? 0 : position;
        }

        @Override
        public Fragment getItem(int position) {
            final int type = positions.get(position);
            switch (type) {
                case POSITION_SCHEDULE_ALL_MATCHES:
                    return MatchCenterScheduleFragment.newInstance(mMatch, MatchCenterScheduleFragment.TYPE_MATCHES.ALL_MATCHES);
                case POSITION_SCHEDULE_TEAM_MATCHES:
                    return MatchCenterScheduleFragment.newInstance(mMatch, MatchCenterScheduleFragment.TYPE_MATCHES.TEAM_MATCHES);
                case POSITION_RANKING:
                    return MatchCenterRankingFragment.newInstance(mMatch);
                case POSITION_LIVE:
                    return MatchCenterLiveFragment.newInstance(mMatch);
                case POSITION_FIELD:
                    return MatchCenterLineupsFragment.newInstance(mMatch);
                case POSITION_STATISTIC:
                    return MatchCenterStatisticFragment.newInstance(mMatch);
                case POSITION_STATS_GOALSCORERS:
                    return StatisticsFragment.newInstance(StatisticsFragment.STATISTICS_TYPES.GOALSCORERS,
                        mMatch);
                case POSITION_SCORES:
                    return StatisticsFragment.newInstance(StatisticsFragment.STATISTICS_TYPES.SCORERS,
                        mMatch);
                case POSITION_FAIRPLAY:
                    return StatisticsFragment.newInstance(StatisticsFragment.STATISTICS_TYPES.FAIRPLAY,
                        mMatch);
                case POSITION_SQUAD:
                    return MatchCenterSquadFragment.newInstance(mMatch);
                case POSITION_HIGHLIGHTS:
                    return MatchCenterHighlightsFragment.newInstance();
                // A type with no matching case gets an empty page.
                default:
                    return EmptyFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return positions == null ? 0 : positions.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            StringBuilder pageTitle = new StringBuilder();
            final int type = positions.get(position);
            switch (type) {
                case POSITION_SCHEDULE_ALL_MATCHES:
                    pageTitle.append(mContext.getString(R.string.tab_schedule));
                    break;
                case POSITION_RANKING:
                    pageTitle.append(mContext.getString(R.string.tab_ranking));
                    break;
                case POSITION_LIVE:
                    pageTitle.append(mContext.getString(R.string.tab_live));
                    break;
                case POSITION_FIELD:
                    pageTitle.append(mContext.getString(R.string.tab_field));
                    break;
                case POSITION_STATISTIC:
                    pageTitle.append(mContext.getString(R.string.tab_statistic));
                    break;
                case POSITION_STATS_GOALSCORERS:
                    pageTitle.append(mContext.getString(R.string.tab_goalscorers));
                    break;
                case POSITION_SCORES:
                    pageTitle.append(mContext.getString(R.string.tab_scores));
                    break;
                case POSITION_FAIRPLAY:
                    pageTitle.append(mContext.getString(R.string.tab_fairplay));
                    break;
                case POSITION_SQUAD:
                    pageTitle.append(mContext.getString(R.string.tab_squad));
                    break;
                case POSITION_HIGHLIGHTS:
                    pageTitle.append(mContext.getString(R.string.tab_highlights));
                    break;
                // The team schedule title is also the fallback for any unknown type.
                case POSITION_SCHEDULE_TEAM_MATCHES:
                default:
                    pageTitle.append(mContext.getString(R.string.tab_schedule_team));
                    break;
            }
            // Upper-cased with the device's default locale.
            return pageTitle.toString().toUpperCase();
        }
    }



}
