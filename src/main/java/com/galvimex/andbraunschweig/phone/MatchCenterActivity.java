/*
 * Shows a pager of one tournament's matches, with a detail fragment for the selected match below
 * it. initViews reads the launch extras and calls loadData. loadData fetches the matches, picks a
 * start index and moves the pager there. When the pager comes to rest, switchMatch(int) replaces
 * the fragment and updates the toolbar and arrow buttons; the radio group reloads for the cup or
 * the league. mCurrentMatchPageType is passed to each new fragment. isResume and mCurPosition hold
 * back a match loaded while paused until onResume.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.MatchCenterMatchesAdapter;
import com.galvimex.andbraunschweig.fragment.matchcenter.MatchCenterDetailFragment;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andbraunschweig.views.RadioButtonGravityCenter;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;
import java.util.Locale;

public class MatchCenterActivity extends BaseBraunschweigDrawerActivity {

    public static final String EXTRA_TOURNAMENT_ID = "tournament_id";
    public static final String EXTRA_MATCH_ID = "match_id";
    public static final String EXTRA_PAGE_TYPE = "page_type";
    public static final String PARAM_IS_FROM_PUSH = "param_is_from_push";
    public static final String PARAM_IS_RELEGATION = "param_is_relegation";

    private static final String EXTRA_MESSAGE = "extra_message";
    private static final String TAG = "MatchCenterActivity";

    private Disposable disposable;

    private int mCompetitionId;
    private long mMatchId;
    private ViewPager mViewPager;
    private MatchCenterMatchesAdapter matchesAdapter;
    /**
     * Start index from a load that finished while the activity was paused. 0 means nothing is
     * pending, because index 0 is shown directly inside loadData.
     */
    private int mCurPosition;
    private boolean isResume;
    private ViewSwitcher mViewSwitcher;
    /**
     * Index of the tab shown inside the detail fragment. It is passed to each new detail fragment
     * and updated by mMatchPagesTypeListener, so switching matches keeps the same tab.
     */
    private int mCurrentMatchPageType = 0;
    private View mPreviousButton;
    private View mNextButton;
    private boolean isRelegation;

    private ImageView toolbarHomeLogo;
    private ImageView toolbarAwayLogo;

    private TextView toolbarScore;
    private LinearLayout scoreInToolBar;

    /**
     * Defaults to the tournament id stored in the string resource comp_id_bundesliga_2, parsed to
     * an int; a non-numeric value would throw NumberFormatException.
     */
    public static Intent getLaunchIntent(@NonNull Context context) {
        return getLaunchIntent(context, Integer.parseInt(context.getString(R.string.comp_id_bundesliga_2)));
    }

    public static Intent getLaunchIntent(@NonNull Context context, int competitionId) {
        return new Intent(context, MatchCenterActivity.class).putExtra(EXTRA_TOURNAMENT_ID, competitionId);
    }

    public static Intent getLaunchIntent(@NonNull Context context, Match match) {
        return getLaunchIntent(context, match, 0);
    }

    /**
     * The match's tournament and id decide what loadData fetches and which page opens first. The
     * relegation flag is evaluated here from the match and read back as a plain boolean in
     * initViews.
     */
    public static Intent getLaunchIntent(@NonNull Context context, Match match, int pageType) {
        return new Intent(context, MatchCenterActivity.class)
                .putExtra(EXTRA_TOURNAMENT_ID, match.fk_tournament_id)
                .putExtra(EXTRA_MATCH_ID, match.match_id)
                .putExtra(EXTRA_PAGE_TYPE, pageType)
                .putExtra(PARAM_IS_RELEGATION, match.isRelegation(context));
    }

    /**
     * Used for launches from a push: no relegation flag is added, so initViews reads false. A
     * fromPush value greater than 0 makes initViews log an analytics event containing the match id
     * and the message.
     */
    public static Intent getLaunchIntent(@NonNull Context context, int competitionId, long matchId, int fromPush, int pageType, String message) {
        return new Intent(context, MatchCenterActivity.class)
                .putExtra(EXTRA_TOURNAMENT_ID, competitionId)
                .putExtra(EXTRA_MATCH_ID, matchId)
                .putExtra(PARAM_IS_FROM_PUSH, fromPush)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_PAGE_TYPE, pageType);
    }

    @Override
    protected void initViews() {
        super.initViews();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        mNextButton = findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(mOnClickListener);
        mPreviousButton = findViewById(R.id.btn_previous);
        mPreviousButton.setOnClickListener(mOnClickListener);

        // Missing extras default to 0. A match id of 0 makes getCurrentPosition pick the start
        // match by date instead of by id.
        mCompetitionId = getIntent().getIntExtra(EXTRA_TOURNAMENT_ID, 0);
        mMatchId = getIntent().getLongExtra(EXTRA_MATCH_ID, 0L);
        mCurrentMatchPageType = getIntent().getIntExtra(EXTRA_PAGE_TYPE, 0);
        isRelegation = getIntent().getBooleanExtra(PARAM_IS_RELEGATION, false);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(mOnMatchChangeListener);
        mViewSwitcher = findViewById(R.id.view_switcher);

        matchesAdapter = new MatchCenterMatchesAdapter(getSupportFragmentManager(), null);
        mViewPager.setAdapter(matchesAdapter);

        final RadioGroup radioGroup = findViewById(R.id.radio_group);
        // INVISIBLE rather than GONE hides the group for relegation matches while keeping its
        // space in the layout.
        radioGroup.setVisibility(isRelegation ? View.INVISIBLE : View.VISIBLE);

        RadioButtonGravityCenter radioButtonCup = findViewById(R.id.btn_cup);
        radioButtonCup.updateDrawable(getTintedDrawable(R.drawable.ic_pokal));

        // The cup button is checked before the change listener is attached further down, so this
        // programmatic check does not start a second load alongside loadData below.
        if (mCompetitionId == Integer.parseInt(getString(R.string.comp_id_pokal))) {
            radioGroup.check(R.id.btn_cup);
        }

        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (getIntent().getIntExtra(PARAM_IS_FROM_PUSH, 0) > 0) {
            FirebaseAnalyticsUtils.INSTANCE.trackEvent("App_opened_by_push", "Open_push",
                    String.format(Locale.GERMAN, "%s %s: %s", "Match", String.valueOf(mMatchId), message));
        }
        radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        toolbarHomeLogo = findViewById(R.id.toolbar_home_name);
        toolbarAwayLogo = findViewById(R.id.toolbar_away_name);
        toolbarScore = findViewById(R.id.match_score);
        scoreInToolBar = findViewById(R.id.score_in_toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private boolean oldShowTitle = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully expanded and turns negative as it
                // collapses, so the tabs give way to the score once more than half the scroll
                // range is used. With a range of 200, an offset of -50 gives 50 and keeps the
                // tabs; an offset of -120 gives -20 and shows the score.
                boolean current = appBarLayout.getTotalScrollRange() / 2 + verticalOffset > 0;
                if (oldShowTitle != current) {
                    if (current) {
                        // показываем
                        radioGroup.setVisibility(isRelegation ? View.INVISIBLE : View.VISIBLE);
                        scoreInToolBar.setVisibility(View.GONE);
                    } else {
                        // скрываем
                        scoreInToolBar.setVisibility(View.VISIBLE);
                        radioGroup.setVisibility(View.GONE);
                    }
                    oldShowTitle = current;
                }
            }
        });
        loadData(mCompetitionId);
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener
            = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any button other than the cup button selects the championship; the tournament id
            // comes from preferences.
            final ClubTournament.Type competitionType = checkedId == R.id.btn_cup ? ClubTournament.Type.DFB_POKAL : ClubTournament.Type.CHAMPIONSHIP;
            mCompetitionId = PreferenceUtils.getClubTournament(competitionType).tournamentId;
            // Cleared so that getCurrentPosition chooses by date for the new tournament, rather
            // than searching for a match id from the previous one.
            mMatchId = 0;
            loadData(mCompetitionId);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only moves the pager; the detail fragment is swapped later, when the scroll settles
            // and mOnMatchChangeListener calls switchMatch. Indexes outside the adapter's range,
            // such as -1 from previous on the first page, are ignored.
            int currentItem  = mViewPager.getCurrentItem();
            switch (v.getId()) {
                case R.id.btn_next:
                    currentItem++;
                    break;
                case R.id.btn_previous:
                    currentItem--;
                    break;
            }
            if (currentItem >= 0 && currentItem < mViewPager.getAdapter().getCount()) {
                mViewPager.setCurrentItem(currentItem, true);
            }
        }
    };

    private ViewPager.SimpleOnPageChangeListener mOnMatchChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // The detail fragment is replaced only once the pager has stopped scrolling, using the
            // page it settled on.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                switchMatch(mViewPager.getCurrentItem());
            }
        }
    };

    private void loadData(final int competitionId) {
        // Cancels a request still pending from an earlier tournament, so an older response cannot
        // overwrite the newer one.
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager().getTournamentMatches(competitionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Match>>() {

                    @Override
                    public void onSuccess(List<Match> matches) {
                        if (matches != null && !matches.isEmpty()) {
                            // The index is computed before setData. At index 0 the pager is
                            // moved there and the match is shown directly.
                            int index = getCurrentPosition(matches);
                            matchesAdapter.setData(matches);
                            if (index == 0) {
                                mViewPager.setCurrentItem(0);
                                switchMatch(0);
                            } else {
                                mViewPager.setCurrentItem(index);
                            }
                            // When the activity is resumed, the match is shown now; otherwise the
                            // index waits in mCurPosition for onResume.
                            if (isResume) {
                                switchMatch(index);
                            } else {
                                mCurPosition = index;
                            }
                            mViewSwitcher.setDisplayedChild(1);
                        } else {
                            AppHelper.setNoResults(mViewSwitcher);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppHelper.setNoResults(mViewSwitcher);
                    }
                });
    }

    private Drawable getTintedDrawable(@DrawableRes int resourceId) {
        // The drawable is wrapped so DrawableCompat can tint it app_white before it is given to
        // the cup button.
        final Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, resourceId));
        DrawableCompat.setTint(
                wrappedDrawable,
                ContextCompat.getColor(this, R.color.app_white)
        );
        return wrappedDrawable;
    }

    public void setToolbarData(final Match match) {
        AppHelper.loadLogo(toolbarHomeLogo, match.homeTeam);
        AppHelper.loadLogo(toolbarAwayLogo, match.awayTeam);
        if (toolbarScore != null) {
            String score = "";
            // With scores 2 and 1 the text reads "2 : 1". Without a score, the no_score_exist
            // string fills both sides and keeps the same shape.
            if (match.hasScore()) {
                score = String.format(Locale.ENGLISH, "%s : %s", match.homeTeam.score, match.awayTeam.score);
            } else {
                String noScore = getString(R.string.no_score_exist);
                score = String.format(Locale.ENGLISH, "%s : %s", noScore, noScore);
            }
            toolbarScore.setText(score);
        }
    }

    @Override
    protected ToolbarType getToolbarType() {
        return ToolbarType.MATCH_CENTER;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // A nonzero mCurPosition means a load finished while the activity was paused. The match is
        // shown now and the value is cleared, so later resumes do not show it again.
        if (mCurPosition != 0) {
            switchMatch(mCurPosition);
            mCurPosition = 0;
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super, so a load that finishes after this point stores its index instead
        // of replacing fragments.
        isResume = false;
        super.onPause();
    }

    /**
     * Returns the index of the requested match when one was given. Otherwise it returns the first
     * match dated less than a day before now, which includes any future match. With now at 18:00,
     * a match at 12:00 the previous day (30 hours back) is skipped and one at 16:00 today is
     * chosen. If no match qualifies, 0 is returned.
     */
    private int getCurrentPosition(List<Match> matches) {
        if (mMatchId > 0) {
            return getMatchPosition(matches);
        } else {
            final long nowInMillis = System.currentTimeMillis();
            long delta = DateUtils.DAY_IN_MILLIS;
            for (int i = 0; i < matches.size(); i++) {
                final long matchDate = matches.get(i).match_date.getTime();
                if (nowInMillis - matchDate < delta) {
                    return i;
                }
            }
            return 0;
        }
    }

    /**
     * Falls back to 0 when the id is not in the list.
     */
    private int getMatchPosition(List<Match> matches) {
        for (int i = 0; i < matches.size(); i++) {
            if (matches.get(i).match_id == mMatchId) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroy();
    }

    /**
     * Public entry point that moves the pager to a given match; the page listener then shows it.
     * indexOf relies on Match equality, and a match not in the adapter leaves the pager unchanged.
     */
    public void switchMatch(Match match) {
        MatchCenterMatchesAdapter adapter = (MatchCenterMatchesAdapter) mViewPager.getAdapter();
        int position = adapter.getMatches().indexOf(match);
        if (position >= 0) {
            mViewPager.setCurrentItem(position);
        }
    }

    private int mPosition = -1;
    /**
     * Replaces the detail fragment with a new one for the match at this position and the current
     * page type, then refreshes the toolbar and the arrows. commitAllowingStateLoss lets this run
     * from a network callback after the activity state was saved, where commit would throw.
     */
    private void switchMatch(int position) {
        MatchCenterMatchesAdapter adapter = (MatchCenterMatchesAdapter) mViewPager.getAdapter();
        Match match = adapter.getMatch(position);
        mPosition = position;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.match_fragment_container,
                        MatchCenterDetailFragment.newInstance(match, mCurrentMatchPageType))
                .commitAllowingStateLoss();
        setToolbarData(match);
        // The arrows hide at the ends: with 5 matches, position 0 hides previous and position 4
        // hides next.
        mPreviousButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        mNextButton.setVisibility(position < mViewPager.getAdapter().getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private ViewPager.SimpleOnPageChangeListener mMatchPagesTypeListener
            = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mCurrentMatchPageType = position;
        }

    };

    /**
     * Exposed so other pagers can register it; the tab they select is then reused by the next
     * detail fragment that switchMatch creates.
     */
    public ViewPager.OnPageChangeListener getMatchPagesListener() {
        return mMatchPagesTypeListener;
    }

    @Override
    public int getCurrentMenuId() {
        return R.id.menu_match_center;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_matchcenter;
    }

    @Override
    protected boolean shouldOverrideSetContentView() {
        return false;
    }
}
