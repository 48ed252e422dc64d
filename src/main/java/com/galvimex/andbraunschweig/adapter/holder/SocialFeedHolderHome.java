/*
 * Caches the child views of a home-screen social feed row, looking each up once by id in the
 * constructor. It has a via label but no relative-age text. The logo is a plain ImageView, and the
 * content background is typed only as View, so any view type works for that id.
 */
package com.galvimex.andbraunschweig.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;

public class SocialFeedHolderHome extends RecyclerView.ViewHolder {

    public final ImageView authorLogo;
    public final ImageView streamSource;
    public final ImageView feedImage;
    public final View streamBackground;
    public final TextView from;
    public final TextView via;
    public final TextView shareFrom;
    public final TextView date;
    public final TextView content;
    public final TextView action;

    public SocialFeedHolderHome(View itemView, View.OnClickListener listener) {
        super(itemView);
        authorLogo = itemView.findViewById(R.id.author_logo);
        streamSource = itemView.findViewById(R.id.feed_type_image);
        feedImage = itemView.findViewById(R.id.content_image);
        streamBackground = itemView.findViewById(R.id.content_background);
        from = itemView.findViewById(R.id.from);
        via = itemView.findViewById(R.id.via);
        shareFrom = itemView.findViewById(R.id.share_from);
        date = itemView.findViewById(R.id.date);
        content = itemView.findViewById(R.id.content_text);
        action = itemView.findViewById(R.id.tv_action);
        // Unlike the null check in SocialFeedHolder, this attaches the listener unconditionally,
        // so passing null leaves the action without a click handler.
        action.setOnClickListener(listener);
    }
}
