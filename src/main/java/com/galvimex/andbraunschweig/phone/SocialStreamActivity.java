/*
 * Social screen that pages through stream fragments supplied by SocialStreamsAdapter. The start
 * page comes from the integer extra "tag_param", and activity results are passed on to every
 * SocialStreamFragment the fragment manager holds.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.SocialStreamsAdapter;
import com.galvimex.andbraunschweig.fragment.SocialStreamFragment;

public class SocialStreamActivity extends BaseBraunschweigDrawerActivity {

    /**
     * Pager index 2, a value that can be sent as the "tag_param" extra to open on that page.
     */
    public static final int POSITION_TWIT = 2;

    /**
     * Copies all given parameters into the intent extras. With null the intent carries no extras
     * and the pager opens at page 0.
     */
    public static Intent getLaunchIntent(Context context, Bundle intentParams) {
        final Intent intent = new Intent(context, SocialStreamActivity.class);
        if (intentParams != null) {
            intent.putExtras(intentParams);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_social_stream;
    }

    @Override
    public int getCurrentMenuId() {
        return R.id.menu_social;
    }

    @Override
    protected void initViews() {
        super.initViews();

        final ViewPager viewPager = findViewById(R.id.view_pager);
        final SocialStreamsAdapter adapter = new SocialStreamsAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Opens at the page given by "tag_param", or at the first page when the extra is absent.
        viewPager.setCurrentItem(getIntent().getIntExtra("tag_param", 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Loops over all fragments because the pager can hold several stream fragments at once.
        // Fragments of any other type are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SocialStreamFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
