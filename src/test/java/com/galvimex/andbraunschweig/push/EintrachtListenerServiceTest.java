/*
 * Calls the push service directly: setUp creates a fresh service for each test, and the tests call
 * onNewToken or handleMessage without any messaging backend. push() builds the payload map. notify
 * checks that exactly one notification was added and fetches it by the headline's hashCode, so
 * each push within a test needs its own headline. The tap target is read from the notification's
 * PendingIntent through Robolectric's saved intent, and the sound is read from the notification's
 * channel.
 */
package com.galvimex.andbraunschweig.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.galvimex.andbraunschweig.NetcoApplication;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.fragment.matchcenter.MatchCenterDetailFragment.MatchDetailAdapter;
import com.galvimex.andbraunschweig.phone.HomeActivity;
import com.galvimex.andbraunschweig.phone.MatchCenterActivity;
import com.galvimex.andbraunschweig.phone.NewsDetailActivity;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.news.NewsModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A new push token is stored and registered; a push shows a notification (goal sound)
 * whose tap opens the news, the match centre's lineup or live tab, or Home.
 */
@RunWith(RobolectricTestRunner.class)
public class EintrachtListenerServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();
    /**
     * Recreated by setUp before each test, so no test sees another test's service state.
     */
    private EintrachtListenerService mService;

    @Before
    public void setUp() throws Exception {
        mService = Robolectric.buildService(EintrachtListenerService.class).create().get();
    }

    /**
     * Builds the data map the service reads: "headline" is the shown text and the source of the
     * notification id, "u" carries the tap target as JSON, and "gcm" is added only when it is
     * non-null.
     */
    private static Map<String, String> push(String title, String u, String gcm) {
        final Map<String, String> data = new HashMap<>();
        data.put("headline", title);
        data.put("u", u);
        if (gcm != null) {
            data.put("gcm", gcm);
        }
        return data;
    }

    /** Handles the push and returns its notification, which must be the only one shown. */
    private Notification notify(Map<String, String> data) {
        final NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        final int before = shadowOf(manager).size();
        mService.handleMessage(data);
        // Comparing against the count before the push, rather than a fixed total, keeps the check
        // valid when earlier pushes in the same test left notifications showing.
        assertEquals(before + 1, shadowOf(manager).size());
        // The notification id is the headline's hashCode, so two pushes with the same headline
        // would replace each other and the count check above would fail.
        return shadowOf(manager).getNotification(data.get("headline").hashCode());
    }

    /**
     * From API 26 the channel, not the notification, decides the sound, so the sound is read from
     * the channel.
     */
    private Uri channelSound(Notification notification) {
        return ((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()).getSound();
    }

    private Intent tapIntent(Map<String, String> data) {
        // The saved intent is the one the PendingIntent wraps, that is, the activity a tap would
        // start.
        return shadowOf(notify(data).contentIntent).getSavedIntent();
    }

    @Test
    public void newTokenIsStoredAndRegistered() throws Exception {
        mService.onNewToken("token-new");
        // The token is kept in preferences as the registration id.
        assertEquals("token-new", GCMPrefsHelper.getRegistrationId(mApp));
        // Exactly one registration reaches the server, carrying the token, the app's push locale
        // and all of its tags.
        final List<Map<String, Object>> registrations = TestSupport.registrations();
        assertEquals(1, registrations.size());
        assertEquals("token-new", registrations.get(0).get("token"));
        assertEquals(((SportfiveRxApplication) mApp).getPushLocale(), registrations.get(0).get("locale"));
        assertEquals(((NetcoApplication) mApp).getAllTags(), registrations.get(0).get("tags"));
    }

    @Test
    public void newsPushOpensNewsDetailWithGoalSound() {
        // With "u" null, the tap target has to come from the nested "data" entry.
        final Map<String, String> data = push("Neue Aufstellung", null, "{\"s\":\"tormusik.wav\"}");
        // "data" holds JSON whose "u" is itself a JSON string, so news id 5025 sits behind two
        // levels of escaping.
        data.put("data", "{\"u\":\"{\\\"tag\\\":\\\"news\\\",\\\"data\\\":{\\\"news_id\\\":5025}}\"}");
        final Notification notification = notify(data);
        // The title is the app name and the headline becomes the text.
        assertEquals(mApp.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Neue Aufstellung", notification.extras.getString(Notification.EXTRA_TEXT));

        final Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(true, intent.getBooleanExtra(NewsDetailActivity.PARAM_FROM_PUSH, false));
        final NewsModel news = intent.getParcelableExtra(NewsDetailActivity.PARAM_NEWS);
        // The payload carries only the id, so the teaser title must come from data loaded for that
        // id before the notification is built.
        assertEquals(5025, news.getId());
        assertEquals("Heimspiel gegen Düsseldorf: Die Aufstellung", news.getNewsModelTeaser().getTitle());

        // From API 26 the channel's sound plays: the raw resource the payload names.
        final Uri sound = channelSound(notification);
        // A resource URI names the app package as its authority and the resource id as its last
        // segment, so parsing that segment checks that "tormusik.wav" was mapped to R.raw.tormusik
        // without its extension.
        assertEquals(ContentResolver.SCHEME_ANDROID_RESOURCE, sound.getScheme());
        assertEquals(mApp.getPackageName(), sound.getAuthority());
        assertEquals(R.raw.tormusik, Integer.parseInt(sound.getLastPathSegment()));
    }

    @Test
    public void matchPushesOpenLineupOrLiveTab() {
        // A lineup event opens the field tab, with tournament 2 taken from the payload.
        final Intent lineup = tapIntent(push("Die Aufstellung ist da",
                "{\"tag\":\"liveticker\",\"data\":{\"match_id\":1003,\"tournament_id\":2,\"event_type\":\"lineup\"}}", null));
        assertEquals(MatchCenterActivity.class.getName(), lineup.getComponent().getClassName());
        assertEquals(2, lineup.getIntExtra(MatchCenterActivity.EXTRA_TOURNAMENT_ID, 0));
        assertEquals(1003, lineup.getLongExtra(MatchCenterActivity.EXTRA_MATCH_ID, 0));
        assertEquals(MatchDetailAdapter.POSITION_FIELD, lineup.getIntExtra(MatchCenterActivity.EXTRA_PAGE_TYPE, 0));
        assertEquals(1, lineup.getIntExtra(MatchCenterActivity.PARAM_IS_FROM_PUSH, 0));

        final Notification goal = notify(push("Tor!", "{\"tag\":\"liveticker\",\"data\":{\"match_id\":1003}}", "{\"s\":\"pfiff\"}"));
        final Intent live = shadowOf(goal.contentIntent).getSavedIntent();
        // This payload has no tournament_id, and the intent carries tournament 1.
        assertEquals(1, live.getIntExtra(MatchCenterActivity.EXTRA_TOURNAMENT_ID, 0));
        assertEquals(MatchDetailAdapter.POSITION_LIVE, live.getIntExtra(MatchCenterActivity.EXTRA_PAGE_TYPE, 0));
        // The "pfiff" sound name gives the channel the system default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channelSound(goal));
    }

    /** News without an id, news the server doesn't know, and pushes without a match open Home. */
    @Test
    public void otherPushesOpenHome() {
        // A news push without an id, a news id the server does not know, a liveticker push without
        // data, and text that is not JSON.
        for (String u : new String[]{"{\"tag\":\"news\",\"data\":{}}", "{\"tag\":\"news\",\"data\":{\"news_id\":999999}}",
                "{\"tag\":\"liveticker\"}", "kein JSON"}) {
            // Putting u into the headline gives each push its own notification id.
            final Intent intent = tapIntent(push("Push " + u, u, null));
            assertEquals(u, HomeActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(1, intent.getIntExtra(HomeActivity.PARAM_IS_FROM_PUSH, 0));
            // Home receives the headline as its message extra.
            assertEquals("Push " + u, intent.getStringExtra(HomeActivity.EXTRA_MESSAGE));
        }
    }
}
