/*
 * Drives a RecyclerView feed for one match that mixes match events and social posts in a single
 * list of objects. getItemViewType sorts each entry: a social post by its class, and a match event
 * by its goal, time-table, substitution and exact-comment checks, with anything else treated as a
 * comment. onCreateViewHolder inflates the layout and holder for that type, and onBindViewHolder
 * fills it in. setData replaces the list, addData appends a page, and a page of 25 or more entries
 * clears the inherited loading flag. The share listener is attached when holders are inflated, so
 * it must be set before the list creates them.
 */
package com.galvimex.andbraunschweig.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.holder.SocialFeedHolder;
import com.galvimex.andbraunschweig.phone.WebActivityWithUp;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.bo.ItemDateable;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchDayItem;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.bo.social.BaseSocialItem;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.SocialUtils;
import com.galvimex.andsportfive.view.TintImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MatchEventsAdapter extends BaseAdapterWithLoader {
    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; despite the prefix they identify layouts, not list positions.
     */
    public static final int POSITION_GOAL = 0;
    public static final int POSITION_COMMENT = 1;
    public static final int POSITION_TIME_TABLE = 2;
    public static final int POSITION_SUBSTITUTION = 3;
    public static final int POSITION_PICTURE = 4;
    public static final int POSITION_TWIT = 5;

    /**
     * Used three ways: to check whether the app is installed, to target the view intent, and to
     * build the store link.
     */
    private static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    /**
     * Any event whose event_comment equals this text exactly is given the picture layout by
     * isPicture; other comments fall through to the later checks.
     */
    private static final String COMMENT_67_MINUTES = "Es läuft die 67. Minute";

    /**
     * onBindViewHolder compares a goal's club id with this match's home team to pick the score
     * order and text size.
     */
    private Match mMatch;

    public MatchEventsAdapter(Match match) {
        super();
        this.mMatch = match;
    }


    /**
     * Entries are expected to be either MatchDayItem or MatchEvent, because binding casts every
     * entry that is not a social post to MatchEvent.
     */
    private List<Object> mEvents = new ArrayList<>();
    /**
     * Formats a social post's date as year, month and day separated by spaces, in the default
     * locale.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy MM dd");
    /**
     * Passed to every SocialFeedHolder; it reads the MatchDayItem that onBindViewHolder stored as
     * the action button's tag, and only Twitter posts react.
     */
    public View.OnClickListener mActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final MatchDayItem item = (MatchDayItem) v.getTag();
            if (item == null) {
                return;
            }

            final Context context = v.getContext();

            switch (v.getId()) {
                case R.id.tv_action:
                    if (!item.isTwitter()) {
                        break;
                    }
                    // Opens the post's external URL in the installed Twitter app; if the app is
                    // missing, the user is sent to its store listing instead.
                    if (hasAppByPackageName(context, PACKAGE_NAME_TWITTER)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.extrernalUrl));
                        intent.setPackage(PACKAGE_NAME_TWITTER);
                        context.startActivity(intent);
                    } else {
                        directlyOnMarket(context, PACKAGE_NAME_TWITTER);
                    }
                    break;
            }
        }
    };
    /**
     * Holder for the time-table layout and base class of the other event holders, so every event
     * layout is expected to contain these views, including iv_share.
     */
    public static class EventTimeTableHolder extends RecyclerView.ViewHolder {
        public final TextView minuteView;
        public final TextView eventType;
        public final TextView commentView;
        public final TintImageView ivShare;

        public EventTimeTableHolder(View view) {
            super(view);
            this.minuteView = view.findViewById(R.id.text_time_minutes);
            this.eventType = view.findViewById(R.id.text_match_event_type);
            this.commentView = view.findViewById(R.id.text_match_event_comment);
            this.ivShare = view.findViewById(R.id.iv_share);
        }
    }


    /**
     * Adds the separate minute label that comment, goal and substitution rows fill through
     * getEventFormattedMinute.
     */
    public static class EventHolder extends EventTimeTableHolder {
        public final TextView minuteEvent;

        public EventHolder(View view) {
            super(view);
            this.minuteEvent = view.findViewById(R.id.event_minutes);
        }
    }

    public static class EventGoalHolder extends EventHolder {
        public final TextView matchScore;

        public EventGoalHolder(View view) {
            super(view);
            this.matchScore = view.findViewById(R.id.text_match_score);
        }
    }

    /**
     * The player coming on is shown on the left and the player going off on the right, each with a
     * shirt icon and uniform number.
     */
    public static class SubstitutionHolder extends EventHolder {
        public final TextView leftPlayerNumber;
        public final TextView rightPlayerNumber;
        public final ImageView leftImageTshirt;
        public final ImageView rightImageTshirt;
        public final TextView descriptionSubs;

        public SubstitutionHolder(View view) {
            super(view);
            this.leftPlayerNumber = view.findViewById(R.id.text_left_player_number);
            this.rightPlayerNumber = view.findViewById(R.id.text_right_player_number);
            this.descriptionSubs = view.findViewById(R.id.text_subs_description);
            this.leftImageTshirt = view.findViewById(R.id.left_player_image);
            this.rightImageTshirt = view.findViewById(R.id.right_player_image);
        }
    }

    /**
     * Only holders created after this call get the listener, because onCreateViewHolder attaches
     * it at inflation.
     */
    public void setOnClickShareListener(View.OnClickListener clickShareListener) {
        mClickShare = clickShareListener;
    }

    /**
     * Replaces the contents: the list is emptied first, and the following addData call appends the
     * new items, updates the loading flag from the incoming size and refreshes the view.
     */
    public void setData(List<ItemDateable> list) {
        mEvents.clear();
        if (mEvents != null && mEvents.size() >= getItemsPerPageCount()) {
            mIsLoading = false;
        }
        addData(list);
    }

    /**
     * Appends one page, treating a null list as empty and still notifying. With the page size of
     * 25, adding 25 items clears mIsLoading, while adding 24 leaves it as it was.
     */
    public void addData(List<ItemDateable> list) {
        if (mEvents == null) {
            mEvents = new ArrayList<>();
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        mEvents.addAll(list);
        if (list.size() >= getItemsPerPageCount()) {
            mIsLoading = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Attached to the iv_share view of every non-social row; the clicked view carries that row's
     * MatchEvent as its tag.
     */
    private View.OnClickListener mClickShare;

    /**
     * Checks whether the app is installed by asking the PackageManager for its application info; a
     * NameNotFoundException means it is not.
     */
    private boolean hasAppByPackageName(Context context, String packageName) {
        boolean valid;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            valid = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            valid = false;
        }
        return valid;
    }

    /**
     * Tries the market: scheme first; if no activity can handle it, falls back to the web store
     * page for the same package.
     */
    private void directlyOnMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Every event layout gets the share listener on its iv_share. Unknown types fall into the
     * comment case through the leading default, and the social layout gets the action listener
     * instead of the share listener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            default:
            case POSITION_COMMENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_match_comment, parent, false);
                view.findViewById(R.id.iv_share).setOnClickListener(mClickShare);
                return new EventHolder(view);
            case POSITION_GOAL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_match_goals, parent, false);
                view.findViewById(R.id.iv_share).setOnClickListener(mClickShare);
                return new EventGoalHolder(view);
            case POSITION_SUBSTITUTION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_match_substition, parent, false);
                view.findViewById(R.id.iv_share).setOnClickListener(mClickShare);
                return new SubstitutionHolder(view);
            case POSITION_TIME_TABLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_match_time_table, parent, false);
                view.findViewById(R.id.iv_share).setOnClickListener(mClickShare);
                return new EventTimeTableHolder(view);
            case POSITION_PICTURE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_match_picture, parent, false);
                view.findViewById(R.id.iv_share).setOnClickListener(mClickShare);
                return new SubstitutionHolder(view);
            case POSITION_TWIT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_social_stream_feed, parent, false);
                return new SocialFeedHolder(view, mActionClick);
        }

    }

    /**
     * The checks run in order and the first match wins, so an event that is both a goal and
     * carries the picture comment is shown as a goal.
     */
    @Override
    public int getItemViewType(int position) {
        final Object object = mEvents.get(position);
        if (object instanceof MatchDayItem) {
            return POSITION_TWIT;
        }
        if (object instanceof MatchEvent) {
            final MatchEvent event = (MatchEvent) object;
            if (event.isGoal()) {
                return POSITION_GOAL;
            } else if (event.isTimeTableEvent() || event.isTimeTableCommentEvent()) {
                return POSITION_TIME_TABLE;
            } else if (event.isSubstitution() || event.isSubstitutionComment()) {
                return POSITION_SUBSTITUTION;
            } else if (isPicture(event)) {
                return POSITION_PICTURE;
            }
        }
        return POSITION_COMMENT;
    }

    // The event with this exact comment is shown with the picture layout
    private boolean isPicture(MatchEvent matchEvent) {
        return COMMENT_67_MINUTES.equals(matchEvent.event_comment);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final int viewType = getItemViewType(position);

        if (viewType == POSITION_TWIT) {
            final Context context = holder.itemView.getContext();
            final SocialFeedHolder socialFeedHolder = (SocialFeedHolder) holder;
            final MatchDayItem feed = (MatchDayItem) mEvents.get(position);
            final BaseSocialItem baseSocialItem = feed.item;
            socialFeedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the analytics label from the network and the post id. For example, a
                    // Twitter post with externalId 42 gives "/social/twitter: 42", and any post
                    // that is neither Facebook nor Twitter is counted as Instagram.
                    String source = feed.isFacebook() ? "/social/facebook" : feed.isTwitter() ? "/social/twitter" : "/social/instagram";
                    final String eventLabel = String.format(Locale.ENGLISH, "%s: %s", source, feed.externalId);
                    FirebaseAnalyticsUtils.INSTANCE.trackEvent("Content_Interaction", "View", eventLabel);
                    context.startActivity(WebActivityWithUp.getLaunchIntent(context, feed.extrernalUrl, false));
                }
            });
            socialFeedHolder.from.setText(feed.accountName);
            socialFeedHolder.shareFrom.setVisibility(View.INVISIBLE);
            socialFeedHolder.date.setText(mSdf.format(new Date(feed.date)));
            final String baseSocialItemText = baseSocialItem.getText();
            // Null text is replaced by an empty string before HTML parsing, and links are then
            // added according to the post's network.
            socialFeedHolder.content.setText(Html.fromHtml(baseSocialItemText != null ? baseSocialItemText : ""));
            SocialUtils.addLinks(socialFeedHolder.content, SocialUtils.getTypeFeed(feed));

            // Avatar size in pixels, requested for Facebook and Instagram profile images; Twitter
            // uses its unsized profile URL.
            int avaSize = context.getResources().getDimensionPixelSize(R.dimen.w_h_iv_avatar_social_hub);

            String buttonText;
            if (feed.isFacebook()) {
                socialFeedHolder.streamSource.setImageResource(R.drawable.social_facebook_icon);
                socialFeedHolder.authorLogo.setUrl(feed.getProfileImageUrl(avaSize, avaSize));
                buttonText = context.getString(R.string.facebook);
            } else if (feed.isTwitter()) {
                socialFeedHolder.streamSource.setImageResource(R.drawable.social_twitter_icon);
                socialFeedHolder.authorLogo.setUrl(feed.getProfileImageUrl());
                buttonText = context.getString(R.string.twitter);
            } else {
                buttonText = context.getString(R.string.instagram);
                socialFeedHolder.streamSource.setImageResource(R.drawable.social_instagram_icon);
                socialFeedHolder.authorLogo.setUrl(feed.getProfileImageUrl(avaSize, avaSize));
            }
            socialFeedHolder.action.setText(context.getString(R.string.social_hub_button, buttonText));
            // This tag is what mActionClick reads to find the post.
            socialFeedHolder.action.setTag(feed);

            // Both the image and its background are hidden when the URL is null or empty, and both
            // are shown again otherwise, because holders are recycled.
            if (TextUtils.isEmpty(feed.imageUrl)) {
                socialFeedHolder.feedImage.setVisibility(View.GONE);
                socialFeedHolder.streamBackground.setVisibility(View.GONE);
            } else {
                socialFeedHolder.feedImage.setVisibility(View.VISIBLE);
                socialFeedHolder.streamBackground.setVisibility(View.VISIBLE);
                Picasso.with(context).load(feed.imageUrl).into(socialFeedHolder.feedImage);
            }

            // Passes the post's age in milliseconds, the current time minus the post date, to
            // AppHelper for the relative-time text.
            socialFeedHolder.ago.setText(AppHelper.getTimeAgoText(socialFeedHolder.ago.getContext(), (new Date().getTime() - feed.date)));
        } else {
            final EventTimeTableHolder eventTableHolder = (EventTimeTableHolder) holder;
            final MatchEvent event = (MatchEvent) mEvents.get(position);
            // Tags the share icon with the event so the share listener knows which event was
            // tapped.
            eventTableHolder.ivShare.setTag(event);

            final Context context = eventTableHolder.itemView.getContext();
            // Visibility is reset first because a recycled holder may have been hidden earlier. A
            // non-negative elapsed value shows as, for example, "45'"; a negative one hides the
            // view on the first row and clears only the text on other rows.
            eventTableHolder.minuteView.setVisibility(View.VISIBLE);
            if (event.event_elapsed >= 0) {
                eventTableHolder.minuteView.setText(event.event_elapsed + "\'");
            } else {
                if (position == 0) {
                    eventTableHolder.minuteView.setVisibility(View.GONE);
                } else {
                    eventTableHolder.minuteView.setText(null);
                }
            }
            // The app's own club id is parsed from a string resource, so that resource must hold a
            // plain integer.
            int clubId = Integer.valueOf(context.getString(R.string.club_id));

            switch (viewType) {
                case POSITION_GOAL:
                    final EventGoalHolder goalHolder = (EventGoalHolder) eventTableHolder;
                    int sizeId = R.dimen.match_center_our_goal_text_size;
                    // A goal by the home team shows final_score first and uses the larger
                    // dimension. For any other team the order is swapped, so final_score 2 and
                    // opponent_final_score 1 show as "1 : 2".
                    if (event.fk_club_id == mMatch.homeTeam.clubId) {
                        goalHolder.matchScore.setText(event.final_score + " : " + event.opponent_final_score);
                    } else {
                        goalHolder.matchScore.setText(event.opponent_final_score + " : " + event.final_score);
                        sizeId = R.dimen.match_center_other_team_goal_text_size;
                    }
                    // getDimension returns pixels, so the size unit is set to pixels explicitly.
                    goalHolder.eventType.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(sizeId));
                    goalHolder.eventType.setText(String.format(Locale.GERMANY,
                            context.getString(R.string.match_event_team_goal), event.team_name));
                    goalHolder.commentView.setText(event.goal_player_full_name);
                    goalHolder.minuteEvent.setText(event.getEventFormattedMinute(context.getString(R.string.match_event_minute)));
                    break;
                case POSITION_SUBSTITUTION:
                    final SubstitutionHolder substitutionHolder = (SubstitutionHolder) eventTableHolder;
                    substitutionHolder.eventType.setText(AppHelper.getMatchEventTypeTextId(event));
                    substitutionHolder.descriptionSubs.setText(event.event_comment);
                    substitutionHolder.minuteEvent.setText(event.getEventFormattedMinute(context.getString(R.string.match_event_minute)));
                    // The shirt colour comes from comparing the event's club with the app's own
                    // club id, unlike goals, which compare with the home team.
                    substitutionHolder.leftImageTshirt.setImageResource(event.fk_club_id == clubId ? R.drawable.match_center_our_team_t_shirt : R.drawable.match_center_other_team_t_shirt);
                    substitutionHolder.rightImageTshirt.setImageResource(event.fk_club_id != clubId ? R.drawable.match_center_other_team_t_shirt : R.drawable.match_center_our_team_t_shirt);
                    // Appending "" turns the number into text so that setText does not treat it as
                    // a resource id.
                    substitutionHolder.leftPlayerNumber.setText(event.substitutionInPlayer.uniformNumber + "");
                    substitutionHolder.rightPlayerNumber.setText(event.substitutionOutPlayer.uniformNumber + "");
                    break;
                // Picture rows only get the minute and the share tag set above.
                case POSITION_PICTURE:
                    break;
                case POSITION_COMMENT:
                    final EventHolder eventHolder = (EventHolder) eventTableHolder;
                    eventHolder.eventType.setText(AppHelper.getMatchEventTypeTextId(event));
                    eventHolder.commentView.setCompoundDrawablesWithIntrinsicBounds(AppHelper.getMatchEventImageId(event), 0, 0, 0);
                    eventHolder.commentView.setText(event.event_comment);
                    eventHolder.minuteEvent.setText(event.getEventFormattedMinute(context.getString(R.string.match_event_minute)));
                    break;
                case POSITION_TIME_TABLE:
                    eventTableHolder.eventType.setText(AppHelper.getMatchEventTypeTextId(event));
                    eventTableHolder.commentView.setText(event.event_comment);
                    break;
            }
        }
    }

    /**
     * Counts only the social-post entries, or returns 0 if there is no list.
     */
    public int getStreamItemsCount() {
        if (mEvents != null) {
            List<MatchDayItem> feeds = new ArrayList<>();
            for (Object obj : mEvents) {
                if (obj instanceof MatchDayItem) {
                    feeds.add((MatchDayItem) obj);
                }
            }
            return feeds.size();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return mEvents != null ? mEvents.size() : 0;
    }

    @Override
    public int getItemsPerPageCount() {
        return 25;
    }
}
