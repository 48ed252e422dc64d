/*
 * Shows the club's matches as pages with previous and next buttons, which are hidden at either end
 * of the list. Matches are fetched once the view exists; when they arrive, and again on each
 * resume, the pager jumps to the match judged most relevant by date and result. The request's
 * Disposable is released before each new request and when the view is destroyed.
 */
package com.galvimex.andbraunschweig.fragment.home;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.HomeMatchesAdapter;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

public class HomeMatchesFragment extends NetcoDataFragment {

    private HomeMatchesAdapter mAdapter;

    private ViewPager mViewPager;
    private View mPreviousButton, mNextButton;
    private Disposable disposable;

    /**
     * The next button is hidden on the last page and the previous button on the first; with three
     * matches, page 2 hides next and page 0 hides previous.
     */
    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mPreviousButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            mNextButton.setVisibility(position < mViewPager.getAdapter().getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click outside the two buttons leaves the position unchanged, and the range check
            // drops moves past either end, such as previous on page 0.
            int position = mViewPager.getCurrentItem();
            switch (v.getId()) {
                case R.id.btn_previous:
                    position--;
                    break;
                case R.id.btn_next:
                    position++;
                    break;
            }
            if (position >= 0 && position < mViewPager.getAdapter().getCount()) {
                mViewPager.setCurrentItem(position, true);
            }
        }
    };
    private static final String TAG_LIST = "list";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new HomeMatchesAdapter(getChildFragmentManager(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.m1));
        mNextButton = view.findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(mOnClickListener);
        mPreviousButton = view.findViewById(R.id.btn_previous);
        mPreviousButton.setOnClickListener(mOnClickListener);
        loadData();
    }

    private void loadData() {
        // Any earlier request is released first, so only one result can reach the adapter.
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager()
                .getMatches()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Match>>() {

                    @Override
                    public void onSuccess(List<Match> items) {
                        Log.d("kkk", "onSux " + items);
                        // A null or empty result leaves the pager as it was, and errors are only
                        // logged.
                        if (items != null && !items.isEmpty()) {
                            mAdapter.setData(items);
                            moveNextMatch(items);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("kkk", "onSux " + e);
                    }
                });
    }

    /**
     * Re-running the choice on resume lets the shown match move on as time passes while the data
     * stays loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mAdapter.getData().isEmpty()) {
            moveNextMatch(mAdapter.getData());
        }
    }

    /**
     * The listener is called directly because the pager does not report a selection when the
     * target page is already current, and the buttons would then keep stale visibility.
     */
    private void moveNextMatch(List<Match> data) {
        final long now = System.currentTimeMillis();
        // The club id resource must parse as an integer, or this throws.
        final int clubId = Integer.parseInt(getString(R.string.club_id));
        if (data.get(data.size() - 1).isFinished()) {
            mOnPageChangeListener.onPageSelected(data.size() - 1);
            mViewPager.setCurrentItem(data.size() - 1, true);
            return;
        }
        // Show the first match not older than a day; skip past it if the club lost it
        for (int i = 0; i < data.size(); i++) {
            Match match = data.get(i);
            // Future matches give a negative difference and so also pass; if no match passes, the
            // page is left unchanged.
            if (now - match.match_date.getTime() < DateUtils.DAY_IN_MILLIS) {
                int position = i;
                // A lost match played at index 3 less than a day ago moves the pager to index 4,
                // but never past the last match.
                if (match.isFinished() && match.isTeamLost(clubId) && i != data.size() - 1) {
                    position++;
                }
                mOnPageChangeListener.onPageSelected(position);
                mViewPager.setCurrentItem(position, true);
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_matches;
    }

    @Override
    public void onDestroyView() {
        // Releasing here stops a late response from touching the destroyed pager.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }
}
