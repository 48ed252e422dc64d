package com.smartadserver.android.library.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smartadserver.android.library.model.SASAdPlacement;

/**
 * Shared part of the Smart AdServer stand-in (not part of the real SDK): logs an ad request and
 * answers it with "no ad" on the main looper.
 */
final class SASAdStandIn {

    private SASAdStandIn() {
    }

    /** Logs the request and posts the "no ad" answer, the exception naming the placement. */
    static void requestNoAd(String kind, SASAdPlacement placement, final NoAdReceiver receiver) {
        Log.d("SASAdStandIn", kind + " request " + placement);
        final Exception noAd = new Exception("No ad to deliver (" + placement + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onNoAd(noAd);
            }
        });
    }

    interface NoAdReceiver {
        void onNoAd(Exception e);
    }
}
