/*
 * Shows news teasers in a paginated RecyclerView built on the shared loader adapter. setData
 * replaces the list and addData appends a page, and any incoming page of ten or more items clears
 * mIsLoading. Each row shows the title, the first teaser image or a placeholder, the date with the
 * category, and opens the detail screen when tapped.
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
import com.galvimex.andbraunschweig.phone.NewsDetailActivity;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.sportfive.model.news.NewsModel;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewsListAdapter extends BaseAdapterWithLoader {
    private List<NewsModel> mNews = new ArrayList<>();
    /**
     * Formats the date as the full German weekday name followed by day.month.year.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("EEEE dd.MM.yyyy", Locale.GERMAN);

    public NewsListAdapter() {
    }

    public List<NewsModel> getData() {
        return mNews;
    }

    /**
     * Empties the list, then lets addData append the new items and notify the view; a full
     * incoming page clears mIsLoading both here and in addData.
     */
    public void setData(List<NewsModel> news) {
        mNews.clear();
        if (news != null && news.size() >= getItemsPerPageCount()) {
            mIsLoading = false;
        }
        addData(news);
    }

    /**
     * A null page is treated as empty, but the view is still refreshed.
     */
    public void addData(List<NewsModel> news) {
        if (mNews == null) {
            mNews = new ArrayList<>();
        }

        if (news == null) {
            news = new ArrayList<>();
        }

        mNews.addAll(news);
        if (news.size() >= getItemsPerPageCount()) {
            mIsLoading = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_home, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final Context context = holder.itemView.getContext();
        final NewsModel item = mNews.get(position);
        final NewsViewHolder newsHolder = (NewsViewHolder) holder;
        newsHolder.newsText.setText(item.getNewsModelTeaser().getTitle());
        // Only the first teaser image is used. With no images the URL stays null, and Picasso then
        // shows just the placeholder.
        String newsImageUrl = null;
        if (!item.getNewsModelTeaser().getNewsModelImages().isEmpty()) {
            newsImageUrl = item.getNewsModelTeaser().getNewsModelImages().get(0).getUrl();
        }
        Picasso.with(context).load(newsImageUrl).fit().centerCrop().placeholder(R.drawable.news_placeholder).into(newsHolder.newsImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound NewsModel itself to the detail screen rather than an id.
                v.getContext().startActivity(NewsDetailActivity.getLaunchIntent(v.getContext(), item, false, null));
            }
        });
        String date = mSimpleDateFormat.format(item.getDate());
        // Joins the formatted date and the category as "date | category".
        newsHolder.newsDate.setText(String.format(Locale.ENGLISH, "%s | %s", date, item.getCategory()));
    }

    @Override
    public int getItemCount() {
        return mNews == null ? 0 : mNews.size();
    }

    @Override
    public int getItemsPerPageCount() {
        return 10;
    }

    @Override
    public int getLimitCount() {
        return 30;
    }

    private static class NewsViewHolder extends RecyclerView.ViewHolder {
        public final ImageView newsImage;
        public final TextView newsText;
        public final TextView newsDate;

        public NewsViewHolder(View view) {
            super(view);
            this.newsImage = view.findViewById(R.id.news_image);
            this.newsText = view.findViewById(R.id.news_title);
            this.newsDate = view.findViewById(R.id.news_date);
        }
    }
}
