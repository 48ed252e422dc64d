/*
 * Base for the app's activities that adds ad display and a back-press chain on top of
 * NetcoDataActivity. onCreate lets the subclass build its views through initViews, then sends the
 * launch intent through onNewIntent, so the first intent and later ones take the same path. Each
 * onResume calls showBanner. When a page resource id and a connection are present, it loads an
 * interstitial that shows as soon as it loads and puts an ad fragment in ad_container; otherwise
 * it removes that fragment. The toolbar ad is refreshed in both cases. Registered
 * BackPressObserver instances get the back press before the default handling.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.foxykeep.datadroid.helpers.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.AdPhoneFragment;
import com.galvimex.andbraunschweig.fragment.ad.AdToolbarFragment;
import com.galvimex.andsportfive.phone.NetcoDataActivity;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASInterstitialManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBraunschweigActivity extends NetcoDataActivity {

    /**
     * Observers are asked in the order they were added; the list allows the same observer twice.
     */
    private List<BackPressObserver> mObservers = new ArrayList<BackPressObserver>();

    abstract void initViews();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the intent is handled, because subclasses may use them in
        // onNewIntent.
        initViews();
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so later getIntent calls return it instead of the one that
        // created the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the screen loads a new interstitial and replaces
        // the ad fragments.
        showBanner();
    }

    protected int getSiteId() {
        return getResources().getInteger(R.integer.ad_site_id);
    }

    protected int getFormatId() {
        return getResources().getInteger(R.integer.ad_interstitial_format_id);
    }

    private void showInterstitial(int placementNameResId) {
        // A new placement and manager are built on each call; the shared listener shows the ad as
        // soon as it loads.
        final SASAdPlacement adPlacement = new SASAdPlacement(getSiteId(), getString(placementNameResId), getFormatId(), "");
        final SASInterstitialManager interstitialManager = new SASInterstitialManager(this, adPlacement);
        interstitialManager.setInterstitialListener(interstitialListener);
        interstitialManager.loadAd();
    }

    public void showBanner(int resId) {
        // Any id below 1 means use the page default: showBanner() passes -1, which becomes
        // getAdPageResourceId(); if that is also 0, the else branch removes the ad.
        if (resId < 1) {
            resId = getAdPageResourceId();
        }
        if (resId > 0 && Util.hasConnection(this)) {
            try {
                showInterstitial(resId);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("android.content.pm.PackageManager$NameNotFoundException: com.google.android.webview");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Screens without an ad_container skip the banner but still get the toolbar ad.
            if (findViewById(R.id.ad_container) != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.ad_container, AdPhoneFragment.newInstance(
                                getString(resId)))
                        .commitAllowingStateLoss();
            }
        } else {
            // With no usable id or no connection, any banner left from an earlier resume is
            // removed.
            final Fragment fragmentToRemove = getSupportFragmentManager().findFragmentById(R.id.ad_container);
            if (fragmentToRemove != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fragmentToRemove)
                        .commitAllowingStateLoss();
            }
        }
        // Not gated by the connection check, so the toolbar ad fragment is replaced on every call
        // whenever its container exists.
        if (findViewById(R.id.toolbar_ad_container) != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.toolbar_ad_container, AdToolbarFragment.newInstance(getResources().getInteger(R.integer.ad_toolbar_format_id)))
                    .commitAllowingStateLoss();
        }
    }

    protected void showBanner() {
        showBanner(-1);
    }

    @Override
    public void onBackPressed() {
        // && binds tighter than ||, so isDestroyed is only checked on API 17 and above, where that
        // method exists.
        if (isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;
        // The first observer that handles the back press consumes it
        for (BackPressObserver observer : mObservers) {
            if (observer.onBackPressed()) return;
        }
        // Default handling runs only when no observer returned true.
        super.onBackPressed();
    }

    public void addBackPressObserver(BackPressObserver observer) {
        mObservers.add(observer);
    }

    public void removeBackPressObserver(BackPressObserver observer) {
        // Removes only the first matching entry, so an observer added twice stays registered once.
        mObservers.remove(observer);
    }

    public interface BackPressObserver {
        boolean onBackPressed();
    }

    SASInterstitialManager.InterstitialListener interstitialListener = new SASInterstitialManager.InterstitialListener() {
        @Override
        public void onInterstitialAdLoaded(SASInterstitialManager sasInterstitialManager, SASAdElement sasAdElement) {
            Log.d("kek","Interstitial loading completed");
            // The interstitial is shown right after loading, with no wait for user action.
            sasInterstitialManager.show();
        }

        @Override
        public void onInterstitialAdFailedToLoad(SASInterstitialManager sasInterstitialManager, Exception e) {
            Log.d("kek","Interstitial loading failed " + "(" + e.getMessage() + ")");
        }

        @Override
        public void onInterstitialAdShown(SASInterstitialManager sasInterstitialManager) {
            Log.d("kek","Interstitial was shown");
        }

        @Override
        public void onInterstitialAdFailedToShow(SASInterstitialManager sasInterstitialManager, Exception e) {
            Log.d("kek","Interstitial failed to show " + "(" + e.getMessage() + ")");
        }

        @Override
        public void onInterstitialAdClicked(SASInterstitialManager sasInterstitialManager) {
            Log.d("kek","Interstitial was clicked");
        }

        @Override
        public void onInterstitialAdDismissed(SASInterstitialManager sasInterstitialManager) {
            Log.d("kek","Interstitial was dismissed");
        }

        @Override
        public void onInterstitialAdVideoEvent(SASInterstitialManager sasInterstitialManager, int i) {
            Log.d("kek","Video event " + i + " was triggered on Interstitial");
        }
    };
}
