package com.smartadserver.android.library.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

/**
 * Stand-in for the Smart AdServer SDK's banner view (the SDK is not served by any registry):
 * an empty frame whose every load is logged and answered with "no ad" through
 * {@link BannerListener#onBannerAdFailedToLoad}, posted on the main looper.
 */
public class SASBannerView extends FrameLayout {

    private BannerListener mBannerListener;

    public SASBannerView(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        mBannerListener = listener;
    }

    public void loadAd(SASAdPlacement placement) {
        SASAdStandIn.requestNoAd("banner", placement, new SASAdStandIn.NoAdReceiver() {
            @Override
            public void onNoAd(Exception e) {
                if (mBannerListener != null) {
                    mBannerListener.onBannerAdFailedToLoad(SASBannerView.this, e);
                }
            }
        });
    }

    public interface BannerListener {
        void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement);

        void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e);
    }
}
