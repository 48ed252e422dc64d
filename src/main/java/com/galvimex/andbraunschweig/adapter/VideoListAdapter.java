/*
 * Feeds a RecyclerView with pages of video entries, binding each one to a thumbnail, title and
 * German-formatted date and opening the video when its row is tapped. setData replaces the list
 * and addData appends a page, and both refresh the whole list with notifyDataSetChanged. The
 * inherited mIsLoading flag is cleared only when an incoming page holds at least
 * getItemsPerPageCount() items. onBindViewHolder lets the base class bind first and then fills in
 * the Holder.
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
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.util.GlideUtils;
import com.galvimex.sportfive.model.video.VideoModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoListAdapter extends BaseAdapterWithLoader {

    private List<VideoModel> mData = new ArrayList<>();
    /**
     * Prints the full German month name after a dot with no space before it, then the time
     * followed by the literal word Uhr.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd.MMMM yyyy - HH:mm 'Uhr'", Locale.GERMAN);

    public void setData(List<VideoModel> data) {
        // The list is emptied before the new items are appended, so a null or empty argument
        // leaves the adapter with no rows.
        mData.clear();
        if (data != null && data.size() >= getItemsPerPageCount()) {
            mIsLoading = false;
        }

        addData(data);
    }

    public void addData(List<VideoModel> data) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        if (data == null) {
            data = new ArrayList<>();
        }

        mData.addAll(data);

        // A full page, for example 10 items, clears mIsLoading. A short page of 7 leaves the flag
        // as it was.
        if (data.size() >= getItemsPerPageCount()) {
            mIsLoading = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video, parent, false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final VideoModel video = mData.get(position);
        Holder videoHolder = (Holder) holder;
        final Context context = videoHolder.itemView.getContext();

        // A null entry is skipped, so a recycled holder keeps whatever thumbnail, texts and click
        // listener it was last bound with.
        if (video != null) {
            GlideUtils.loadCenterCrop(videoHolder.preview, video.getThumbnailUrl(), R.drawable.news_placeholder, true);
            videoHolder.title.setText(video.getTitle());
            videoHolder.date.setText(mSimpleDateFormat.format(video.getDate()));
            // The listener captures this row's video, and each bind replaces it, so recycled rows
            // open the right item.
            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppHelper.onVideoClick(context, video);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getItemsPerPageCount() {
        // The page size used by the threshold checks in setData and addData.
        return 10;
    }

    @Override
    public int getLimitCount() {
        return 30;
    }

    public class Holder extends RecyclerView.ViewHolder {

        ImageView preview;
        TextView title;
        TextView date;

        public Holder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.preview);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
        }
    }
}
