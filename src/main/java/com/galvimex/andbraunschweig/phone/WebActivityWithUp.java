/*
 * Screen with an up arrow that shows a web page and can end in a deactivation notice. The launch
 * intent carries a URL and a deactivation flag. initViews puts the web layout into the base up
 * layout, builds an alert whose OK button finishes the activity, and configures the WebView.
 * onNewIntent reads the flag and loads the URL. When a page finishes loading with the flag set, a
 * message goes to handler, which shows the alert unless the activity is finishing or destroyed;
 * onDestroy dismisses the alert.
 */
package com.galvimex.andbraunschweig.phone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.util.AppHelper;

public class WebActivityWithUp extends BaseBraunschweigUpActivity {
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_DEACTIVE = "param_deactive";

    private WebView mWebView;
    private String mUrl;
    /**
     * Set from PARAM_DEACTIVE in onNewIntent; while true, each finished page load asks handler to
     * show the alert.
     */
    private boolean isDeactivation = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            mWebView.loadUrl(mWebView.getUrl());
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mSwipeRefreshLayout.setRefreshing(false);
            // The alert is not shown directly here; the message is handled on a later main-thread
            // turn, where the activity state is checked first.
            if (view.getContext() != null && isDeactivation){
                Message message = handler.obtainMessage();
                message.obj = isDeactivation;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Created in initViews, so it stays null until then; handleMessage and onDestroy both check
     * for null.
     */
    private AlertDialog alert;

    //triggered on deactivation
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            // Showing a dialog for a finishing or destroyed activity can throw, so it is skipped
            // then.
            if (!isFinishing() && !isDestroyed()){
                if (alert != null){
                    alert.show();
                }
            }
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mSwipeRefreshLayout.setRefreshing(newProgress < 80);
        }
    };

    public static Intent getLaunchIntent(final Context context, final String url, final boolean deactive) {
        return new Intent(context, WebActivityWithUp.class)
                .putExtra(PARAM_URL, url)
                .putExtra(PARAM_DEACTIVE, deactive);
    }

    @Override
    void initViews() {
        // The base up layout is set here, and the web layout is then inflated into its
        // main_container.
        setContentView(R.layout.activity_base_up);
        alert = new AlertDialog.Builder(this)
                .setTitle(R.string.deactivate_alert_title)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK closes the whole screen, not just the dialog.
                        finish();
                    }
                })
                .create();

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ViewGroup parent = findViewById(R.id.main_container);

        // attachToRoot is true, so web_view and swipe_refresh_layout are in the hierarchy for the
        // findViewById calls below.
        LayoutInflater.from(this).inflate(R.layout.activity_web, parent, true);


        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefreshLayout(getResources(), mSwipeRefreshLayout, mOnRefreshListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        mUrl = intent.getStringExtra(PARAM_URL);
        // Defaults to false, so an intent without the extra never triggers the alert.
        isDeactivation = intent.getBooleanExtra(PARAM_DEACTIVE, false);
        super.onNewIntent(intent);
        mWebView.clearHistory();
        // The blank page clears the old content first; with the flag set, its finish also reaches
        // onPageFinished.
        mWebView.loadUrl("about:blank");
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed after super.onDestroy so that no dialog window stays attached to the finished
        // activity.
        if (alert != null) {
            alert.dismiss();
        }
    }
}
