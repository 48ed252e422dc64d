/*
 * League table screen inside the drawer navigation. It supplies the layout and the highlighted
 * menu entry, logs the "/tabelle" screen, and places MatchCenterRankingFragment in the container
 * on first creation.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.matchcenter.MatchCenterRankingFragment;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;

public class RankingActivity extends BaseBraunschweigDrawerActivity {
    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, RankingActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ranking;
    }

    @Override
    public int getCurrentMenuId() {
        return R.id.menu_tabelle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, "/tabelle");
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MatchCenterRankingFragment.newInstance(null), MatchCenterRankingFragment.TAG_FG)
                    .commit();
        }
    }
}
