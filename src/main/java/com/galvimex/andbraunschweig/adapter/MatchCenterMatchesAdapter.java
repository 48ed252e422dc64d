/*
 * Supplies one match-detail fragment per match to a ViewPager; the match list can be swapped
 * through setData.
 */
package com.galvimex.andbraunschweig.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galvimex.andbraunschweig.fragment.matchcenter.MatchCenterMatchItemFragment;
import com.galvimex.andsportfive.bo.match.Match;

import java.util.List;

public class MatchCenterMatchesAdapter extends FragmentStatePagerAdapter {

    private List<Match> mMatches;

    public MatchCenterMatchesAdapter(FragmentManager fm, List<Match> matches) {
        super(fm);
        mMatches = matches;
    }

    public void setData(List<Match> data) {
        mMatches = data;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each request; FragmentStatePagerAdapter keeps saved state
        // for pages it removes.
        return MatchCenterMatchItemFragment.newInstance(mMatches.get(position));
    }

    /**
     * POSITION_NONE makes the pager discard and recreate every page after notifyDataSetChanged, so
     * the list from setData replaces all existing fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public Match getMatch(int position) {
        return mMatches.get(position);
    }

    public List<Match> getMatches() {
        return mMatches;
    }

    @Override
    public int getCount() {
        return mMatches != null ? mMatches.size() : 0;
    }
}
