/*
 * Shows a paged, pull-to-refresh list of social network posts for one feed type and stream name,
 * both given as fragment arguments. onViewCreated wires up the list, the refresh gesture and the
 * Facebook login button, then starts the first load. Both refresh and the adapter's pagination go
 * through loadData, which picks the API call in getSocialSingle and hands each page to
 * SocialFeedsAdapter: setData for page 1, addData for later pages. At most one request is live,
 * because the single disposable field is released before each new request and when the view goes
 * away. The adapter binds each post, opens it in a web screen on tap, and sends its action button
 * to the native Facebook or Twitter app or to that app's store page.
 */
package com.galvimex.andbraunschweig.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.galvimex.andbraunschweig.NetcoApplication;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.holder.SocialFeedHolder;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;
import com.galvimex.andbraunschweig.phone.WebActivityWithUp;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.bo.match.MatchDayItem;
import com.galvimex.andsportfive.bo.social.BaseSocialItem;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.SocialUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.util.ImageViewExtansionsKt;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SocialStreamFragment extends BaseBraunschweigFragment {

    public static final String PARAM_FEEDS_TYPE = "param_feeds_type";
    public static final String PARAM_STREAM_NAME = "param_stream_name";

    /**
     * Feed type codes stored under PARAM_FEEDS_TYPE. mFeedsType must be non-null because it drives
     * string switches, and switching on a null String throws NullPointerException.
     */
    public static final String NETWORK_FACEBOOK = "fb";
    public static final String NETWORK_TWITTER = "tw";
    public static final String NETWORK_INSTAGRAM = "inst";
    public static final String NETWORK_ALL = "all";

    /**
     * Network names that getSocialSingle sends to the feed API for the Facebook and Twitter feed
     * types; Instagram uses a fixed stream name instead.
     */
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";
    public static final String INSTAGRAM = "instagram";

    protected LoginButton mFacebookLoginButton;

    /**
     * Subscription of the one request in flight; each loadData call replaces it and onDestroyView
     * releases it.
     */
    private Disposable disposable;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String mFeedsType;
    private String mStreamName;
    private SocialFeedsAdapter mAdapter;
    private ViewSwitcher mViewSwitcher;

    /**
     * Pass one of the NETWORK_* codes as feedsType. streamName may be null, and for NETWORK_ALL a
     * null name is what turns on the banner in onActivityCreated.
     */
    public static SocialStreamFragment newInstance(String feedsType, String streamName) {
        final SocialStreamFragment fragment = new SocialStreamFragment();
        final Bundle args = new Bundle();
        args.putString(PARAM_FEEDS_TYPE, feedsType);
        args.putString(PARAM_STREAM_NAME, streamName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, which holds when the fragment is built through
        // newInstance.
        final Bundle args = getArguments();
        mFeedsType = args.getString(PARAM_FEEDS_TYPE);
        mStreamName = args.getString(PARAM_STREAM_NAME);
        // The adapter is created once per fragment instance, so it and its loaded posts outlive a
        // destroyed and recreated view.
        mAdapter = new SocialFeedsAdapter(TextUtils.equals(mStreamName, "braunschweig_players"));
    }

    /**
     * The hosting activities forward their results here; the facebook login's result goes to the
     * callback registered on the login button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((NetcoApplication) getApplicationContext()).getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the feed type to an ad page string. The players stream gets its own entry under
     * NETWORK_ALL, and any code outside the four cases returns -1.
     */
    @Override
    protected int getAdPageResourceId() {
        switch (mFeedsType) {
            case NETWORK_FACEBOOK:
                return R.string.ad_social_fb;
            case NETWORK_TWITTER:
                return R.string.ad_social_twitter;
            case NETWORK_INSTAGRAM:
                return R.string.ad_social_inst;
            case NETWORK_ALL:
                if (TextUtils.equals(mStreamName, "braunschweig_players")) {
                    return R.string.ad_social_booth;
                }
                return R.string.ad_social_all;
        }
        return -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner appears only for the combined feed with no stream name, as built by
        // newInstance(NETWORK_ALL, null); a named stream or a single network gets none.
        if (TextUtils.equals(mFeedsType, NETWORK_ALL) && mStreamName == null) {
            showBanner();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_social_stream;
    }

    @Override
    public void onDestroyView() {
        // Releasing here keeps a late response from calling setRefreshing or setDisplayedChild on
        // views of the destroyed layout.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pagination listener is set again on each new view, since the same adapter instance
        // is reused.
        mAdapter.setPaginationListener(mOnPaginationListener);
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mFacebookLoginButton = view.findViewById(R.id.fb_login_button);
        mViewSwitcher = view.findViewById(R.id.view_switcher);
        // Asks for publish permission. A successful login reloads the feed from page 1 through the
        // refresh listener; cancel and error leave the list as it is.
        mFacebookLoginButton.setPublishPermissions(Arrays.asList("publish_actions"));
        mFacebookLoginButton.registerCallback(
                ((NetcoApplication) getApplicationContext()).getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        mOnRefreshListener.onRefresh();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                    }
                });
        AppHelper.initSwipeRefreshLayout(mSwipeRefreshLayout, mOnRefreshListener);
        // The first page is loaded at once, without waiting for a swipe.
        mOnRefreshListener.onRefresh();

        // NETWORK_ALL and codes outside the NETWORK_* set reach the default branch, where
        // "braunschweig_players" maps to "/social/kabine".
        String screenName = "";
        switch (mFeedsType) {
            case NETWORK_FACEBOOK:
                screenName = "/social/facebook";
                break;
            case NETWORK_TWITTER:
                screenName = "/social/twitter";
                break;
            case NETWORK_INSTAGRAM:
                screenName = "/social/instagram";
                break;
            default:
                if (TextUtils.equals(mStreamName, "braunschweig_players")) {
                    screenName = "/social/kabine";
                    break;
                }
                screenName = "/social/alles";
                break;
        }
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), screenName);
    }

    /**
     * Refresh always restarts at page 1 with 10 items, the same size the adapter reports from
     * getItemsPerPageCount, so pagination's page numbers line up with it.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(1, 10);
        }
    };

    private BaseAdapterWithLoader.OnPaginationListener mOnPaginationListener = new BaseAdapterWithLoader.OnPaginationListener() {
        @Override
        public void onPagination() {
            // The next page number comes from how much is already loaded. For example, 20 items at
            // 10 per page gives 20 / 10 + 1 = 3; integer division rounds a partial count down, so
            // 25 items also asks for page 3.
            int itemsPerPage = mAdapter.getItemsPerPageCount();
            int page = mAdapter.getItemCount() / itemsPerPage + 1;
            loadData(page, itemsPerPage);
        }
    };

    /**
     * Chooses the API call by feed type. Instagram ignores mStreamName and always reads the fixed
     * stream; NETWORK_ALL asks for the stream across all networks; Facebook or Twitter add their
     * network name. An unknown code falls through with network still null into the four-argument
     * call.
     */
    private Single<List<MatchDayItem>> getSocialSingle(int page, int pageSize) {
        String network = null;
        switch (mFeedsType) {
            case NETWORK_FACEBOOK:
                network = FACEBOOK;
                break;
            case NETWORK_TWITTER:
                network = TWITTER;
                break;
            case NETWORK_INSTAGRAM:
                return SportfiveApi.getMediaCenterApiManager().getSocialStreamFeeds("eb_instagram", page, pageSize);
        }
        if (mFeedsType.equals(NETWORK_ALL)) {
            return SportfiveApi.getMediaCenterApiManager().getSocialStreamFeeds(mStreamName, page, pageSize);
        }
        return SportfiveApi.getMediaCenterApiManager().getSocialStreamFeeds(mStreamName, page, pageSize, network);
    }

    private void loadData(final int page, int pageSize) {
        // The check avoids restarting the spinner when the swipe gesture has already set it.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // Dropping the previous subscription first means a slower earlier response, such as an old
        // page 2, cannot land after a newer refresh.
        SportfiveRxApplication.releaseDisposable(disposable);
        // Results are observed on the main thread because the callbacks touch views and the
        // adapter.
        disposable = getSocialSingle(page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<MatchDayItem>>() {
                    @Override
                    public void onSuccess(List<MatchDayItem> matchDayItems) {
                        // Child 1 of the switcher is the empty state and child 0 is the list. The
                        // empty state follows a null or empty first page; a later one keeps the list.
                        if ((matchDayItems == null || matchDayItems.size() == 0) && page == 1) {
                            mViewSwitcher.setDisplayedChild(1);
                        } else {
                            mViewSwitcher.setDisplayedChild(0);
                        }
                        // A null result skips the adapter entirely, so its previous items stay; on
                        // page 1 they sit hidden behind the empty state.
                        if (matchDayItems != null) {
                            if (page == 1) {
                                mAdapter.setData(matchDayItems);
                            } else {
                                mAdapter.addData(matchDayItems);
                            }
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the adapter keeps its current items. A failed first page shows
                        // child 1; a failed later page keeps the list and is asked for again.
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (page == 1) {
                            mViewSwitcher.setDisplayedChild(1);
                        } else {
                            mAdapter.onPageFailed();
                        }
                    }
                });
    }

    /**
     * Binds MatchDayItem posts to SocialFeedHolder rows on top of BaseAdapterWithLoader's paging.
     * mFeeds stays null until the first setData or addData.
     */
    private static class SocialFeedsAdapter extends BaseAdapterWithLoader {

        private boolean isPlayers = true;
        SocialFeedsAdapter(boolean isPlayers) {
        }

        /**
         * Keeps the given list itself rather than a copy, so a later addData appends into that
         * same list.
         */
        public void setData(List<MatchDayItem> data) {
            mFeeds = data;
            // Only a full page lets the list ask for the next one.
            if (data != null && data.size() >= getItemsPerPageCount()) {
                mIsLoading = false;
            }
            notifyDataSetChanged();
        }

        /**
         * A null page is treated as empty. The loading flag is cleared only by a full page, and the
         * list is still refreshed.
         */
        public void addData(List<MatchDayItem> data) {
            // Creating the list here lets a later page arrive before any first page without
            // failing.
            if (mFeeds == null) {
                mFeeds = new ArrayList<>();
            }
            if (data == null) {
                data = new ArrayList<>();
            }
            mFeeds.addAll(data);
            if (data.size() >= getItemsPerPageCount()) {
                mIsLoading = false;
            }
            notifyDataSetChanged();
        }

        /**
         * Expects a position below getItemCount(); mFeeds is non-null whenever that count is above
         * zero.
         */
        public MatchDayItem getItem(int position) {
            return mFeeds.get(position);
        }

        private List<MatchDayItem> mFeeds;
        /**
         * Built with the default pattern and symbols of the default locale.
         */
        private SimpleDateFormat mSdf = new SimpleDateFormat();

        /**
         * Handles the row's action button, whose tag onBindViewHolder sets to the bound post.
         * Clicks from other views, or with no tag, do nothing, and posts that are neither Facebook
         * nor Twitter get no action.
         */
        public View.OnClickListener mActionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MatchDayItem feed = (MatchDayItem) v.getTag();
                if (feed == null) {
                    return;
                }
                final Context context = v.getContext();
                if (v.getId() == R.id.tv_action) {
                    if (feed.isFacebook()) {

                        boolean isFacebookAppInstalled = hasAppByPackageName(context, PACKAGE_NAME_FB);
                        if (isFacebookAppInstalled) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.format("fb://post/%s", feed.externalId)));
                            context.startActivity(intent);
                        } else {
                            directlyOnMarket(context, PACKAGE_NAME_FB);
                        }

                    } else if (feed.isTwitter()) {

                        boolean isTwitterAppInstalled = hasAppByPackageName(context, PACKAGE_NAME_TWITTER);
                        if (isTwitterAppInstalled) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(feed.extrernalUrl));
                            // Limiting the intent to the Twitter package opens the post's external
                            // URL in that app rather than in a browser.
                            intent.setPackage(PACKAGE_NAME_TWITTER);
                            context.startActivity(intent);
                        } else {
                            directlyOnMarket(context, PACKAGE_NAME_TWITTER);
                        }

                    }
                }

            }
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View v = inflater.inflate(R.layout.list_item_social_stream_feed, parent, false);
            return new SocialFeedHolder(v, mActionClick);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            final Context context = holder.itemView.getContext();
            final SocialFeedHolder socialFeedHolder = (SocialFeedHolder) holder;
            final MatchDayItem feed = getItem(position);
            // Each post's item must be a BaseSocialItem; the cast throws otherwise.
            final BaseSocialItem item = (BaseSocialItem) feed.item;
            String network = "";
            // Tapping the row logs a Content_Interaction event, then opens the external URL in
            // WebActivityWithUp. The label joins the network path and the external id, for example
            // "/social/twitter: 123". Any post that is neither Facebook nor Twitter is counted as
            // Instagram.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String screenName = "";
                    if (feed.isFacebook()) {
                        screenName = "/social/facebook";
                    } else if (feed.isTwitter()) {
                        screenName = "/social/twitter";
                    } else {
                        screenName = "/social/instagram";
                    }
                    String label = String.format(Locale.ENGLISH, "%s: %s", screenName, feed.externalId);
                    FirebaseAnalyticsUtils.INSTANCE.trackEvent("Content_Interaction", "View", label);

                    context.startActivity(WebActivityWithUp.getLaunchIntent(context, feed.extrernalUrl, false));
                }
            });
            socialFeedHolder.from.setText(feed.accountName);
            socialFeedHolder.shareFrom.setVisibility(View.INVISIBLE);
            // feed.date is read as epoch milliseconds, both here and in the age computed below.
            socialFeedHolder.date.setText(mSdf.format(new Date(feed.date)));
            // A null text becomes an empty string so Html.fromHtml always gets a value; links for
            // the post's type are then added to the rendered text.
            socialFeedHolder.content.setText(Html.fromHtml(item.getText() != null ? item.getText() : ""));

            SocialUtils.addLinks(socialFeedHolder.content, SocialUtils.getTypeFeed(feed));
            // The network label chosen here fills the action button text through
            // social_hub_button.
            if (feed.isFacebook()) {
                socialFeedHolder.streamSource.setImageResource(R.drawable.social_facebook_icon);
                network = context.getString(R.string.facebook);
            } else if (feed.isTwitter()) {
                socialFeedHolder.streamSource.setImageResource(R.drawable.social_twitter_icon);

                network = context.getString(R.string.twitter);
            } else {
                network = context.getString(R.string.instagram);
                socialFeedHolder.streamSource.setImageResource(R.drawable.social_instagram_icon);
            }
            ImageViewExtansionsKt.loadTwitterLogo(socialFeedHolder.authorLogo, feed.getProfileImageUrl());
            socialFeedHolder.action.setText(context.getString(R.string.social_hub_button, network));
            // The tag is how mActionClick finds the post for this row.
            socialFeedHolder.action.setTag(feed);

            // TextUtils.isEmpty covers both null and empty URLs. Visibility is set on every bind
            // because a recycled row may still show a previous post's image.
            if (TextUtils.isEmpty(feed.imageUrl)) {
                socialFeedHolder.feedImage.setVisibility(View.GONE);
                socialFeedHolder.streamBackground.setVisibility(View.GONE);
            } else {
                socialFeedHolder.feedImage.setVisibility(View.VISIBLE);
                socialFeedHolder.streamBackground.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(feed.imageUrl)
                        .into(socialFeedHolder.feedImage);
            }
            // The age is now minus the post date in milliseconds, passed to getTimeAgoText.
            socialFeedHolder.ago.setText(getTimeAgoText(socialFeedHolder.ago.getContext(), new Date().getTime() - feed.date));
        }

        /**
         * getApplicationInfo throws NameNotFoundException when the package is not installed, and
         * that is turned into false.
         */
        private boolean hasAppByPackageName(Context context, String packageName) {
            try {
                final PackageManager packageManager = context.getPackageManager();
                packageManager.getApplicationInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Tries the store app's market: scheme first, and falls back to the https store page when
         * no activity handles that scheme.
         */
        private void directlyOnMarket(Context context, String packageName) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }

        @Override
        public int getItemCount() {
            return (mFeeds != null ? mFeeds.size() : 0);
        }

        /**
         * Picks the smallest unit whose next step the age stays under, then divides by it and
         * rounds down. For example, 5,400,000 ms (90 minutes) is under a day but not under an
         * hour, so it gives 1 with the hour plural. Ages of 30 days or more count in
         * MONTH_IN_MILLIS units. A negative age, from a date after now, lands in the seconds
         * branch.
         */
        private String getTimeAgoText(Context context, long time) {
            int timeTag;
            String timeUnit = null;
            if (time < DateUtils.MINUTE_IN_MILLIS) {
                timeTag = (int) (time / DateUtils.SECOND_IN_MILLIS);
                // Seconds use one plain string, while the other units pick a plural form by the
                // count.
                timeUnit = context.getString(R.string.twitter_seconds);
            } else if (time < DateUtils.HOUR_IN_MILLIS) {
                timeTag = (int) (time / DateUtils.MINUTE_IN_MILLIS);
                timeUnit = context.getResources().getQuantityString(R.plurals.twitter_minute_plural, timeTag);
            } else if (time < DateUtils.DAY_IN_MILLIS) {
                timeTag = (int) (time / DateUtils.HOUR_IN_MILLIS);
                timeUnit = context.getResources().getQuantityString(R.plurals.twitter_hour_plural, timeTag);
            } else if (time < MONTH_IN_MILLIS) {
                timeTag = (int) (time / DateUtils.DAY_IN_MILLIS);
                timeUnit = context.getResources().getQuantityString(R.plurals.twitter_day_plural, timeTag);
            } else {
                timeTag = (int) (time / MONTH_IN_MILLIS);
                timeUnit = context.getResources().getQuantityString(R.plurals.twitter_month_plural, timeTag);
            }
            return context.getString(R.string.social_time_ago_text, String.valueOf(timeTag), timeUnit);
        }

        @Override
        public int getItemsPerPageCount() {
            // Matches the page size of 10 that refresh requests, so the pagination arithmetic
            // counts whole pages.
            return 10;
        }

        @Override
        public int getLimitCount() {
            return 300;
        }

        // 30 days
        private static final long MONTH_IN_MILLIS = 2592000000L;

        private static final String PACKAGE_NAME_FB = "com.facebook.katana";
        private static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
        private static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    }

}
