/*
 * Binds paged player statistics to goalscorer rows, one per player: rank, a display name, goal
 * count and a small logo. The club id is read once in the constructor. For each row it decides
 * which name is shown, whether the row is marked activated and whether tapping it opens the
 * player's detail screen.
 */
package com.galvimex.andbraunschweig.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class GoalscorersAdapter extends BasePaginationAdapter<PlayerStatsModel, GoalscorersAdapter.FairplayHolder> {

    protected final String RANK_FORMAT = "%1$d.";

    private long mClubId;

    public GoalscorersAdapter(Context context) {
        // Reads the club id from a string resource. A non-numeric value makes Long.parseLong throw
        // NumberFormatException, so the adapter cannot be built.
        mClubId = Long.parseLong(context.getString(R.string.club_id));
    }

    @Override
    protected int getLimit() {
        // Rows requested per page by the pagination base class.
        return 25;
    }

    @Override
    public FairplayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_goalscorers, parent, false);
        return new FairplayHolder(view);
    }

    @Override
    public void onBindViewHolder(final FairplayHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final PlayerStatsModel goalscorer = getItem(position);

        // Own-club players show their name and others their nickname. An empty or null nickname
        // falls back to the name for everyone, so a rival whose nickname is "" still shows a name.
        String displayName = goalscorer.getClubId() == mClubId ? goalscorer.getName() : goalscorer.getNickname();
        if (TextUtils.isEmpty(goalscorer.getNickname())) {
            displayName = goalscorer.getName();
        }
        if (goalscorer.getClubId() == mClubId) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(PlayerInfoActivity.getLaunchIntent(v.getContext(), goalscorer.getId()));
                }
            });
        } else {
            // recycled rows must not keep a listener from another player
            holder.itemView.setOnClickListener(null);
        }
        // Activated state marks the club's own players. It is set on every bind so a recycled row
        // does not keep it from an earlier player.
        holder.itemView.setActivated(mClubId == goalscorer.getClubId());
        holder.teamName.setText(displayName);
        holder.rank.setText(String.valueOf(goalscorer.getRank()));
        holder.points.setText(String.valueOf(goalscorer.getGoals()));
        AppHelper.loadLogo(holder.image, goalscorer.getLogoUrlMini());
    }

    public static class FairplayHolder extends RecyclerView.ViewHolder {

        TextView rank;
        TextView teamName;
        TextView points;
        ImageView image;

        public FairplayHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.text_place);
            teamName = itemView.findViewById(R.id.text_teamname);
            points = itemView.findViewById(R.id.points);
            image = itemView.findViewById(R.id.image_club);
        }
    }
}
