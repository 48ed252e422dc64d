package com.galvimex.andbraunschweig.phone;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.google.android.material.navigation.NavigationView;

/**
 * Base of the screens reached from the navigation drawer: puts the screen's layout into the
 * drawer and toolbar frame, marks the screen's menu item and opens the screen of a tapped item.
 */
public abstract class BaseBraunschweigDrawerActivity extends BaseBraunschweigActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * MATCH_CENTER toolbars show logos and score instead of the screen title.
     */
    public enum ToolbarType {
        DEFAULT, MATCH_CENTER
    }

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    protected abstract int getLayoutId();

    /**
     * The drawer item marked for this screen, 0 for none.
     */
    public abstract int getCurrentMenuId();

    protected ToolbarType getToolbarType() {
        return ToolbarType.DEFAULT;
    }

    /**
     * True puts getLayoutId() into the drawer frame; false sets it as it is, and it then holds
     * the drawer, navigation view and toolbar itself.
     */
    protected boolean shouldOverrideSetContentView() {
        return true;
    }

    @Override
    protected void initViews() {
        if (shouldOverrideSetContentView()) {
            setContentView(R.layout.activity_base_drawer);
            getLayoutInflater().inflate(getLayoutId(), findViewById(R.id.content_frame));
        } else {
            setContentView(getLayoutId());
        }
        mDrawerLayout = findViewById(R.id.drawer_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_menu);
        actionBar.setDisplayShowTitleEnabled(getToolbarType() == ToolbarType.DEFAULT);

        mNavigationView = findViewById(R.id.navigation_view);
        mNavigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * The item is marked on resume: some screens know their menu id only once the launch intent
     * has been handled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getCurrentMenuId() != 0) {
            mNavigationView.setCheckedItem(getCurrentMenuId());
            setTitle(mNavigationView.getMenu().findItem(getCurrentMenuId()).getTitle());
        }
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        final int id = item.getItemId();
        if (id != getCurrentMenuId()) {
            startActivity(getMenuIntent(id));
        }
        return true;
    }

    private Intent getMenuIntent(int menuId) {
        switch (menuId) {
            case R.id.menu_news:
                return NewsListActivity.getLaunchIntent(this);
            case R.id.menu_more:
                return NewsListActivity.getLaunchIntent(this, true);
            case R.id.menu_match_center:
                return MatchCenterActivity.getLaunchIntent(this);
            case R.id.menu_tabelle:
                return RankingActivity.getLaunchIntent(this);
            case R.id.menu_club:
                return SquadActivity.getLaunchIntent(this);
            case R.id.menu_pictures:
                return PicturesActivity.getLaunchIntent(this);
            case R.id.menu_social:
                return SocialStreamActivity.getLaunchIntent(this, null);
            case R.id.menu_social_all:
                return SocialActivity.getLaunchIntent(this);
            case R.id.menu_tv:
                return TVActivity.getLaunchIntent(this);
            case R.id.menu_magazine:
                return MagazineListActivity.getLaunchIntent(this);
            case R.id.menu_alerts:
                return AlertsActivity.getLaunchIntent(this);
            case R.id.menu_confidential:
            case R.id.menu_credits:
                return WebPagesActivity.getLaunchIntent(this, AppHelper.getActivityHandle(menuId), menuId);
            case R.id.menu_home:
                return HomeActivity.getLaunchIntent(this);
            default:
                return WebActivity.getLaunchIntent(this, AppHelper.getActivityUrl(menuId), menuId);
        }
    }
}
