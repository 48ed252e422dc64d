/*
 * Social screen in the drawer that shows one SocialStreamFragment covering all networks and passes
 * activity results on to it.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.SocialStreamFragment;

public class SocialActivity extends BaseBraunschweigDrawerActivity {

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, SocialActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_social;
    }

    @Override
    public int getCurrentMenuId() {
        return R.id.menu_social;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Uses replace rather than add, so running initViews again still leaves a single fragment
        // in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                SocialStreamFragment.newInstance(SocialStreamFragment.NETWORK_ALL, null)).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to whatever fragment currently sits in fragment_container.
        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }
}
