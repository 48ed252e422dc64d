/*
 * Static helpers shared by the app's screens. They build German date formats and match-day labels,
 * and map match events to string and drawable resources. They also load team logos with Picasso,
 * format relative "time ago" text, assemble HTML from web page components, and open links or
 * videos. Video playback first walks a Context's wrapper chain to find the hosting Activity, then
 * checks the YouTube service before it launches the standalone player. Links open in a Custom Tab
 * when a browser package is found, otherwise in the in-app WebActivity. Menu item ids map to
 * either a web page handle or an external URL, with null for any other id.
 */
package com.galvimex.andbraunschweig.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.Uri;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookActivity;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.phone.AlertsActivity;
import com.galvimex.andbraunschweig.phone.HomeActivity;
import com.galvimex.andbraunschweig.phone.MatchCenterActivity;
import com.galvimex.andbraunschweig.phone.NewsDetailActivity;
import com.galvimex.andbraunschweig.phone.NewsListActivity;
import com.galvimex.andbraunschweig.phone.PicturesActivity;
import com.galvimex.andbraunschweig.phone.SocialActivity;
import com.galvimex.andbraunschweig.phone.SocialStreamActivity;
import com.galvimex.andbraunschweig.phone.SplashActivity;
import com.galvimex.andbraunschweig.phone.SquadActivity;
import com.galvimex.andbraunschweig.phone.WebActivity;
import com.galvimex.andbraunschweig.phone.WebPagesActivity;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.bo.match.TeamMatch;
import com.galvimex.andsportfive.bo.news.NewsImage;
import com.galvimex.andsportfive.util.CustomTabsHelper;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.sportfive.model.video.VideoModel;
import com.galvimex.sportfive.model.web.WebComponent;
import com.galvimex.sportfive.model.web.WebPage;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppHelper {

    /**
     * Value in milliseconds, which is 30 seconds.
     */
    public static final long          REFRESH_TIME            = 30000;

    /**
     * External pages that getActivityUrl returns for the matching menu items.
     */
    private static final String       URL_SHOP                = "https://shop.eventimsports.com/example-club/";
    private static final String       URL_TICKETS             = "https://www.eventimsports.de/shop/95/home";
    private static final String       URL_PLAYER_OF_DAY       = "https://www.app-helper.com/motm/?appid=YOUR_MOTM_APP_ID";
    private static final String       URL_TIPS                = "https://www.app-helper.com/betting_game/?appid=YOUR_BETTING_GAME_APP_ID";
    private static final String URL_1967                = "http://www.club.example/1967/";
    private static final String URL_CONTACT             = "http://www.club.example/kontakt";

    /**
     * Page handles that getActivityHandle returns for the matching menu items.
     */
    private static final String       PAGE_HANDLE_CREDITS     = "impressum";
    private static final String       PAGE_HANDLE_67          = "67";
    private static final String       PAGE_HANDLE_CONFIDENTIAL= "datenschutz";

    @Deprecated
    public static void initSwipeRefreshLayout(Resources res, SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setColorSchemeResources(R.color.app_yellow_dark, R.color.app_blue_dark);
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Null-safe variant: it does nothing when the layout is null. Otherwise it applies the app's
     * two progress colours and the refresh listener.
     */
    public static void initSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener listener) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.app_yellow_dark, R.color.app_blue_dark);
            swipeRefreshLayout.setOnRefreshListener(listener);
        }
    }

    /**
     * Builds the header label for a match. Cup and league matches use their format strings with
     * the round id as the argument. Relegation matches join that word with the round name. Any
     * other match falls back to the tournament name. The checks run in this order, so a match that
     * tests true for more than one category gets the first matching label.
     */
    public static String getMatchDayName(Context context, Match item) {
        // String concatenation turns the round id into text for the format argument, e.g. 12
        // becomes "12".
        final String matchDay = item.match_round_id + "";
        if (item.isPokal(context)) {
            return context.getString(R.string.match_day_name_pokal, matchDay);
        } else if (item.isBundesLiga(context)) {
            return context.getString(R.string.match_day_name_bundesliga, matchDay);
        } else if (item.isRelegation(context)) {
            return String.format(Locale.GERMAN, "%s, %s", "Relegation", item.roundName);
        } else {
            return item.tournament_name;
        }
    }

    /**
     * Each call returns a new SimpleDateFormat because instances are not thread-safe, so callers
     * never share one. The pattern is two-digit day, month and year, then 24-hour time.
     */
    public static SimpleDateFormat getGenericTimeFormat() {
        return new SimpleDateFormat("dd.MM.yy HH:mm", Locale.GERMAN);
    }

    /**
     * Full German weekday name, then two-digit day, month and year.
     */
    public static SimpleDateFormat getDayFormat() {
        return new SimpleDateFormat("EEEE, dd.MM.yy", Locale.GERMAN);
    }

    public static SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.GERMAN);
    }

    /**
     * Maps an event to a label resource. Card events and card comments share the foul label.
     * Timetable events split on whether they start a period, so any timetable event that is not a
     * period start gets the end label. Events that match no category get the generic comment
     * label.
     */
    public static int getMatchEventTypeTextId(MatchEvent item) {
        if (item.isCard() || item.isCardComment()) {
            return R.string.match_event_foul;
        } else if (item.isGoal() || item.isGoalComment()) {
            return R.string.match_event_goal;
        } else if (item.isTimeTableEvent() || item.isTimeTableCommentEvent()) {
            if (item.isPeriodStart())
                return R.string.match_event_time_table_start;
            return R.string.match_event_time_table_end;
        } else {
            return R.string.match_event_comment;
        }
    }

    /**
     * Returns a drawable only for card events, chosen by card colour. 0 means no image, and
     * callers must treat it as no resource. This includes non-card events and card events that
     * match none of the three colour checks.
     */
    public static int getMatchEventImageId(MatchEvent item) {
        if (item.isCard()) {
            if (item.isRedCard()) {
                return R.drawable.match_center_foul_red_card;
            } else if (item.isYellowCard()) {
                return R.drawable.match_center_foul_yellow_card;
            } else if (item.isYellowRedCard()) {
                return R.drawable.match_center_foul_yellow_card;
            }
        }
        return 0;
    }

    /**
     * Switches a loader view to its empty state: the text shows the no-results string and GONE
     * removes the spinner from the layout. Each lookup is null-checked, so a view that lacks
     * either child is only partly updated, or not at all, instead of throwing.
     */
    public static void setNoResults(View view) {
        if (view != null) {
            TextView loaderText = view.findViewById(R.id.loader_text);
            if (loaderText != null) {
                loaderText.setText(R.string.progress_no_results);
            }
            View loaderProgress = view.findViewById(R.id.loader_progress);
            if (loaderProgress != null) {
                loaderProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the team's medium logo and shows the club placeholder until it arrives. fit() scales
     * to the view's measured size, and centerInside keeps the whole logo visible. Nothing happens
     * if either argument is null.
     */
    public static void loadLogo(ImageView view, TeamMatch item) {
        if (item != null && view != null) {
            Picasso.with(view.getContext())
                    .load(item.logoMedium)
                    .placeholder(R.drawable.placeholder_club)
                    .fit()
                    .centerInside()
                    .into(view);
        }
    }

    /**
     * Same request as the TeamMatch overload but for a raw URL. A null URL leaves the view
     * untouched, so any previous image stays.
     */
    public static void loadLogo(ImageView view, String url) {
        if (url != null && view != null) {
            Picasso.with(view.getContext())
                    .load(url)
                    .placeholder(R.drawable.placeholder_club)
                    .fit()
                    .centerInside()
                    .into(view);
        }
    }

    /**
     * Unwraps a Context until it finds an Activity, because a view may hold a ContextWrapper
     * around its Activity. Returns null when the chain reaches a context that is not a wrapper, as
     * it does when given the application context.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Logs a screen view and a content interaction event, then opens the video in the standalone
     * YouTube player. Nothing happens when no Activity is found or the model is null. If the
     * service is unavailable but the user can resolve the error, the library's dialog is shown;
     * any other failure shows a toast.
     */
    public static void onVideoClick(Context context, VideoModel videoModel) {
        Activity activity = AppHelper.getActivity(context);

        if (activity == null) return;

        if (videoModel != null) {
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(activity, String.format("/home/videos/%s", videoModel.getTitle()));
            // track content interaction
            FirebaseAnalyticsUtils.INSTANCE.trackEvent("Content_Interaction", "View", videoModel.getDirectLink());
            // Checked on each click because the YouTube service may be missing, disabled or
            // outdated on the device.
            YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity);
            if (result.equals(YouTubeInitializationResult.SUCCESS)) {
                // A link from which no id can be extracted gives a null or empty id, so the user
                // sees a toast instead of a player.
                final String video = AppHelper.getYoutubeId(videoModel.getDirectLink());
                if (TextUtils.isEmpty(video)) {
                    Toast.makeText(activity, "Can't play", Toast.LENGTH_LONG).show();
                    return;
                }

                // Arguments are the API key from resources, the video id, a start position of 0
                // ms, autoplay on, and lightbox mode off so the player opens full screen.
                activity.startActivity(
                        YouTubeStandalonePlayer.createVideoIntent(
                                activity,
                                activity.getString(R.string.google_api_key),
                                video,
                                0,
                                true,
                                false));
            }
            else if (result.isUserRecoverableError()) {
                // 123 is the request code passed with the resolution dialog.
                result.getErrorDialog(activity, 123).show();
            }
            else {
                Toast.makeText(activity, "Can't play", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void openCustomTab(Activity context, String url) {
        openCustomTab(context, url, true);
    }

    /**
     * Asks CustomTabsHelper for a browser package. If it returns null, the URL opens in
     * WebActivity instead. Setting the package on the intent sends the tab straight to that
     * browser instead of a chooser.
     */
    public static void openCustomTab(Activity context, String url, boolean preloaded) {
        String packageName = CustomTabsHelper.getPackageNameToUse(context);
        if (packageName == null) {
            context.startActivity(WebActivity.getLaunchIntent(context, url, 0));
        } else {
            CustomTabsIntent intent = getWebIntent(context);
            intent.intent.setPackage(packageName);
            intent.launchUrl(context, Uri.parse(url));
        }
    }

    /**
     * Builds the tab with the app's toolbar colour so the browser toolbar matches the app.
     */
    private static CustomTabsIntent getWebIntent(Activity activity) {
        return new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(activity, R.color.toolbar_mid))
                .build();
    }

    /**
     * Extracts a video id from a link. It first reads the v query parameter and falls back to the
     * last path segment. So a watch link with ?v=abc123 and a short link ending in /abc123 both
     * give abc123. Any exception during parsing is caught and null is returned, for example on a
     * null link.
     */
    private static String getYoutubeId(String url) {
        String id = null;
        try {
            Uri uri = Uri.parse(url);
            id = uri.getQueryParameter("v");
            if (TextUtils.isEmpty(id))
                id = uri.getLastPathSegment();
        } catch (Exception ex) {
        }
        return id;
    }

    /**
     * Turns an age in milliseconds into "N unit" text. Under a minute gives seconds, under an hour
     * minutes, under a day hours, and under 30 days days. Beyond that it gives months of 30 days
     * each. Counts are truncated: 150000 ms is 2 minutes, and 75 days is 2 months. A negative age
     * falls into the seconds branch.
     */
    public static String getTimeAgoText(Context context, long milliseconds) {
        long resultNumberTime = 0;
        String resultTitle = "";
        if (milliseconds < TimeUnit.MINUTES.toMillis(1)) {
            resultNumberTime = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
            resultTitle = context.getString(R.string.twitter_seconds);
        } else if (milliseconds < TimeUnit.HOURS.toMillis(1)) {
            resultNumberTime = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
            // The long count is cast to int to choose the plural form. It is below 60 here and
            // below 24 and 30 in the next branches, so the cast keeps its value.
            resultTitle = context.getResources().getQuantityString(R.plurals.twitter_minute_plural, (int)resultNumberTime);
        } else if (milliseconds < TimeUnit.DAYS.toMillis(1)) {
            resultNumberTime = TimeUnit.MILLISECONDS.toHours(milliseconds);
            resultTitle = context.getResources().getQuantityString(R.plurals.twitter_hour_plural, (int)resultNumberTime);
        } else if (milliseconds < TimeUnit.DAYS.toMillis(30)) {
            resultNumberTime = TimeUnit.MILLISECONDS.toDays(milliseconds);
            resultTitle = context.getResources().getQuantityString(R.plurals.twitter_day_plural, (int)resultNumberTime);
        } else {
            resultNumberTime = TimeUnit.MILLISECONDS.toDays(milliseconds) / 30;
            resultTitle = context.getResources().getQuantityString(R.plurals.twitter_month_plural, (int)resultNumberTime);
        }
        return context.getString(R.string.social_time_ago_text, String.valueOf(resultNumberTime), resultTitle);
    }

    /**
     * Concatenates a page's components into one HTML string in list order. Heading and text
     * components add their own HTML, and gallery components add one full-width image tag per
     * image. Other types are skipped, and a null page gives an empty string.
     */
    public static String combineHtmlPage(WebPage webPage) {
        StringBuilder stringBuilder = new StringBuilder();
        if (webPage != null) {
            for (WebComponent item:webPage.getComponents()) {
                if (TextUtils.equals(item.getType(), "heading") || TextUtils.equals(item.getType(), "text")) {
                    stringBuilder.append(item.getHtml());
                } else if (TextUtils.equals(item.getType(), "gallery")) {
                    for (NewsImage image:item.getImages()) {
                        stringBuilder.append(getImageTag(image.getUrl()));
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    private static String getImageTag(String url) {
        // Width 100% with auto height scales each image to the container and keeps its aspect
        // ratio.
        return "<img style=\"width:100%; height: auto\" src=\"" + url + "\">";
    }

    /**
     * Turns on StrictMode. The thread policy applies to the calling thread, so call this on the
     * thread to be watched. It logs any detected violation, such as disk or network access, and
     * flashes the screen. The VM policy logs detected leaks, including any listed Activity that
     * has more than one live instance.
     */
    public static void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyFlashScreen()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .setClassInstanceLimit(SplashActivity.class, 1)
                .setClassInstanceLimit(HomeActivity.class, 1)
                .setClassInstanceLimit(NewsListActivity.class, 1)
                .setClassInstanceLimit(NewsDetailActivity.class, 1)
                .setClassInstanceLimit(PicturesActivity.class, 1)
                .setClassInstanceLimit(SocialStreamActivity.class, 1)
                .setClassInstanceLimit(SocialActivity.class, 1)
                .setClassInstanceLimit(WebActivity.class, 1)
                .setClassInstanceLimit(WebPagesActivity.class, 1)
                .setClassInstanceLimit(MatchCenterActivity.class, 1)
                .setClassInstanceLimit(SquadActivity.class, 1)
                .setClassInstanceLimit(AlertsActivity.class, 1)
                .setClassInstanceLimit(FacebookActivity.class, 1)
                .build());
    }

    /**
     * Maps a menu item id to a web page handle; any other id returns null.
     */
    public static String getActivityHandle(int menuItem) {
        switch (menuItem) {
            case R.id.menu_confidential:
                return PAGE_HANDLE_CONFIDENTIAL;
            case R.id.menu_credits:
                return PAGE_HANDLE_CREDITS;
            default:
                return null;
        }
    }

    /**
     * Maps a menu item id to an external URL. Ids without one return null, including the two ids
     * handled by getActivityHandle.
     */
    public static String getActivityUrl(int menuItem) {
        switch (menuItem) {
            case R.id.menu_shop:
                return URL_SHOP;
            case R.id.menu_tips:
                return URL_TIPS;
            case R.id.menu_player_of_day:
                return URL_PLAYER_OF_DAY;
            case R.id.menu_1967:
                return URL_1967;
            case R.id.menu_contact:
                return URL_CONTACT;
            default:
                return null;
        }
    }
}
