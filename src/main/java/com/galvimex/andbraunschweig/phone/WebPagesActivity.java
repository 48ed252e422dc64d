/*
 * Shows one web page from the media-center API in a WebView, picking the page by a handle and the
 * ad and analytics screen by a menu id that arrive in the launch intent. getLaunchIntent packs
 * both extras, and onNewIntent copies them into fields and calls loadData. A swipe-to-refresh also
 * calls loadData. loadData fetches the whole web container, selects the page by mHandle and hands
 * it to fillData, which renders it as HTML. The running subscription is kept in disposable, which
 * each new load and onDestroy release.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.util.AnalyticTags;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.web.WebContainer;
import com.galvimex.sportfive.model.web.WebPage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

/**
 * "web" activity.
 */

public class WebPagesActivity extends BaseBraunschweigDrawerActivity {

    /**
     * Key for parameter that contains the handle of the web page to show.
     *
     * Expected {@link String} extra.
     */
    public static final String PARAM_HANDLE = "param_url";
    /**
     * Int extra holding a menu item id, read with a default of 0; 0 matches neither menu case, so
     * it selects no ad page and no tracked screen.
     */
    public static final String PARAM_MENU_ID = "param_menu_id";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WebView mWebView;
    private Disposable disposable;
    /**
     * Handle passed to getPage after each fetch; this class assigns it only in onNewIntent.
     */
    private String mHandle;
    private int mCurrentMenuId = 0;

    /**
     * A swipe re-runs the whole API fetch rather than reloading the WebView's current content.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData();
        }
    };

    /**
     * Generates a new {@link Intent} that be used to start {@link WebPagesActivity}.
     *
     * @param context Context of the operation.
     * @return Returns a new {@link Intent}.
     */

    public static Intent getLaunchIntent(Context context, String handle, int menuId) {
        Intent intent = new Intent(context, WebPagesActivity.class);
        intent.putExtra(PARAM_HANDLE, handle);
        intent.putExtra(PARAM_MENU_ID, menuId);

        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Both fields are set before super.onNewIntent, so getCurrentMenuId and
        // getAdPageResourceId already report the new menu if they are called during it.
        mHandle = intent.getStringExtra(PARAM_HANDLE);
        mCurrentMenuId = intent.getIntExtra(PARAM_MENU_ID, 0);

        super.onNewIntent(intent);

        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected int getAdPageResourceId() {
        switch (mCurrentMenuId) {
            case R.id.menu_confidential:
                return R.string.ad_confidential;
            case R.id.menu_credits:
                return R.string.ad_credits;
            default:
                // Any other menu id, including the default 0, yields -1.
                return -1;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        mWebView = findViewById(R.id.web_view);
        // JavaScript is enabled so scripts inside the combined HTML page can run.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefreshLayout(getResources(), mSwipeRefreshLayout, mOnRefreshListener);

        String trackingPage = null;

        // Reads the menu id from the intent the activity was created with, not from
        // mCurrentMenuId; only the confidential and credits pages are tracked.
        switch (getIntent().getIntExtra(PARAM_MENU_ID, 0)) {
            case R.id.menu_confidential:
                trackingPage = AnalyticTags.CLUB_PAGE_CONFIDENTIAL;
                break;
            case R.id.menu_credits:
                trackingPage = AnalyticTags.CLUB_PAGE_CREDITS;
                break;
        }

        if (trackingPage != null) {
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, trackingPage);
        }
    }

    @Override
    public void onDestroy() {
        // Disposing here stops a pending fetch from calling back into the views of a destroyed
        // activity.
        SportfiveRxApplication.releaseDisposable(disposable);

        super.onDestroy();
    }

    private void loadData() {
        // Posting defers the work to the swipe layout's UI-thread queue, so the spinner is
        // switched on once the view can handle it; observeOn then brings the results back to the
        // main thread.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);

                // Releasing the old subscription first means a refresh during a running fetch
                // cancels the older one, so only the latest result reaches the WebView.
                SportfiveRxApplication.releaseDisposable(disposable);
                disposable = SportfiveApi.getMediaCenterApiManager()
                        .getWebPage()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<WebContainer>() {
                            @Override
                            public void onSuccess(WebContainer webContainer) {
                                WebPage page = webContainer.getPage(mHandle);

                                fillData(page);

                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure only the spinner stops; the WebView keeps whatever it
                                // showed before.
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
            }
        });
    }

    private void fillData(WebPage webPage) {
        // Base URL and history URL are null; the HTML built by combineHtmlPage is loaded as UTF-8
        // text.
        mWebView.loadDataWithBaseURL(null, AppHelper.combineHtmlPage(webPage), "text/html", "UTF-8", null);
    }

    @Override
    public int getCurrentMenuId() {
        return mCurrentMenuId;
    }
}
