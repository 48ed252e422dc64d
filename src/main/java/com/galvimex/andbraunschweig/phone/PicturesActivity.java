/*
 * Hosts the picture gallery: an album list fragment in R.id.container, with album details added on
 * top through the fragment back stack. The Up button pops that back stack while it has entries and
 * otherwise falls through to the base class.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.bilder.AlbumDetailsFragment;
import com.galvimex.andbraunschweig.fragment.bilder.AlbumListFragment;
import com.galvimex.sportfive.model.gallery.Gallery;

public class PicturesActivity extends BaseBraunschweigDrawerActivity {

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, PicturesActivity.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    onBackPressed();
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the list fragment, so it is added only on
        // a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, AlbumListFragment.newInstance(), AlbumListFragment.TAG_FG).commit();
        }
    }

    public void showAlbumDetailsFragment(Gallery model) {
        // Added rather than replaced, so the list stays underneath; back or Up removes the details
        // again.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, AlbumDetailsFragment.newInstance(model.getId(), model.getTitle()), AlbumDetailsFragment.TAG_FG)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public int getCurrentMenuId() {
        return R.id.menu_pictures;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bilder;
    }
}
