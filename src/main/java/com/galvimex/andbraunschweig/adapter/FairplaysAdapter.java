/*
 * Binds fair-play rows into the goalscorers' row layout and holder and loads them in pages of 25.
 * The base adapter asks for the next page when the last row binds. Each bind fills rank, club
 * name, points and logo, and activates the row whose club id matches the app's own club.
 */
package com.galvimex.andbraunschweig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.GoalscorersAdapter.FairplayHolder;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.adapter.BasePaginationAdapter;
import com.galvimex.sportfive.model.fairplay.FairplayModel;

/**
 * Fair-play table in the goalscorers' rows: rank, club logo and name, fair-play points; the own
 * club (club_id) is activated.
 */
public class FairplaysAdapter extends BasePaginationAdapter<FairplayModel, FairplayHolder> {

    /**
     * The own club's id, read once from the club_id string resource; Long.parseLong throws if that
     * resource is not numeric.
     */
    private long mClubId;

    public FairplaysAdapter(Context context) {
        mClubId = Long.parseLong(context.getString(R.string.club_id));
    }

    @Override
    protected int getLimit() {
        // The base asks for more only after a page of at least 25 items; with 50 rows loaded it
        // asks for page 50 / 25 + 1 = 3.
        return 25;
    }

    @Override
    public FairplayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FairplayHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_goalscorers, parent, false));
    }

    @Override
    public void onBindViewHolder(FairplayHolder holder, int position) {
        // Must stay first so that binding the last row still triggers pagination.
        super.onBindViewHolder(holder, position);
        final FairplayModel fairplay = getItem(position);
        // Activated state highlights only the own club's row; every other row is reset, so
        // recycled views don't keep the highlight.
        holder.itemView.setActivated(mClubId == fairplay.getClubId());
        holder.rank.setText(String.valueOf(fairplay.getRank()));
        holder.teamName.setText(fairplay.getClubName());
        holder.points.setText(String.valueOf(fairplay.getPoints()));
        AppHelper.loadLogo(holder.image, fairplay.getLogoUrl());
    }
}
