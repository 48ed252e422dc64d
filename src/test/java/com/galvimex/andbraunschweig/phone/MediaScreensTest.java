/*
 * Drives the phone media screens under Robolectric against the server that the TestSupport.Server
 * rule provides, and checks what they show against the same data read through serverData and
 * serverObjects. Each test builds its activity with setup(), waits with waitFor for asynchronous
 * loads, clicks rows, and idles the main looper so that fragment transactions and dialogs take
 * effect before the assertions run. Activities a click would open are read back from the
 * activity's shadow as intents, and are built by hand when the next screen must be inspected.
 */
package com.galvimex.andbraunschweig.phone;

import static com.galvimex.andbraunschweig.TestSupport.serverData;
import static com.galvimex.andbraunschweig.TestSupport.serverObjects;
import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.fragment.bilder.PhotoPagerFragment;
import com.galvimex.andsportfive.bo.Magazine;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Pictures (albums, grid, photo pager), videos (TV screen) and magazines, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /**
     * Root URL of the test server on TestSupport.PORT. The magazine viewer's expected URL is built
     * from it and compared as a whole string, so it must match the base the app uses for magazine
     * links.
     */
    private static final String BASE = "http://127.0.0.1:" + TestSupport.PORT + "/";

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The rule gives each test its own Server. Tests steer it mid-run with failLoads, emptyLoads,
     * start and stop, and observe it with dropped.
     */
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    @Test
    public void picturesOpenAnAlbumGridAndThePhotoPager() {
        final PicturesActivity activity = Robolectric.buildActivity(PicturesActivity.class,
                PicturesActivity.getLaunchIntent(mContext)).setup().get();
        // The fragment is found by this tag. If the activity uses another tag, the lookup returns
        // null and the next line throws.
        final Fragment albumList = activity.getSupportFragmentManager().findFragmentByTag("AlbumListFragment");
        final RecyclerView albums = albumList.getView().findViewById(R.id.rv_list);
        final List<JsonObject> data = serverObjects("galleries", "galleries");
        // Loading is asynchronous, so the test waits for laid-out rows. getItemCount below counts
        // adapter items, and it must equal every gallery on the server, so this screen shows all
        // albums without paging.
        waitFor(() -> albums.getChildCount() > 0, 10000);
        assertEquals(data.size(), albums.getAdapter().getItemCount());
        final JsonObject album = data.get(0);
        final String title = album.get("title").getAsString();
        assertEquals(title, text(albums.getChildAt(0), R.id.tv_title));
        // The count label is the image number followed by " Bilder"; for example, 12 images gives
        // "12 Bilder".
        assertEquals(album.get("images").getAsInt() + " Bilder", text(albums.getChildAt(0), R.id.tv_count));

        albums.getChildAt(0).performClick();
        // Idling runs the fragment transaction started by the click, so the details fragment
        // exists for the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment details = activity.getSupportFragmentManager().findFragmentByTag("AlbumDetailsFragment");
        assertEquals(title, text(details.getView(), R.id.tv_title));
        final RecyclerView grid = details.getView().findViewById(R.id.rv_list);
        // At least three cells are needed because the third one (index 2) is clicked next.
        waitFor(() -> grid.getChildCount() > 2, 10000);

        grid.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager dialog is a child fragment of the details fragment, so it is found through
        // getChildFragmentManager and not the activity's manager.
        final DialogFragment photos = (DialogFragment) details.getChildFragmentManager().findFragmentByTag("PhotoPagerFragment");
        assertTrue(photos instanceof PhotoPagerFragment);
        assertTrue(photos.getDialog().isShowing());
        final ViewPager pager = photos.getDialog().findViewById(R.id.vp_images);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(grid.getAdapter().getItemCount(), pager.getAdapter().getCount());
        // The analytics screen path uses the 1-based position, so index 2 logs ".../3 ". The
        // trailing space stops a path such as ".../30" from matching.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(
                log -> log.msg.startsWith("screen /bilder/" + title + "/3 ")));

        // Up navigation must pop the details fragment and leave the original album list fragment
        // visible again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("AlbumDetailsFragment"));
        assertTrue(albumList.isVisible());
    }

    /** A row bound while a refresh is pending asks for no page; a failed page is asked for again. */
    @Test
    public void videoPagingNeitherCancelsARefreshNorStopsAfterAFailedPage() throws Exception {
        final TVActivity activity = Robolectric.buildActivity(TVActivity.class, TVActivity.getLaunchIntent(mContext)).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        final SwipeRefreshLayout spinner = (SwipeRefreshLayout) list.getParent();
        // The first load must end with ten items and the spinner off before the refresh. The row
        // is then bound while the refresh is still pending.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !spinner.isRefreshing(), 10000);
        TestSupport.pull(spinner);
        TestSupport.bindLast(list);
        waitFor(() -> !spinner.isRefreshing(), 10000);
        // The pause gives a wrongly requested page time to arrive. An unchanged count of 10 shows
        // that binding during the refresh asked for nothing.
        TestSupport.settle(500);
        assertEquals(10, list.getAdapter().getItemCount());

        // A page that fails to load is asked for again when the last row is bound again.
        mServer.failLoads();
        TestSupport.bindLast(list);
        // A positive dropped count proves that at least one page request was refused before the
        // server is started again.
        waitFor(() -> mServer.dropped() > 0, 10000);
        mServer.start();
        // Binding is repeated until the count goes from 10 to 12. This shows the failed page was
        // asked for again and added two videos.
        TestSupport.bindLastUntil(list, () -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void videoTapStartsThePlayerForTheLinksVideoId() {
        final TVActivity activity = Robolectric.buildActivity(TVActivity.class, TVActivity.getLaunchIntent(mContext)).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0, 10000);
        // Each server video is an array: element 1 is the title shown in the row, and element 2 is
        // the id the player intent must carry as "video_id".
        final JsonArray video = serverData("videos").getAsJsonArray("videos").get(0).getAsJsonArray();
        assertEquals(video.get(1).getAsString(), text(list.getChildAt(0), R.id.title));

        list.getChildAt(0).performClick();
        final Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(video.get(2).getAsString(), player.getStringExtra("video_id"));
    }

    @Test
    public void magazinesListNewestFirstOpenInTheViewerAndShowEmptyWithoutServer() throws Exception {
        final MagazineListActivity activity = Robolectric.buildActivity(MagazineListActivity.class,
                MagazineListActivity.getLaunchIntent(mContext)).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // At least two rows are needed so that the click loop below checks an order and not a
        // single item.
        waitFor(() -> grid.getChildCount() > 1, 10000);
        final List<String> handles = new ArrayList<>();
        for (JsonElement h : serverData("magazines").getAsJsonObject("feeds").getAsJsonArray("EintrachtEcho")) {
            handles.add(h.getAsString());
        }
        // The server lists the feed's handles in one order, and the grid must show them reversed,
        // so its first row is the server's last handle.
        Collections.reverse(handles);
        assertEquals(handles.size(), grid.getAdapter().getItemCount());
        final List<Intent> opened = new ArrayList<>();
        final List<String> shown = new ArrayList<>();
        // Only laid-out children are clicked, so shown can be shorter than handles. The comparison
        // below uses the matching prefix of handles.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            opened.add(shadowOf(activity).getNextStartedActivity());
            // Each click starts the detail screen with a Magazine parcelable under EXTRA_MAGAZINE,
            // and its handle identifies the issue.
            shown.add(((Magazine) opened.get(i).getParcelableExtra(MagazineDetailActivity.EXTRA_MAGAZINE)).handle);
        }
        assertEquals(handles.subList(0, shown.size()), shown);

        // Robolectric records started intents without opening them, so the viewer is built from
        // the first captured intent.
        final MagazineDetailActivity detail = Robolectric.buildActivity(MagazineDetailActivity.class, opened.get(0)).setup().get();
        // The viewer loads the Google Docs embedded viewer. The magazine's address, BASE +
        // "web/magazin/" + handle, is passed as the url query value through Uri.encode.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(BASE + "web/magazin/" + handles.get(0)),
                shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());

        // With loads failing, a freshly built list screen must show the no-results view with the
        // no_magazines text instead of an empty grid.
        mServer.failLoads();
        final MagazineListActivity empty = Robolectric.buildActivity(MagazineListActivity.class,
                MagazineListActivity.getLaunchIntent(mContext)).setup().get();
        final TextView noResults = empty.findViewById(R.id.no_results_view);
        waitFor(() -> noResults.getVisibility() == View.VISIBLE, 10000);
        assertEquals(empty.getString(R.string.no_magazines), noResults.getText().toString());
    }

    /**
     * Assumes the view holds a TextView with this id. Any other view type throws
     * ClassCastException, and a missing id throws NullPointerException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
