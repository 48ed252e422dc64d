/*
 * Pages through matches, building one fragment per match from the held list. setData replaces the
 * list contents. Because every page reports POSITION_NONE, the pager then rebuilds its pages to
 * show the new matches.
 */
package com.galvimex.andbraunschweig.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galvimex.andbraunschweig.fragment.matchcenter.MatchCenterMatchItemFragment;
import com.galvimex.andsportfive.bo.match.Match;

import java.util.ArrayList;
import java.util.List;

public class HomeMatchesAdapter extends FragmentStatePagerAdapter {

    private List<Match> mMatches;

    public HomeMatchesAdapter(FragmentManager fm, List<Match> matches) {
        super(fm);
        if (matches == null) {
            this.mMatches = new ArrayList<Match>();
        } else {
            // The caller's list is held directly, so later setData calls clear and refill that
            // same list.
            this.mMatches = matches;
        }
    }

    public List<Match> getData() {
        return mMatches;
    }

    /**
     * Null data leaves the pager empty. The held list itself is kept as it is.
     */
    public void setData(List<Match> data) {
        // Skipping the copy when the same list is passed matters: clearing it first would empty
        // the source and leave the pager with no matches.
        if (data != mMatches) {
            mMatches.clear();
            if (data != null) {
                mMatches.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate its pages after setData, so they show the new
        // matches.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return MatchCenterMatchItemFragment.newInstance(mMatches.get(position));
    }

    public Match getMatch(int position) {
        return mMatches.get(position);
    }

    @Override
    public int getCount() {
        return mMatches != null ? mMatches.size() : 0;
    }
}
