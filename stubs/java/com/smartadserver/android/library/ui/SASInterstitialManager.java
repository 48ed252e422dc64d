package com.smartadserver.android.library.ui;

import android.content.Context;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

/**
 * Stand-in for the Smart AdServer SDK's interstitial manager (the SDK is not served by any
 * registry): every load is logged and answered with "no ad" through
 * {@link InterstitialListener#onInterstitialAdFailedToLoad}, posted on the main looper.
 */
public class SASInterstitialManager {

    private final SASAdPlacement mPlacement;
    private InterstitialListener mInterstitialListener;

    public SASInterstitialManager(Context context, SASAdPlacement placement) {
        mPlacement = placement;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        mInterstitialListener = listener;
    }

    public void loadAd() {
        SASAdStandIn.requestNoAd("interstitial", mPlacement, new SASAdStandIn.NoAdReceiver() {
            @Override
            public void onNoAd(Exception e) {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialAdFailedToLoad(SASInterstitialManager.this, e);
                }
            }
        });
    }

    /** The stand-in never loads an ad, so showing one always fails. */
    public void show() {
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialAdFailedToShow(this, new IllegalStateException("No ad loaded"));
        }
    }

    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception e);

        void onInterstitialAdShown(SASInterstitialManager manager);

        void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception e);

        void onInterstitialAdClicked(SASInterstitialManager manager);

        void onInterstitialAdDismissed(SASInterstitialManager manager);

        void onInterstitialAdVideoEvent(SASInterstitialManager manager, int videoEvent);
    }
}
