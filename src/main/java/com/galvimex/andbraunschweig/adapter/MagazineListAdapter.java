/*
 * Shows a list of magazine covers. Each cover is loaded from its image URL with Picasso, and
 * tapping it opens that magazine's detail screen. setData replaces the backing list and redraws
 * all rows.
 */
package com.galvimex.andbraunschweig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.phone.MagazineDetailActivity;
import com.galvimex.andsportfive.bo.Magazine;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MagazineListAdapter extends RecyclerView.Adapter<MagazineListAdapter.MagazineHolder> {

    public static class MagazineHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;

        public MagazineHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    private List<Magazine> mData;

    /**
     * Keeps the caller's list reference; a null list shows no rows.
     */
    public void setData(List<Magazine> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public MagazineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.list_item_magazine, parent, false);
        return new MagazineHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MagazineHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final Magazine magazine = mData.get(position);

        // fit plus centerCrop fills the view and crops the overflow. The placeholder shows until
        // the cover has loaded.
        Picasso.with(context)
                .load(magazine.imageUrl)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.placeholder_magazine)
                .into(holder.imageView);

        // A new listener is set on every bind and captures this position's magazine, so a recycled
        // row opens the right issue.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(MagazineDetailActivity.getLaunchIntent(context, magazine));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }
}
