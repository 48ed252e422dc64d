/*
 * Lists squad players with photo, shirt number, name, position label, matches played and goals,
 * and opens the player's info screen on tap. Photos load through Glide as bitmaps, are cropped to
 * a square from the upper middle and are then scaled down. Players without a usable image URL get
 * a placeholder.
 */
package com.galvimex.andbraunschweig.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.phone.PlayerInfoActivity;
import com.galvimex.sportfive.model.squad.SquadModel;

import java.util.List;

public class MatchCenterSquadListAdapter extends RecyclerView.Adapter<MatchCenterSquadListAdapter.Holder> {

    private List<SquadModel> mPlayers;

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mc_squad_player, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        if (mPlayers != null) {
            final SquadModel player = mPlayers.get(position);
            final Context context = holder.itemView.getContext();
            // A URL that contains "missing" counts as no photo and takes the placeholder branch.
            if (player.potraitImage != null && !player.potraitImage.contains("missing")) {
                // A target bound to the row's view, so a new load for the row cancels the earlier one.
                Glide.with(context).asBitmap().load(player.potraitImage).into(new BitmapImageViewTarget(holder.photo) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The crop side is the shorter edge divided by 1.8, taken from the top and
                        // offset by half the difference. For example, a 400x600 portrait gives
                        // size 400 and newSize 222, so x offset 89 yields a 222x222 square at the
                        // top centre, which is then scaled to 80x80 with filtering.
                        int size = resource.getHeight() <= resource.getWidth() ? resource.getHeight() : resource.getWidth();
                        int newSize = (int) (size / 1.8f);
                        Bitmap cropped = Bitmap.createBitmap(resource, (size - newSize) / 2, 0, newSize, newSize);
                        cropped = Bitmap.createScaledBitmap(cropped, 80, 80, true);
                        // The cropped bitmap is set directly, without calling the superclass
                        // method.
                        holder.photo.setImageBitmap(cropped);
                    }
                });
            } else {
                // Clearing cancels any load still pending for a recycled row, so that load cannot
                // replace the placeholder.
                Glide.with(context).clear(holder.photo);
                holder.photo.setImageResource(R.drawable.placeholder_player);
            }
            holder.number.setText(String.valueOf(player.getNumberInt()));
            holder.name.setText(player.getName());
            holder.playerPosition.setText(getPlayerPosition(player.getPosition()));
            holder.matches.setText(player.getMatchesPlayed());
            holder.goals.setText(player.getGoals());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(PlayerInfoActivity.getLaunchIntent(v.getContext(), player));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mPlayers != null ? mPlayers.size() : 0;
    }

    public void setData(List<SquadModel> players) {
        // A null list is ignored, so the previous players stay on screen.
        if (players != null) {
            mPlayers = players;
            notifyDataSetChanged();
        }
    }

    /**
     * Maps the position strings to label resources, and any other value falls back to
     * position_forward. A null position throws NullPointerException in the String switch.
     */
    private int getPlayerPosition(String position) {
        int resId;
        switch (position) {
            case "goalie":
                resId = R.string.position_goalkeeper;
                break;
            case "defenseman":
                resId = R.string.position_defender;
                break;
            case "mid-fielder":
                resId = R.string.position_midfielder;
                break;
            case "forward":
                resId = R.string.position_forward_new;
                break;
            default:
                resId = R.string.position_forward;
                break;
        }
        return resId;
    }

    /**
     * Looks up the six row views once per inflated layout and keeps them for every later bind.
     */
    public class Holder extends RecyclerView.ViewHolder {

        ImageView photo;
        TextView number;
        TextView name;
        TextView playerPosition;
        TextView matches;
        TextView goals;

        public Holder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.player_photo);
            number = itemView.findViewById(R.id.player_number);
            name = itemView.findViewById(R.id.player_name);
            playerPosition = itemView.findViewById(R.id.player_position);
            matches = itemView.findViewById(R.id.player_matches_played);
            goals = itemView.findViewById(R.id.player_goals);
        }
    }
}
