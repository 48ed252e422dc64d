/*
 * Drawer screen that shows a web page in a WebView, launched with a URL and a drawer menu id.
 * initViews sets up JavaScript and zoom and ties the swipe-refresh spinner to page loading. It
 * also reports an analytics screen name built from the menu id in the launching intent.
 * onNewIntent stores the URL and menu id, clears the history and loads the page. mCurrentMenuId
 * then decides getCurrentMenuId and which ad page resource is returned.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;

import java.util.Locale;

public class WebActivity extends BaseBraunschweigDrawerActivity {
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_MENU_ID = "param_menu_id";

    private WebView mWebView;
    private String mUrl;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mCurrentMenuId = 0;
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads whatever page the WebView currently shows, which may differ
            // from mUrl after the user follows links.
            mWebView.loadUrl(mWebView.getUrl());
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The spinner runs from page start to page finish, and the progress callback below can
            // also switch it.
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress below 80 keeps the spinner on: at 79 it shows, and at 80 it hides, possibly
            // before onPageFinished fires.
            mSwipeRefreshLayout.setRefreshing(newProgress < 80);
        }
    };

    public static Intent getLaunchIntent(final Context context, final String url, final int menuId) {
        return new Intent(context, WebActivity.class)
                .putExtra(PARAM_URL, url)
                .putExtra(PARAM_MENU_ID, menuId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefreshLayout(getResources(), mSwipeRefreshLayout, mOnRefreshListener);
        // Default 0 matches no case below, so no screen is tracked.
        final int menuId = getIntent().getIntExtra(PARAM_MENU_ID, 0);
        final String url = getIntent().getStringExtra(PARAM_URL);
        String screenName = null;
        switch (menuId) {
            case R.id.menu_contact:
                screenName = "/kontakt";
                break;
            case R.id.menu_player_of_day:
                // The URL is appended to the path; for a URL "x", the result is
                // "/spieler_des_tages/x".
                screenName = String.format(Locale.ENGLISH, "/spieler_des_tages/%s", url);
                break;
            case R.id.menu_shop:
                screenName = String.format(Locale.ENGLISH, "/shop/%s", url);
                break;
            case R.id.menu_tips:
                screenName = String.format(Locale.ENGLISH, "/tippspiel/%s", url);
                break;
            case R.id.menu_1967:
                screenName = "/1967";
                break;
        }
        if (screenName != null) {
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, screenName);
        }

    }

    @Override
    protected int getAdPageResourceId() {
        // Reads mCurrentMenuId from onNewIntent, not the menu id read in initViews; contact, 1967
        // and any other id give -1.
        switch (mCurrentMenuId) {
            case R.id.menu_player_of_day:
                return R.string.ad_player_of_day;
            case R.id.menu_shop:
                return R.string.ad_shop;
            case R.id.menu_tips:
                return R.string.ad_tips;
        }
        return -1;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Both fields are set before super.onNewIntent runs, so the new menu id is already in
        // place during that call.
        mUrl = intent.getStringExtra(PARAM_URL);
        mCurrentMenuId = intent.getIntExtra(PARAM_MENU_ID, 0);
        super.onNewIntent(intent);
        mWebView.clearHistory();
        // The blank page replaces the previous content before mUrl loads; clearHistory first keeps
        // the old pages out of the back history.
        mWebView.loadUrl("about:blank");
        mWebView.loadUrl(mUrl);
    }

    @Override
    public int getCurrentMenuId() {
        return mCurrentMenuId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

}
