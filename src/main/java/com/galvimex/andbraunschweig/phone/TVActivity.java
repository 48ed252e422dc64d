/*
 * A drawer screen that only supplies the activity_tv layout and reports menu_tv as the selected
 * drawer item, leaving all other behaviour to BaseBraunschweigDrawerActivity.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;

import com.galvimex.andbraunschweig.R;

public class TVActivity extends BaseBraunschweigDrawerActivity {
    public static final String STREAM_NAME_CLUB = "braunschweig_socialmedia";
    public static final String NETWORK_FACEBOOK = "fb";

    public static Intent getLaunchIntent(final Context context) {
        return new Intent(context, TVActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tv;
    }


    @Override
    public int getCurrentMenuId() {
        return R.id.menu_tv;
    }
}
