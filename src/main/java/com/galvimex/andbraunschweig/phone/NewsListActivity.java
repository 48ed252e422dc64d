/*
 * Shows a paged news list: either the full feed, or a list fetched with a fixed token when the
 * launch intent sets the filter flag. Every resume, pull-to-refresh or tap on the info text runs
 * mOnRefreshListener, which shows the loading state and requests page 1 with 10 items. After that,
 * the adapter's pagination callback requests the later pages. Each result picks the view-switcher
 * child: the list when there is data, or the info text with a tap-to-retry message on an empty or
 * failed first page. The two endpoints keep separate subscriptions, each handed to
 * releaseDisposable before a new request and when the activity is destroyed.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.NewsListAdapter;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andbraunschweig.util.PrefHelper;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.news.NewsModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

public class NewsListActivity extends BaseBraunschweigDrawerActivity {

    /**
     * Passed with every request of the filtered list.
     */
    public static final String FILTER_TOKEN = "TPLGwD56ayg3hyyyXp25";
    public static final String PARAM_NEWS_FILTER = " param_news_filter";

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private NewsListAdapter mAdapter;

    private LinearLayoutManager mLlManager;

    private ViewSwitcher mViewSwitcher;
    private TextView tvLoaderInfo;
    /**
     * One subscription per endpoint: disposable for the plain feed, filterDisposable for the token
     * feed.
     */
    private Disposable disposable, filterDisposable;
    /**
     * Read once in onCreate; it picks the endpoint for both refresh and pagination.
     */
    private boolean mFilter;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, NewsListActivity.class);
    }

    public static Intent getLaunchIntent(Context context, boolean filter) {
        return new Intent(context, NewsListActivity.class)
                .putExtra(PARAM_NEWS_FILTER,filter);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mViewSwitcher = findViewById(R.id.view_switcher);
        tvLoaderInfo = findViewById(R.id.tv_loader_info);
        // The info text doubles as a retry button, but it is clickable only in the empty and error
        // states.
        tvLoaderInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnRefreshListener.onRefresh();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        mLlManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLlManager);

        mAdapter = new NewsListAdapter();
        // The adapter calls back here when it wants the next page.
        mAdapter.setPaginationListener(mOnPaginationListener);
        recyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefreshLayout(mSwipeRefreshLayout, mOnRefreshListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilter = getIntent().getBooleanExtra(PARAM_NEWS_FILTER, false);
        // The filtered list is tracked as /anfahrt/index and the full feed as /news/index.
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, mFilter?"/anfahrt/index": "/news/index");
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Restarts from page 1 on every resume, including the first one after creation.
        mOnRefreshListener.onRefresh();
    }

    private void startLoadingData() {
        // Child 0 shows the info text and child 1 the list, as the state methods below use them.
        mViewSwitcher.setDisplayedChild(0);
        tvLoaderInfo.setText(R.string.loading);
        // Not clickable while loading, so a tap cannot start a second request.
        tvLoaderInfo.setClickable(false);
    }

    private void loadedDataSuccess(boolean isDataExist) {
        if (isDataExist) {
            mViewSwitcher.setDisplayedChild(1);
        } else {
            mViewSwitcher.setDisplayedChild(0);
            tvLoaderInfo.setText(R.string.no_news_tap);
            tvLoaderInfo.setClickable(true);
        }
    }

    private void loadedDataError() {
        mViewSwitcher.setDisplayedChild(0);
        tvLoaderInfo.setText(R.string.error_tap);
        tvLoaderInfo.setClickable(true);
    }

    private void loadData(final int page, final int itemsPerPage) {
        // Hands the previous plain-feed subscription to releaseDisposable before the field is
        // replaced.
        SportfiveRxApplication.releaseDisposable(disposable);

        mSwipeRefreshLayout.setRefreshing(true);

        disposable = SportfiveApi
                .getMediaCenterApiManager()
                .getNewsList(page, itemsPerPage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<NewsModel>>() {
                    @Override
                    public void onSuccess(List<NewsModel> newsList) {
                        // A null or empty page 1 leads to the no-news tap message.
                        if (newsList == null || newsList.isEmpty()) {
                            // An empty later page keeps the pages already shown.
                            loadedDataSuccess(page > 1);
                        } else {
                            // Page 1 sets the adapter data and switches to the list; later pages
                            // are appended to what is shown.
                            if (page == 1) {
                                mAdapter.setData(newsList);
                                loadedDataSuccess(true);
                            } else {
                                mAdapter.addData(newsList);
                            }
                            // Stores the first item's date in milliseconds as the last viewed news
                            // time; a later page overwrites it with its own first item's date.
                            PrefHelper.setTimeViewedLastNews(NewsListActivity.this, newsList.get(0).getDate().getTime());
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The refresh spinner stops on both outcomes.
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A failed later page keeps the list and may be asked for again.
                        if (page > 1) {
                            mAdapter.onPageFailed();
                        } else {
                            loadedDataError();
                        }
                    }
                });
    }


    /**
     * Same flow as the plain loader, but on the token endpoint, with its subscription tracked in
     * filterDisposable.
     */
    private void loadData(final int page, final int itemsPerPage, String token) {
        SportfiveRxApplication.releaseDisposable(filterDisposable);

        mSwipeRefreshLayout.setRefreshing(true);

        filterDisposable = SportfiveApi
                .getMediaCenterApiManager()
                .getNewsWithToken(page, itemsPerPage, token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<NewsModel>>() {
                    @Override
                    public void onSuccess(List<NewsModel> newsList) {
                        if (newsList == null || newsList.isEmpty()) {
                            // An empty later page keeps the pages already shown.
                            loadedDataSuccess(page > 1);
                        } else {
                            if (page == 1) {
                                mAdapter.setData(newsList);
                                loadedDataSuccess(true);
                            } else {
                                mAdapter.addData(newsList);
                            }
                            PrefHelper.setTimeViewedLastNews(NewsListActivity.this, newsList.get(0).getDate().getTime());
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A failed later page keeps the list and may be asked for again.
                        if (page > 1) {
                            mAdapter.onPageFailed();
                        } else {
                            loadedDataError();
                        }
                    }
                });
    }

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Always page 1 with 10 items, on whichever endpoint the filter flag picks.
            startLoadingData();
            if (mFilter)
            loadData(1, 10, FILTER_TOKEN);
            else
                loadData(1, 10);
        }
    };

    private BaseAdapterWithLoader.OnPaginationListener mOnPaginationListener = new BaseAdapterWithLoader.OnPaginationListener() {
        @Override
        public void onPagination() {

            int itemsPerPage = mAdapter.getItemsPerPageCount();
            // Next page from the items loaded so far: with 20 items and 10 per page, page 3 is
            // requested; integer division rounds a partial page down.
            int page = (mAdapter.getItemCount() / itemsPerPage) + 1;
            if (mFilter) loadData(page, itemsPerPage, FILTER_TOKEN);
            else loadData(page, itemsPerPage);

        }
    };

    @Override
    public int getCurrentMenuId() {
        // Reads the filter extra from the intent again rather than mFilter; the filtered list
        // reports the more-menu entry, the full feed the news entry.
        if (getIntent() != null && getIntent().getBooleanExtra(PARAM_NEWS_FILTER,false)) {
            return R.id.menu_more;
        } else {
            return R.id.menu_news;
        }
    }

    @Override
    public void onDestroy() {
        // Both subscriptions are released, since either endpoint may have been used.
        SportfiveRxApplication.releaseDisposable(disposable);
        SportfiveRxApplication.releaseDisposable(filterDisposable);
        super.onDestroy();
    }

    @Override
    protected int getAdPageResourceId() {
        // The ad page resource is chosen by the same filter extra.
        if (getIntent() != null && getIntent().getBooleanExtra(PARAM_NEWS_FILTER,false)) {
            return R.string.ad_page_news_more_list;
        } else {
            return R.string.ad_page_news_list;
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every view id looked up in initViews.
        return R.layout.activity_news_list;
    }
}
