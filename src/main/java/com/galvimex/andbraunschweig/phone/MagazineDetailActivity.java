/*
 * Displays one magazine's document in a WebView. getLaunchIntent puts the magazine into the intent
 * as a parcelable extra. initViews is called by the base activity; it builds the screen, reads
 * that extra back, loads the document through the URL template and tracks the screen as
 * "/magazin/<handle>". Without the extra, the WebView stays empty and nothing is tracked.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andsportfive.bo.Magazine;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;

import java.util.Locale;

public class MagazineDetailActivity extends BaseBraunschweigUpActivity {

    public static final String EXTRA_MAGAZINE = "extra_magazine";
    /**
     * The %s receives the magazine's own URL after Uri.encode, so its query characters stay inside
     * one parameter; for example "a?b=c" becomes "a%3Fb%3Dc".
     */
    public static final String URL = "https://docs.google.com/gview?embedded=true&url=%s";

    private Magazine magazine;

    public static Intent getLaunchIntent(@NonNull Context context, @NonNull Magazine magazine) {
        return new Intent(context, MagazineDetailActivity.class).putExtra(EXTRA_MAGAZINE, magazine);
    }

    @Override
    void initViews() {
        setContentView(R.layout.activity_base_up);

        final ViewGroup mainContainer = findViewById(R.id.main_container);
        // The magazine layout is inflated into the base layout's container and attached
        // immediately, so the WebView lookup below can find it.
        LayoutInflater.from(this).inflate(R.layout.activity_magazine_detail, mainContainer, true);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is hidden, so the toolbar shows only the up arrow set above.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final WebView webView = findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        magazine = getIntent().getParcelableExtra(EXTRA_MAGAZINE);
        if (magazine != null) {
            webView.loadUrl(String.format(Locale.ENGLISH, URL, Uri.encode(magazine.url)));
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, String.format(Locale.GERMAN, "/%s/%s", "magazin", magazine.handle));
        }
    }
}
