/*
 * Caches the child views of one social feed row, looking each up once by id in the constructor so
 * binding code can set them directly. The author logo is an AsyncImageView, and there are separate
 * texts for the relative age and the absolute date. The click listener is passed in by the caller
 * and goes only to the action text.
 */
package com.galvimex.andbraunschweig.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.asyncimageview.AsyncImageView;

public class SocialFeedHolder extends RecyclerView.ViewHolder {

    public final AsyncImageView authorLogo;
    public final ImageView streamSource;
    public final ImageView feedImage;
    public final ImageView streamBackground;
    public final TextView ago;
    public final TextView from;
    public final TextView shareFrom;
    public final TextView date;
    public final TextView content;
    public final TextView action;

    public SocialFeedHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        authorLogo = itemView.findViewById(R.id.author_logo);
        streamSource = itemView.findViewById(R.id.feed_type_image);
        feedImage = itemView.findViewById(R.id.content_image);
        streamBackground = itemView.findViewById(R.id.content_background);
        ago = itemView.findViewById(R.id.ago);
        from = itemView.findViewById(R.id.from);
        shareFrom = itemView.findViewById(R.id.share_from);
        date = itemView.findViewById(R.id.date);
        content = itemView.findViewById(R.id.content_text);
        action = itemView.findViewById(R.id.tv_action);
        // A null listener leaves the action view without a click handler.
        if (listener != null) {
            action.setOnClickListener(listener);
        }
    }
}
