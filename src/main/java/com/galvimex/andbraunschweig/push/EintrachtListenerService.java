/*
 * Turns incoming Firebase data messages into system notifications, and keeps the push registration
 * current when the token changes. onMessageReceived passes the payload map to handleMessage, which
 * extracts the message JSON, the title and the sound name. It then asks getIntentToLaunch for the
 * screen to open on tap, builds the notification on a channel chosen by the sound, and uses
 * getNotificationId to pick its id. getIntentToLaunch parses the same message JSON to choose news
 * detail, match center or home, and can block on a network call. Any exception in handleMessage
 * drops that message without a notification.
 */
package com.galvimex.andbraunschweig.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.foxykeep.datadroid.helpers.DataUtil;
import com.google.firebase.messaging.RemoteMessage;
import com.galvimex.andbraunschweig.NetcoApplication;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.matchcenter.MatchCenterDetailFragment;
import com.galvimex.andbraunschweig.phone.HomeActivity;
import com.galvimex.andbraunschweig.phone.MatchCenterActivity;
import com.galvimex.andbraunschweig.phone.NewsDetailActivity;
import com.galvimex.andsportfive.push.BaseFcmMessagingService;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.andsportfive.util.AppHelper;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.news.SingleNewsContainer;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class EintrachtListenerService extends BaseFcmMessagingService {

    private static final String SOUND_NAME_TOR = "tormusik";
    /*goal sound*/

    private static final String TAG = "GCMIntentService";

    public static final String MATCH_ID = "match_id";
    public static final String TOURNAMENT_ID = "tournament_id";

    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String EVENT_TYPE_LINEUP = "lineup";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleMessage(message.getData());
    }

    /**
     * Waits with blockingGet for the server to register alerts for the push locale; any failure is
     * swallowed, so the token stored by onNewToken is kept even when registration fails.
     */
    private void registerAlerts() {
        try {
            SportfiveApi
                    .getMediaCenterApiManager()
                    .registerAlerts(((SportfiveRxApplication) getApplication()).getPushLocale())
                    .blockingGet();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onNewToken(String token) {
        GCMPrefsHelper.setRegistrationId(this, token);
        registerAlerts();
    }

    public void handleMessage(Map<String, String> map) {
        Context context = getApplicationContext();
        try {
            //Extract the message
            String data = map.get("data");
            //Extract custom data and notification id
            final String message;
            // Handles two payload shapes: a data entry holding JSON whose u field is the message,
            // or u at the top level. If the data JSON lacks u, getString throws and the outer
            // catch ends handling with no notification.
            if (data != null) {
                final JSONObject jsonDataObject = new JSONObject(data);
                message = jsonDataObject.getString("u");
            } else {
                message = map.get("u");
            }

            // headline wins; a missing or empty headline falls back to title, which may itself be
            // null.
            String title = map.get("headline");
            if (title == null || title.isEmpty()) {
                title = map.get("title");
            }

            String soundName = null;
            // Has its own try block, so a missing or malformed gcm entry only leaves soundName
            // null and gives the default sound instead of aborting the whole message.
            try {
                soundName = DataUtil.manageString(new JSONObject(map.get("gcm")), "s");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.i(TAG, "message: " + message);
            Log.i(TAG, "title: " + title);
            Log.i(TAG, "sound name: " + soundName);

            final Intent intentToLaunch = getIntentToLaunch(message, title);

            int importance;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                importance = NotificationManager.IMPORTANCE_MAX;
            } else {
                importance = NotificationManager.IMPORTANCE_NONE;
            }
            // True when the sound name contains tormusik. For example, tormusik_2 gives true,
            // while null, empty or other names give false.
            final boolean goalSound = !TextUtils.isEmpty(soundName) && soundName.contains(SOUND_NAME_TOR);
            // android.resource URI that points at the raw tormusik resource by its numeric id.
            final Uri ringtoneUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + getPackageName() + "/" + R.raw.tormusik);
            // From API 26 only a channel's sound plays, so the goal sound has a channel of its own.
            String channelId = goalSound ? "goal_channel_id" : "some_channel_id";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists is allowed but leaves its sound and
                // importance as first set, which is why the goal sound needs its own channel id.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, goalSound ? "Tore" : "Some Channel", importance);
                if (goalSound) {
                    notificationChannel.setSound(ringtoneUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                }
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setColor(ContextCompat.getColor(context, R.color.app_blue_dark));
            // A large icon is added only before Lollipop.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
            }

            // The request code is the current time in milliseconds modulo 1,000,000, so 1234567890
            // gives 567890. Distinct codes keep each PendingIntent and its extras separate instead
            // of reusing an earlier one with the same target.
            builder.setContentText(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setContentIntent(PendingIntent.getActivity(context,
                            (int) (System.currentTimeMillis() % 1000000), intentToLaunch, 0));

            // Before API 26 these builder settings decide the sound; from 26 on, the channel's
            // settings apply. DEFAULT_ALL asks for the default sound, vibration and lights.
            if (goalSound) {
                builder.setSound(ringtoneUri, AudioManager.STREAM_NOTIFICATION);
            } else {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }

            Notification notification = builder.build();

            // The same title gives the same id, so a repeated message is not posted again while
            // isNotificationShown reports that id.
            int id = getNotificationId(message, title);

            if (!isNotificationShown(notificationManager, id)) {
                notificationManager.notify(id, notification);
            }

            // Sent whether or not a notification was posted, so screens listening for the refresh
            // action can reload.
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(new Intent("com.andsportfive.ACTION_REFRESH"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Intent getIntentToLaunch(final String message, String title) {
        try {
            // message must be JSON; a null or non-JSON message throws and falls through to the
            // home intent at the end.
            final JSONObject jsonObject = new JSONObject(message);
            final String tag = DataUtil.manageString(jsonObject, "tag");
            final JSONObject dataObject = jsonObject.optJSONObject("data");

            // Any tag other than news, including a missing one, is treated as a match event.
            if (TextUtils.equals(tag, NetcoApplication.TAG_NEWS)) {
                // start news details activity
                long newsId = DataUtil.manageLong(dataObject, "news_id");
                if (newsId > 0) {
                    // Fetches the news item synchronously on this thread; a network failure throws
                    // and ends in the home intent.
                    SingleNewsContainer newsContainer = SportfiveApi
                            .getMediaCenterApiManager()
                            .getSingleNews(AppHelper.getCurrentClubId(), String.valueOf(newsId))
                            .blockingGet();
                    return NewsDetailActivity.getLaunchIntent(this, newsContainer.getNews(), true, title);
                } else {
                    // if news id is not correct, open home activity
                    return HomeActivity.getLaunchIntent(this, 1, title);
                }
            } else {
                // start match center page
                long matchId = DataUtil.manageLong(dataObject, MATCH_ID);
                int tournamentId = DataUtil.manageInt(dataObject, TOURNAMENT_ID, 1);

                String eventType = DataUtil.manageString(dataObject, KEY_EVENT_TYPE);
                Log.i(TAG, "match_id - " + matchId + ", tournamentId - " + tournamentId +
                        ", eventType - " + eventType);
                // A match_id of 0 or less skips the match center and falls through to home.
                if (matchId > 0) {
                    // lineup events open the field tab; every other event type, including none,
                    // opens the live tab.
                    int pageType = TextUtils.equals(eventType, EVENT_TYPE_LINEUP)
                            ? MatchCenterDetailFragment.MatchDetailAdapter.POSITION_FIELD
                            : MatchCenterDetailFragment.MatchDetailAdapter.POSITION_LIVE;
                    Log.i(TAG, "launch MatchCenterActivity, pageType - " + pageType);
                    return MatchCenterActivity.getLaunchIntent(this, tournamentId, matchId, 1, pageType, title);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "error while parse gcm: ", e);
        }
        //Launch app intent
        Log.i(TAG, "launch HomeActivity");
        // Reached on parse or fetch errors, on a match_id of 0 or less, and whenever no earlier
        // branch returned.
        return HomeActivity.getLaunchIntent(this, 1, title);
    }

    public int getNotificationId(final String message, String title) {
        try {
            final JSONObject jsonObject = new JSONObject(message);
            final String tag = DataUtil.manageString(jsonObject, "tag");
            final JSONObject dataObject = jsonObject.optJSONObject("data");
        } catch (Exception e) {
            Log.e(TAG, "error while parse gcm: ", e);
        }
        // Only the title decides the id: two pushes titled Tor share one id, while a null title
        // gets a random id, so untitled pushes almost never collide.
        return title != null ? title.hashCode() : new Random().nextInt();
    }
}
