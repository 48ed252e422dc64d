/*
 * Shows a paged, pull-to-refresh list of videos from the media center API. The refresh listener
 * loads page 1 and the adapter's pagination listener loads later pages, both through loadData.
 * loadData keeps at most one request alive in the disposable field, sending page 1 to setData and
 * later pages to addData. The first page is requested as soon as the view exists, and the
 * subscription is released when the view is destroyed.
 */
package com.galvimex.andbraunschweig.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.VideoListAdapter;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.video.VideoModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

public class VideoListFragment extends BaseBraunschweigFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private VideoListAdapter mAdapter;
    private Disposable disposable;

    public static VideoListFragment newInstance() {
        final VideoListFragment fragment = new VideoListFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter is built with the fragment rather than the view, so loaded videos survive view
     * recreation, and onViewCreated reattaches it with the pagination listener.
     */
    public VideoListFragment() {
        mAdapter = new VideoListAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        mAdapter.setPaginationListener(mOnPaginationListener);
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        onRefreshListener.onRefresh();

        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), "/home/videos/index");
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Calling setRefreshing(true) after loadData is still in time: observeOn posts the
            // result to the main thread, so it runs only after this method returns.
            loadData(1, 10);
            setRefreshing(true);
        }
    };

    private void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    private BaseAdapterWithLoader.OnPaginationListener mOnPaginationListener = new BaseAdapterWithLoader.OnPaginationListener() {
        @Override
        public void onPagination() {
            // A pending refresh brings page 1 and lets the list page again from there.
            if (swipeRefreshLayout.isRefreshing()) {
                return;
            }
            int itemsPerPage = mAdapter.getItemsPerPageCount();
            // The next page comes from the loaded count; for example, if the adapter reports 10
            // per page, 30 videos gives page 4.
            int page = mAdapter.getItemCount() / itemsPerPage + 1;
            loadData(page, itemsPerPage);
        }
    };

    private void loadData(final int page, int pageSize) {
        // Releasing the previous subscription first keeps an older response from landing after
        // this one.
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager().getVideoList(page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<VideoModel>>() {
                    @Override
                    public void onSuccess(List<VideoModel> videoModels) {
                        if (page == 1) {
                            mAdapter.setData(videoModels);
                        } else {
                            mAdapter.addData(videoModels);
                        }
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed first page only stops the spinner and keeps whatever list is
                        // shown; a failed later page is reported to the adapter.
                        if (page > 1) {
                            mAdapter.onPageFailed();
                        }
                        setRefreshing(false);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Releasing here keeps a late response from touching the destroyed view's refresh layout.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_list;
    }
}
