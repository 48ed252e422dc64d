/*
 * Supplies a pager with three pages, one SocialStreamFragment each for Facebook, Twitter and
 * Instagram, all reading the club stream. The stream-type and title lists are paired by index, and
 * the page count follows the type list.
 */
package com.galvimex.andbraunschweig.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.SocialStreamFragment;

import java.util.Arrays;
import java.util.List;

public class SocialStreamsAdapter extends FragmentPagerAdapter {
    public static final String STREAM_NAME_CLUB = "braunschweig_socialmedia";
    public static final String STREAM_NAME_PLAYERS = "braunschweig_players";


    /**
     * Stream codes passed to each fragment; they must stay in the same order as the titles below.
     */
    private List<String> mSocialStreamTypes = Arrays.asList("fb", "tw", "inst");

    private List<Integer> mSocialStreamTitles = Arrays.asList(R.string.social_from_facebook, R.string.social_from_twitter, R.string.social_from_instagram);

    private Context mContext;

    public SocialStreamsAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page uses the club stream name; only the stream type changes with the position.
        return SocialStreamFragment.newInstance(mSocialStreamTypes.get(position), STREAM_NAME_CLUB);
    }

    @Override
    public int getCount() {
        return mSocialStreamTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are upper-cased with the default locale.
        return mContext.getString(mSocialStreamTitles.get(position)).toUpperCase();
    }

}
