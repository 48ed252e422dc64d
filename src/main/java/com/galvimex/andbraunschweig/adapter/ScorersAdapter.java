/*
 * Shows a paged table of player scoring stats, with items and pagination supplied by
 * BasePaginationAdapter through getItem and getLimit. Rows for players of the app's own club,
 * whose id comes from a string resource, are highlighted and open the player info screen when
 * tapped. Rows for all other players have no click action.
 */
package com.galvimex.andbraunschweig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.phone.PlayerInfoActivity;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.adapter.BasePaginationAdapter;
import com.galvimex.sportfive.model.playerstats.PlayerStatsModel;

/**
 * Pages hold LIMIT entries, which getLimit returns to the base adapter.
 */
public class ScorersAdapter extends BasePaginationAdapter<PlayerStatsModel, ScorersAdapter.ScoresHolder> {

    public static final int LIMIT = 25;

    protected final String RANK_FORMAT = "%1$d";

    /**
     * Parsed once from the club_id resource, so that resource must hold a numeric string.
     */
    private long mClubId;

    public ScorersAdapter(Context context) {
        mClubId = Long.parseLong(context.getString(R.string.club_id));
    }

    @Override
    public ScoresHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_scorer, parent, false);
        return new ScoresHolder(view);
    }

    @Override
    public void onBindViewHolder(ScoresHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final PlayerStatsModel scorer = getItem(position);
        // The activated state drives the highlight of rows for the app's own club.
        holder.itemView.setActivated(mClubId == scorer.getClubId());
        if (scorer.getClubId() == mClubId) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(PlayerInfoActivity.getLaunchIntent(v.getContext(), scorer.getId()));
                }
            });
        } else {
            // The listener is cleared for other clubs because a recycled holder may still have one
            // from an earlier own-club row.
            holder.itemView.setOnClickListener(null);
        }
        holder.teamName.setText(scorer.getName());
        // Numbers are converted with String.valueOf so that setText does not read them as resource
        // ids.
        holder.rank.setText(String.valueOf(scorer.getRank()));
        holder.points.setText(String.valueOf(scorer.getPoints()));
        holder.assist.setText(String.valueOf(scorer.getAssists()));
        holder.goals.setText(String.valueOf(scorer.getGoals()));
        AppHelper.loadLogo(holder.flag, scorer.getLogoUrlMini());
    }

    @Override
    protected int getLimit() {
        return LIMIT;
    }

    /**
     * Fields are package-private and filled once from list_item_scorer.
     */
    public static class ScoresHolder extends RecyclerView.ViewHolder {
        TextView rank;
        TextView teamName;
        TextView assist;
        TextView points;
        TextView goals;
        ImageView flag;

        public ScoresHolder(View view) {
            super(view);
            this.rank = view.findViewById(R.id.text_place);
            this.teamName = view.findViewById(R.id.text_teamname);
            this.assist = view.findViewById(R.id.text_assist);
            this.points = view.findViewById(R.id.text_points);
            this.goals = view.findViewById(R.id.text_goals);
            this.flag = view.findViewById(R.id.image_club);
        }
    }
}
