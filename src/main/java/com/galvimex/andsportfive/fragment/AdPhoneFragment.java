package com.galvimex.andsportfive.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvimex.andsportfive.R;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASBannerView;

/**
 * Ad banner slot: loads a Smart AdServer banner for the subclass's site, page and format ids and
 * hides itself when no ad comes back.
 */
public abstract class AdPhoneFragment extends Fragment {

    /**
     * The host's resources; null until the fragment is attached.
     */
    protected Resources mResources;

    protected abstract String getPageId();

    protected abstract int getSiteId();

    protected abstract int getFormatId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mResources = context.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.framework_fragment_ad, container, false);
        init(v);
        return v;
    }

    /**
     * Puts a banner into the inflated root and requests an ad for it.
     */
    protected void init(final View v) {
        v.setBackgroundResource(android.R.color.white);
        final SASBannerView banner = new SASBannerView(v.getContext());
        ((ViewGroup) v).addView(banner, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        banner.setBannerListener(new SASBannerView.BannerListener() {
            @Override
            public void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e) {
                v.setVisibility(View.GONE);
            }
        });
        banner.loadAd(new SASAdPlacement(getSiteId(), getPageId(), getFormatId(), ""));
    }
}
