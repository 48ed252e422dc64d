/*
 * Shows the home stream in a list that can be refreshed by swiping and that loads older items as
 * the end is reached. A refresh requests with no time and replaces the adapter data; pagination
 * passes the time of the last item and appends the result. Each request releases the previous one,
 * so a refresh cancels a page load still in progress, and the spinner is turned on for every
 * request and off when it finishes.
 */
package com.galvimex.andbraunschweig.fragment.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.HomeStreamAdapter;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.stream.StreamContainer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

public class HomeStreamFragment extends NetcoDataFragment {

    /**
     * The adapter is created with the fragment, so items already loaded survive view recreation
     * until the next refresh replaces them.
     */
    private HomeStreamAdapter adapter = new HomeStreamAdapter();
    private SwipeRefreshLayout swipeRefreshLayout;
    private Disposable disposable;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(null);
        }
    };

    private BaseAdapterWithLoader.OnPaginationListener onPaginationListener = new BaseAdapterWithLoader.OnPaginationListener() {
        @Override
        public void onPagination() {
            loadData(adapter.getLastItemTime());
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setPaginationListener(onPaginationListener);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefreshLayout(swipeRefreshLayout, onRefreshListener);
        // The first load runs through the refresh listener, so it replaces the data exactly as a
        // swipe would.
        onRefreshListener.onRefresh();
    }

    /**
     * Posting defers the change until the layout has been attached, so the spinner shows even when
     * called from onViewCreated.
     */
    private void setRefreshing(final boolean refreshing) {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Releasing here keeps a pending response from updating the destroyed swipe layout.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    private void loadData(@Nullable final String lastItemTime) {
        setRefreshing(true);
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager()
                .getHomeStream(getApplicationContext().getString(R.string.club_id), lastItemTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<StreamContainer>() {

                    @Override
                    public void onSuccess(StreamContainer streamContainer) {
                        setRefreshing(false);
                        // An empty lastItemTime means a refresh, so the list is replaced;
                        // otherwise the page is added after the existing items.
                        final List items = streamContainer.getStreamItemModels();
                        Log.d("zzz", "items: " + items);
                        if (TextUtils.isEmpty(lastItemTime)) {
                            adapter.setData(items, null);
                        } else {
                            adapter.addData(items);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinner stops and items already shown are kept; a failed
                        // page may be asked for again.
                        if (!TextUtils.isEmpty(lastItemTime)) {
                            adapter.onPageFailed();
                        }
                        setRefreshing(false);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }
}
