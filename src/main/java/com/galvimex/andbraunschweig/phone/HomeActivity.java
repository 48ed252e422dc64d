/*
 * Home screen reached from the drawer, shown inside the drawer frame. When a push opens it, it
 * logs that opening to Firebase, and it logs a screen view on every resume. Its menu id marks the
 * drawer's home item, and picking that item again starts nothing.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.util.AnalyticTags;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;

import java.util.Locale;

/**
 * Home screen: the match cards pager above the news and social stream, both from the layout.
 */
public class HomeActivity extends BaseBraunschweigDrawerActivity {

    /**
     * Intent extra keys written by the three-argument getLaunchIntent and read in onCreate.
     */
    public static final String PARAM_IS_FROM_PUSH = "param_is_from_push";
    public static final String EXTRA_MESSAGE = "extra_message";

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    /**
     * A positive fromPush marks an opening from a push; it is tracked with the push's message.
     */
    public static Intent getLaunchIntent(Context context, int fromPush, String message) {
        return getLaunchIntent(context)
                .putExtra(PARAM_IS_FROM_PUSH, fromPush)
                .putExtra(EXTRA_MESSAGE, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of 0 makes plain launches, which lack the extra, skip the push tracking.
        if (getIntent().getIntExtra(PARAM_IS_FROM_PUSH, 0) > 0) {
            // The label reads "Home: " plus the push message; a missing message is formatted as
            // "null".
            FirebaseAnalyticsUtils.INSTANCE.trackEvent("App_opened_by_push", "Open_push",
                    String.format(Locale.GERMAN, "%s: %s", "Home", getIntent().getStringExtra(EXTRA_MESSAGE)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to this screen counts as a further screen view.
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, AnalyticTags.HOME);
    }

    @Override
    protected int getLayoutId() {
        // The base inflates this layout into the drawer frame's content_frame.
        return R.layout.activity_home;
    }

    @Override
    public int getCurrentMenuId() {
        // The base marks this item on resume, and skips starting an activity when this same item
        // is tapped.
        return R.id.menu_home;
    }
}
