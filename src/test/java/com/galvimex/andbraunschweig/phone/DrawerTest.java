/*
 * Walks the home screen's navigation drawer item by item. For each menu id it selects the item,
 * checks which activity class the started intent names, builds that activity from the same intent,
 * and checks the menu id it reports and shows as checked. A LinkedHashMap keeps the items in
 * insertion order, and each item's title is the assertion message, so a failure names the entry.
 * Several ids start the same class, the web screens among them, yet each expects its own mark, so
 * the opened screen must take its mark from the intent it was launched with.
 */
package com.galvimex.andbraunschweig.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.galvimex.andbraunschweig.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every drawer item opens its screen, and that screen marks its item.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void everyItemOpensItsScreenWithTheItemMarked() throws Exception {
        // Maps each drawer item id to the activity class its selection has to start; menu_news and
        // menu_more both lead to the news list.
        final Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.menu_news, NewsListActivity.class);
        screens.put(R.id.menu_more, NewsListActivity.class);
        screens.put(R.id.menu_match_center, MatchCenterActivity.class);
        screens.put(R.id.menu_tabelle, RankingActivity.class);
        screens.put(R.id.menu_club, SquadActivity.class);
        screens.put(R.id.menu_pictures, PicturesActivity.class);
        screens.put(R.id.menu_social, SocialStreamActivity.class);
        screens.put(R.id.menu_social_all, SocialActivity.class);
        screens.put(R.id.menu_tv, TVActivity.class);
        screens.put(R.id.menu_magazine, MagazineListActivity.class);
        screens.put(R.id.menu_alerts, AlertsActivity.class);
        screens.put(R.id.menu_shop, WebActivity.class);
        screens.put(R.id.menu_tips, WebActivity.class);
        screens.put(R.id.menu_player_of_day, WebActivity.class);
        screens.put(R.id.menu_1967, WebActivity.class);
        screens.put(R.id.menu_contact, WebActivity.class);
        screens.put(R.id.menu_confidential, WebPagesActivity.class);
        screens.put(R.id.menu_credits, WebPagesActivity.class);

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        final NavigationView navigation = home.findViewById(R.id.navigation_view);
        // Home marks its own item as soon as it is set up.
        assertEquals(R.id.menu_home, navigation.getCheckedItem().getItemId());
        // The current screen's item only closes the drawer.
        home.onNavigationItemSelected(navigation.getMenu().findItem(R.id.menu_home));
        // Null also means no intent is left queued that the loop below could misread as its own.
        assertNull(shadowOf(home).getNextStartedActivity());

        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            final MenuItem item = navigation.getMenu().findItem(screen.getKey());
            home.onNavigationItemSelected(item);
            // Reading the intent removes it from the started-activity queue, so the next pass sees
            // only the intent its own item started.
            final Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(item.getTitle().toString(), screen.getValue().getName(), intent.getComponent().getClassName());
            // The opened screen is built from the exact intent the drawer produced; the cast below
            // expects every target to be a BaseBraunschweigDrawerActivity.
            final Activity opened = Robolectric.buildActivity(screen.getValue().asSubclass(Activity.class), intent).setup().get();
            final int marked = ((BaseBraunschweigDrawerActivity) opened).getCurrentMenuId();
            // The magazine list marks no item; Social Media marks both social screens.
            final int expected = screen.getKey() == R.id.menu_magazine ? 0
                    : screen.getKey() == R.id.menu_social_all ? R.id.menu_social : screen.getKey();
            assertEquals(item.getTitle().toString(), expected, marked);
            // With no mark there is no checked drawer item to compare, so the check is skipped. A
            // null checked item is turned into 0, so it fails with the item's title instead of a
            // NullPointerException.
            if (expected != 0) {
                final NavigationView openedNavigation = opened.findViewById(R.id.navigation_view);
                final MenuItem checked = openedNavigation.getCheckedItem();
                assertEquals(item.getTitle().toString(), expected, checked == null ? 0 : checked.getItemId());
            }
        }
    }
}
