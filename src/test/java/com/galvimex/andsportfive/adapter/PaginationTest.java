/*
 * Counts the load requests a paged screen makes by hooking RxJava's Single subscription, then
 * scrolls the real screen to the end and checks item counts and request counts. setUp installs the
 * hook and tearDown resets RxJavaPlugins so the global hook does not reach other tests. Screens
 * are matched by observer class name, so only observers declared inside a screen's class count
 * toward it.
 */
package com.galvimex.andsportfive.adapter;

import static com.galvimex.andbraunschweig.TestSupport.settle;
import static com.galvimex.andbraunschweig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.fragment.VideoListFragment;
import com.galvimex.andbraunschweig.fragment.bilder.AlbumDetailsFragment;
import com.galvimex.andbraunschweig.phone.PicturesActivity;
import com.galvimex.andbraunschweig.phone.TVActivity;
import com.galvimex.sportfive.model.gallery.Gallery;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Paged lists run from their screens: the next page on scrolling to the end, none after a short page. */
@RunWith(RobolectricTestRunner.class)
public class PaginationTest {

    /** Class names of the screens' load observers, one per request the screen makes. */
    private final List<String> mLoads = new CopyOnWriteArrayList<>();
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    @Before
    public void setUp() throws Exception {
        // Runs on every Single subscription. Only DisposableSingleObserver subscribers are
        // recorded, and the observer is returned unchanged so the request goes ahead as normal.
        RxJavaPlugins.setOnSingleSubscribe((single, observer) -> {
            if (observer instanceof DisposableSingleObserver) {
                mLoads.add(observer.getClass().getName());
            }
            return observer;
        });
    }

    @After
    public void tearDown() {
        // Removes the global hook so later tests subscribe without it.
        RxJavaPlugins.reset();
    }

    /** TV screen: 12 videos at 10 a page. */
    @Test
    public void videoListAsksForPageTwoAtTheEndAndStopsAfterShortPage() {
        final FragmentActivity tv = Robolectric.buildActivity(TVActivity.class,
                TVActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        final RecyclerView list = tv.findViewById(R.id.recycler_view);
        // First page of 10 videos, fetched with a single request.
        waitFor(() -> list.getAdapter().getItemCount() == 10, 10000);
        settle(300);
        assertEquals(1, loads(VideoListFragment.class));

        // Scrolling to the last item triggers page two, which brings the total to 12 with one more
        // request.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12, 10000);
        assertEquals(2, loads(VideoListFragment.class));

        // Page two held 2 items, fewer than 10, so another scroll to the end must make no request
        // and leave 12 items.
        scrollToEnd(list);
        settle(500);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(2, loads(VideoListFragment.class));
    }

    /** Pictures screen, album grid (BasePaginationAdapter): 30 images at 25 a page. */
    @Test
    public void albumGridAsksForPageTwoAtTheEndAndStopsAfterShortPage() {
        final FragmentActivity pictures = Robolectric.buildActivity(PicturesActivity.class,
                PicturesActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        final RecyclerView albums = pictures.findViewById(R.id.rv_list);
        // Waits for the three albums and for attached rows, so there is a view to click.
        waitFor(() -> albums.getAdapter().getItemCount() == 3 && albums.getChildCount() > 0, 10000);
        for (int i = 0; i < albums.getChildCount(); i++) {
            final View row = albums.getChildAt(i);
            // The row's tag holds its Gallery; album 301 is the one with 30 images.
            if (((Gallery) row.getTag()).getId() == 301) {
                row.performClick();
            }
        }
        waitFor(() -> pictures.getSupportFragmentManager().findFragmentByTag("AlbumDetailsFragment") != null, 5000);
        final Fragment details = pictures.getSupportFragmentManager().findFragmentByTag("AlbumDetailsFragment");
        final RecyclerView grid = details.requireView().findViewById(R.id.rv_list);
        // First page of 25 images.
        waitFor(() -> grid.getAdapter().getItemCount() == 25, 10000);
        settle(300);
        assertEquals(1, loads(AlbumDetailsFragment.class));

        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 30, 10000);
        assertEquals(2, loads(AlbumDetailsFragment.class));

        // Page two held 5 images, fewer than 25, so paging stops.
        scrollToEnd(grid);
        settle(500);
        assertEquals(30, grid.getAdapter().getItemCount());
        assertEquals(2, loads(AlbumDetailsFragment.class));
    }

    private int loads(Class<?> screen) {
        int count = 0;
        for (String name : mLoads) {
            // Observers declared inside a screen class are named Screen$Inner or Screen$1, so the
            // "$" suffix keeps classes whose names merely start with the screen's name from being
            // counted.
            if (name.startsWith(screen.getName() + "$")) {
                count++;
            }
        }
        return count;
    }

    private static void scrollToEnd(RecyclerView list) {
        // Jumps to the last index so the list's end-of-list check sees the final item, then
        // settles before any count is read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(300);
    }
}
