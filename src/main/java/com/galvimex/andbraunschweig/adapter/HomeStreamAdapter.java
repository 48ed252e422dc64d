/*
 * Feeds a home screen list that mixes social posts, news teasers and an optional live-ticker
 * teaser for a match. setData rebuilds the content and puts a null placeholder first when a match
 * is given; addData appends further pages. The data list holds every received item and supplies
 * getLastItemTime. The filteredData list holds only the placeholder, social and news items, and
 * drives counts, view types and binding. Social rows share one action listener, which reads the
 * item back from the button's tag to open the matching app or its store page.
 */
package com.galvimex.andbraunschweig.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.holder.SocialFeedHolderHome;
import com.galvimex.andbraunschweig.fragment.matchcenter.MatchCenterDetailFragment;
import com.galvimex.andbraunschweig.phone.MatchCenterActivity;
import com.galvimex.andbraunschweig.phone.NewsDetailActivity;
import com.galvimex.andbraunschweig.phone.WebActivityWithUp;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.util.SocialUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.sportfive.model.news.NewsModel;
import com.galvimex.sportfive.model.stream.BaseSocialItemModel;
import com.galvimex.sportfive.model.stream.FacebookItemModel;
import com.galvimex.sportfive.model.stream.InstagramItemModel;
import com.galvimex.sportfive.model.stream.StreamItemModel;
import com.galvimex.sportfive.model.stream.TwitterItemModel;
import com.galvimex.sportfive.util.ImageViewExtansionsKt;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HomeStreamAdapter extends BaseAdapterWithLoader {

    /**
     * Package names used both to check whether the app is installed and to target its store
     * listing.
     */
    private static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    private static final String PACKAGE_NAME_FB = "com.facebook.katana";
    private static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    public static final int TYPE_SOCIAL = 0;
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_LIVE_TICKER = 2;
    /**
     * All received items, including ones the filter drops; its last entry supplies
     * getLastItemTime.
     */
    private List<StreamItemModel> data;
    /**
     * Rows actually shown; positions passed in by the RecyclerView index into this list.
     */
    private List<StreamItemModel> filteredData;
    /**
     * Social row date: two-digit day, full German month name, year and 24-hour time, followed by
     * the literal Uhr.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("dd. MMMM yyyy, HH:mm 'Uhr'", Locale.GERMAN);
    /**
     * News row date: German weekday name followed by day, month and year separated by dots.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("EEEE dd.MM.yyyy", Locale.GERMAN);
    /**
     * Match opened by the live-ticker row. It is only replaced when setData receives a non-null
     * match.
     */
    private Match match;

    public void setData(List<StreamItemModel> data, Match match) {
        List<StreamItemModel> items = new ArrayList<StreamItemModel>();
        if (match != null) {
            // A null entry stands for the live-ticker teaser. It survives filtering and
            // getItemViewType maps null to TYPE_LIVE_TICKER, so it becomes the first row.
            items.add(null);
            this.match = match;
        }
        items.addAll(data);
        this.data = items;
        this.filteredData = filterData(items);
        notifyDataSetChanged();
    }

    public void addData(List<StreamItemModel> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        if (this.filteredData == null) {
            filteredData = new ArrayList<>();
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        this.data.addAll(data);
        // The inherited loading flag is cleared only when a full page of 25 or more items arrived;
        // a shorter page leaves it set.
        if (data.size() >= getItemsPerPageCount()) {
            mIsLoading = false;
        }
        // Only the filtered part of the new page becomes rows. For example, 25 received items of
        // which 3 are neither social nor news give 22 rows, inserted after the old last row.
        List<StreamItemModel> filteredData = filterData(data);
        int start = this.filteredData.size();
        int inserted = filteredData.size();
        this.filteredData.addAll(filteredData);
        // A range insert keeps existing rows in place instead of a full refresh. The start must be
        // taken before addAll changes the size.
        notifyItemRangeInserted(start, inserted);
    }

    private List<StreamItemModel> filterData(List<StreamItemModel> data) {
        if (data != null) {
            List<StreamItemModel> filteredData = new ArrayList<>();
            for (StreamItemModel streamItemModel : data) {
                // Null is kept on purpose as the live-ticker placeholder; every other kind of
                // stream item is dropped.
                if (streamItemModel == null || streamItemModel.isSocial() || streamItemModel.isNews()) {
                    filteredData.add(streamItemModel);
                }
            }
            return filteredData;
        }
        return Collections.emptyList();
    }

    @Override
    public int getItemViewType(int position) {
        final StreamItemModel streamItemModel = filteredData.get(position);

        // Null is tested first because the later checks call methods on the item.
        if (streamItemModel == null) {
            return TYPE_LIVE_TICKER;
        }
        if (streamItemModel.isSocial()) {
            return TYPE_SOCIAL;
        }
        if (streamItemModel.isNews()) {
            return TYPE_NEWS;
        }
        // Reached only by an item that is neither social nor news, which filterData keeps out of
        // filteredData.
        throw new IllegalArgumentException("Unknown type for " + streamItemModel + " , " + streamItemModel.getSource() + ", position: " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SOCIAL:
                View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_social, parent, false);
                // Social holders receive mActionClick, which handles taps on the platform action
                // button.
                return new SocialFeedHolderHome(convertView, mActionClick);
            case TYPE_NEWS:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_home, parent, false);
                return new NewsViewHolder(convertView);
            case TYPE_LIVE_TICKER:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teaser, parent, false);
                return new LiveTickerHolder(convertView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final StreamItemModel streamItemModel = filteredData.get(position);

        switch (getItemViewType(position)) {
            case TYPE_SOCIAL:
                final SocialFeedHolderHome socialHolder = (SocialFeedHolderHome) holder;
                fillSocialItem(socialHolder, streamItemModel);
                break;
            case TYPE_NEWS:
                final NewsViewHolder newsHolder = (NewsViewHolder) holder;
                fillNews(newsHolder, streamItemModel);
                break;
            case TYPE_LIVE_TICKER:
                // The whole teaser row opens the match center at its live page. The listener is
                // set on each bind because holders are recycled.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // match is read at click time, so a tap uses whichever match the adapter
                        // holds then.
                        if (match != null) {
                            v.getContext().startActivity(MatchCenterActivity.getLaunchIntent(v.getContext(), match,
                                    MatchCenterDetailFragment.MatchDetailAdapter.POSITION_LIVE));
                        }
                    }
                });
                break;
        }
    }

    private void fillNews(NewsViewHolder newsHolder, StreamItemModel streamItemModel) {
        // The raw source object is serialized with a plain Gson and parsed again with the API's
        // Gson, turning it into a typed NewsModel.
        final NewsModel news = SportfiveApi.getMediaCenterApiManager().GSON.fromJson(new Gson().toJson(streamItemModel.getSource()), NewsModel.class);

        final Context context = newsHolder.itemView.getContext();
        newsHolder.newsText.setText(news.getNewsModelTeaser().getTitle());

        // The first teaser image is used. With no images, url stays null and Picasso shows only
        // the placeholder.
        String url = null;
        if (!news.getNewsModelTeaser().getNewsModelImages().isEmpty()) {
            url = news.getNewsModelTeaser().getNewsModelImages().get(0).getUrl();
        }

        Picasso.with(context)
                .load(url)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.news_placeholder)
                .into(newsHolder.newsImage);
        newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(NewsDetailActivity.getLaunchIntent(v.getContext(), news, false, null));
            }
        });
        // The date comes from the stream item and the category from the parsed news, joined as
        // date | category.
        final String date = mSimpleDateFormat.format(streamItemModel.getDate());
        newsHolder.newsDate.setText(String.format(Locale.ENGLISH, "%s | %s", date, news.getCategory()));
    }

    private void fillSocialItem(SocialFeedHolderHome socialHolder, final StreamItemModel streamItemModel) {
        final Context context = socialHolder.itemView.getContext();
        BaseSocialItemModel itemModel = null;
        // Each platform parses the same source into its own model type, which supplies the post
        // text and the avatar URL below.
        if (streamItemModel.isTwitter()) {
            itemModel = SportfiveApi.getMediaCenterApiManager().GSON.fromJson(new Gson().toJson(streamItemModel.getSource()), TwitterItemModel.class);
        } else if (streamItemModel.isFacebook()) {
            itemModel = SportfiveApi.getMediaCenterApiManager().GSON.fromJson(new Gson().toJson(streamItemModel.getSource()), FacebookItemModel.class);
        } else if (streamItemModel.isInstagram()) {
            itemModel = SportfiveApi.getMediaCenterApiManager().GSON.fromJson(new Gson().toJson(streamItemModel.getSource()), InstagramItemModel.class);
        }
        socialHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row opens the post's external URL in the in-app web screen; the
                // action button has its own listener.
                context.startActivity(WebActivityWithUp.getLaunchIntent(context, streamItemModel.getExtrernalUrl(), false));
            }
        });
        socialHolder.from.setText(streamItemModel.getAccount().getName());
        socialHolder.date.setText(mSdf.format(streamItemModel.getDate()));
        final String text = itemModel.getText() != null ? itemModel.getText() : "";
        // A missing text becomes an empty string before HTML parsing. SocialUtils then adds links
        // for the feed type.
        socialHolder.content.setText(Html.fromHtml(text));
        SocialUtils.addLinks(socialHolder.content, SocialUtils.getTypeFeed(streamItemModel));

        // Avatar edge length in pixels, passed as width and height to the Facebook and Instagram
        // models. Twitter's model is asked without a size.
        int size = context.getResources().getDimensionPixelSize(R.dimen.w_h_iv_avatar_social_hub);
        String url = null;
        String name;
        if (streamItemModel.isFacebook()) {
            socialHolder.streamSource.setImageResource(R.drawable.social_facebook_icon);
            url = itemModel.getProfileImageUrl(size, size);
            name = context.getString(R.string.facebook);
        } else if (streamItemModel.isTwitter()) {
            socialHolder.streamSource.setImageResource(R.drawable.social_twitter_icon);
            url = itemModel.getProfileImageUrl();
            name = context.getString(R.string.twitter);
        } else {
            name = context.getString(R.string.instagram);
            socialHolder.streamSource.setImageResource(R.drawable.social_instagram_icon);
            url = itemModel.getProfileImageUrl(size, size);
        }

        // Picasso rejects an empty path string, so an empty URL is turned into null, which leaves
        // the view without an image instead of failing.
        if (TextUtils.isEmpty(url)) {
            url = null;
        }

        // Twitter avatars come from the stream item's own profile URL through a separate loader.
        // The url computed above is used only for the other platforms.
        if (streamItemModel.isTwitter()) {
            ImageViewExtansionsKt.loadTwitterLogo(socialHolder.authorLogo, streamItemModel.getProfileImageUrl());
        } else {
            Picasso.with(context)
                    .load(url)
                    .centerInside()
                    .fit()
                    .into(socialHolder.authorLogo);
        }

        socialHolder.via.setText(context.getString(R.string.social_via_text, name));
        socialHolder.action.setText(context.getString(R.string.social_hub_button, name));
        // The tag lets the shared mActionClick find which item its button belongs to.
        socialHolder.action.setTag(streamItemModel);
        int photoSourceColor;
        int defaultTextColor;
        // Both branches set visibility, background and colors, since a recycled holder may still
        // carry the other state. Without an image, text sits on a transparent background in blue
        // and gray. With one, the row uses the app_black_25 background and white text.
        if (TextUtils.isEmpty(streamItemModel.getImageUrl())) {
            socialHolder.feedImage.setVisibility(View.GONE);
            socialHolder.streamBackground.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            photoSourceColor = ContextCompat.getColor(context, R.color.app_blue);
            defaultTextColor = ContextCompat.getColor(context, R.color.app_gray);
        } else {
            socialHolder.feedImage.setVisibility(View.VISIBLE);
            socialHolder.streamBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.app_black_25));
            Picasso.with(context)
                    .load(streamItemModel.getImageUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.news_placeholder)
                    .into(socialHolder.feedImage);

            photoSourceColor = ContextCompat.getColor(context, R.color.app_white);
            defaultTextColor = photoSourceColor;
        }
        socialHolder.via.setTextColor(defaultTextColor);
        socialHolder.from.setTextColor(photoSourceColor);
        socialHolder.date.setTextColor(defaultTextColor);
    }

    /**
     * Turns elapsed milliseconds into a count and a unit word, using the largest unit below its
     * limit. Seconds are used under a minute, minutes under an hour, hours under a day and days
     * under 30 days, then months of 30 days. For example, 5,400,000 ms is at least an hour but
     * under a day, so it gives 1 hour; 45 days gives 1 month.
     */
    private String getTimeAgoText(Context context, long delta) {
        long timeAgo;
        String prefixId;

        if (delta < 1 * DateUtils.MINUTE_IN_MILLIS) {
            timeAgo = (long) (delta / DateUtils.SECOND_IN_MILLIS);
            prefixId = context.getString(R.string.twitter_seconds);
        } else if (delta < 60 * DateUtils.MINUTE_IN_MILLIS) {
            timeAgo = (long) (delta / DateUtils.MINUTE_IN_MILLIS);
            prefixId = context.getResources().getQuantityString(R.plurals.twitter_minute_plural, (int) timeAgo);
        } else if (delta < 24 * DateUtils.HOUR_IN_MILLIS) {
            timeAgo = (long) (delta / DateUtils.HOUR_IN_MILLIS);
            prefixId = context.getResources().getQuantityString(R.plurals.twitter_hour_plural, (int) timeAgo);
        } else if (delta < 30 * DateUtils.DAY_IN_MILLIS) {
            timeAgo = (long) (delta / DateUtils.DAY_IN_MILLIS);
            prefixId = context.getResources().getQuantityString(R.plurals.twitter_day_plural, (int) timeAgo);
        } else {
            timeAgo = (long) (delta / (24 * 30 * DateUtils.HOUR_IN_MILLIS));
            prefixId = context.getResources().getQuantityString(R.plurals.twitter_month_plural, (int) timeAgo);
        }

        return context.getString(R.string.social_time_ago_text, timeAgo, prefixId);
    }

    @Override
    public int getItemCount() {
        return filteredData != null ? filteredData.size() : 0;
    }

    /**
     * Shared by all social action buttons. It reads the bound item from the tag, so views without
     * a tag are ignored.
     */
    private View.OnClickListener mActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final StreamItemModel streamItemModel = (StreamItemModel) v.getTag();

            if (streamItemModel == null) {
                return;
            }

            final Context context = v.getContext();
            // Only the action button reacts; a click from any other view id does nothing.
            if (v.getId() == R.id.tv_action) {

                if (streamItemModel.isFacebook()) {
                    if (hasAppByPackageName(context, PACKAGE_NAME_FB)) {
                        // Facebook is opened through a post URI built from the external id rather
                        // than the web URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("fb://post/%s", streamItemModel.getExternalId())));
                        context.startActivity(intent);
                    } else {
                        directlyOnMarket(context, PACKAGE_NAME_FB);
                    }
                } else if (streamItemModel.isTwitter()) {
                    if (hasAppByPackageName(context, PACKAGE_NAME_TWITTER)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(streamItemModel.getExtrernalUrl()));
                        // Restricting the intent to the app's package makes the post open there
                        // rather than in other apps that handle the URL.
                        intent.setPackage(PACKAGE_NAME_TWITTER);
                        context.startActivity(intent);
                    } else {
                        directlyOnMarket(context, PACKAGE_NAME_TWITTER);
                    }
                } else if (streamItemModel.isInstagram()) {
                    if (hasAppByPackageName(context, PACKAGE_NAME_INSTAGRAM)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(streamItemModel.getExtrernalUrl()));
                        intent.setPackage(PACKAGE_NAME_INSTAGRAM);
                        context.startActivity(intent);
                    } else {
                        directlyOnMarket(context, PACKAGE_NAME_INSTAGRAM);
                    }
                }
            }
        }
    };

    /**
     * Detects an installed app by asking for its application info. That call throws
     * NameNotFoundException when the package is unknown, which returns false.
     */
    private boolean hasAppByPackageName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void directlyOnMarket(Context context, String packageName) {
        try {
            // Tries the store app scheme first. If no activity handles it, the store web page for
            // the same package is opened.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public String getLastItemTime() {
        // Reads the unfiltered list, so the time can come from an item that is not shown. It is
        // null when there is no data, or when the last entry is the live-ticker placeholder, as
        // after setData with a match and no items.
        if (data != null && !data.isEmpty() && data.get(data.size() - 1) != null) {
            return data.get(data.size() - 1).getPublishedAt();
        }
        return null;
    }

    @Override
    public int getItemsPerPageCount() {
        // Page size; addData compares each received page against it to decide whether to clear the
        // loading flag.
        return 25;
    }

    private static class NewsViewHolder extends RecyclerView.ViewHolder {
        public final ImageView newsImage;
        public final TextView newsText;
        public final TextView newsDate;

        public NewsViewHolder(View itemView) {
            super(itemView);
            newsImage = itemView.findViewById(R.id.news_image);
            newsText = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
        }
    }

    /**
     * The live-ticker teaser needs no child views; only its root gets a click listener.
     */
    private static class LiveTickerHolder extends RecyclerView.ViewHolder {

        public LiveTickerHolder(View itemView) {
            super(itemView);
        }
    }
}
