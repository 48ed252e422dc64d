/*
 * Lists magazines in a two-column vertical grid inside the drawer layout. initViews wires up the
 * swipe-refresh layout and starts the first load by calling the refresh listener itself, so the
 * first load and every pull-to-refresh both go through loadData. loadData cancels any request
 * still pending, fetches the "EintrachtEcho" list, reverses it and hands it to the adapter. The
 * empty-state text is shown whenever the adapter holds no items. The pending request is also
 * released in onDestroy.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.MagazineListAdapter;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.bo.Magazine;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MagazineListActivity extends BaseBraunschweigDrawerActivity {

    private TextView noResultsView;

    private MagazineListAdapter mAdapter = new MagazineListAdapter();
    /**
     * Holds the request in flight; it is released before each new load and on destroy, then
     * replaced by the new request.
     */
    private Disposable disposable;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener
            = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Setting the spinner here also covers the first load, which calls this listener
            // directly rather than through a swipe gesture.
            mSwipeRefreshLayout.setRefreshing(true);
            loadData();
        }
    };

    public static Intent getLaunchIntent(@NonNull Context context) {
        return new Intent(context, MagazineListActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_magazine;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        noResultsView = findViewById(R.id.no_results_view);
        noResultsView.setText(R.string.no_magazines);
        // Hidden until a load finishes, so the empty text does not appear before any data has
        // arrived.
        noResultsView.setVisibility(View.GONE);

        AppHelper.initSwipeRefreshLayout(mSwipeRefreshLayout, mOnRefreshListener);
        mOnRefreshListener.onRefresh();

        FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, String.format(Locale.GERMAN, "/%s/%s", "magazin", "index"));
    }

    private void loadData() {
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager().getMagazine("EintrachtEcho")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Magazine>>() {

                    @Override
                    public void onSuccess(List<Magazine> magazines) {
                        if (magazines != null) {
                            // The list is reversed in place before display, so the last element
                            // returned by the API appears first in the grid.
                            Collections.reverse(magazines);
                        }
                        mAdapter.setData(magazines);
                        noResultsView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load leaves the previous data in the adapter, so the empty text
                        // appears only if nothing had been loaded before.
                        noResultsView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onDestroy() {
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroy();
    }

    @Override
    public int getCurrentMenuId() {
        return 0;
    }
}
