/*
 * Shows the photos of one gallery album in a three-column grid with pull-to-refresh and paging,
 * and opens a pager dialog on a tapped photo. The album id and title travel in the arguments.
 * onActivityCreated starts the first load through the refresh listener, and the adapter's
 * pagination callback loads later pages through requestAlbum and loadData, which keep only the
 * newest request in disposable. Page 1 replaces the grid contents and later pages append to them.
 * While the view exists the drawer stays locked closed and the toolbar shows an up indicator. The
 * host must be a BaseBraunschweigDrawerActivity, because it is cast.
 */
package com.galvimex.andbraunschweig.fragment.bilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;
import com.galvimex.andbraunschweig.phone.BaseBraunschweigDrawerActivity;
import com.galvimex.andsportfive.adapter.BasePaginationAdapter;
import com.galvimex.andsportfive.data.RequestManagerHelper;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.view.DividerItemDecoration;
import com.galvimex.andsportfive.view.FadeFullWidthImageView;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.gallery.GalleryContainer;
import com.galvimex.sportfive.model.news.NewsModelImage;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;
import java.util.Locale;

public class AlbumDetailsFragment extends BaseBraunschweigFragment implements View.OnClickListener {
    public static final String TAG_FG = "AlbumDetailsFragment";
    public static final String TAG_LIST = "albumDetailList";
    public static final String TAG_TITLE = "albumDetailTitle";
    public static final String TAG_ID = "albumDetailId";

    /**
     * Holds the request in flight: loadData releases it before starting another, and onDestroyView
     * releases it so callbacks cannot reach views that are gone.
     */
    private Disposable disposable;

    /**
     * Created in onCreate rather than with the view, so loaded photos survive view recreation;
     * onClick passes its whole list to the pager.
     */
    private PhotoAdapter mAdapter;
    private RecyclerView mRv;
    private String mAlbumTitle;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Called by the pagination adapter with the page number to load; it shows the spinner and then
     * requests that page.
     */
    private BasePaginationAdapter.OnPaginationListener mImplPagination =
            new BasePaginationAdapter.OnPaginationListener() {
                @Override
                public void onPagination(final int page) {
                    // The spinner change is posted to the view's message queue, so it runs after
                    // the current call returns instead of immediately.
                    mSwipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(true);
                        }
                    });
                    requestAlbum(page);
                }
            };
    /**
     * Pauses the adapter's tagged Picasso loads while the grid scrolls or flings and resumes them
     * once it is idle, so images are not decoded mid-scroll.
     */
    private RecyclerView.OnScrollListener mScrollListenerList = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Picasso picasso = Picasso.with(recyclerView.getContext());
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                picasso.resumeTag(PhotoAdapter.TAG_PICASSO);
            } else {
                picasso.pauseTag(PhotoAdapter.TAG_PICASSO);
            }
        }
    };
    /**
     * A pull always restarts from page 1, which replaces everything the grid shows.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    requestAlbum(1);
                }
            };

    /**
     * Stores the album id and title in the arguments, where onCreate and requestAlbum read them
     * back.
     */
    public static AlbumDetailsFragment newInstance(long albumId, String title) {
        final Bundle args = new Bundle();
        args.putLong(TAG_ID, albumId);
        args.putString(TAG_TITLE, title);
        final AlbumDetailsFragment fragment = new AlbumDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was not created through newInstance, since getArguments is then
        // null.
        mAlbumTitle = getArguments().getString(TAG_TITLE);
        mAdapter = new PhotoAdapter();
        mAdapter.setPaginationListener(mImplPagination);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.srl_list);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.app_yellow_dark,
                R.color.app_blue_dark
        );
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        mRv = view.findViewById(R.id.rv_list);
        mRv.setHasFixedSize(true);
        // Three columns scrolling vertically; the LinearLayoutManager constant is the same
        // orientation value that GridLayoutManager accepts.
        mRv.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager
                .VERTICAL, false));
        int space = view.getContext().getResources().getDimensionPixelSize(R.dimen.m5);
        mRv.addItemDecoration(new DividerItemDecoration(space, space, space, space));
        // Must run before setAdapter, because onCreateViewHolder reads the listener once, when
        // each cell is created.
        mAdapter.setOnClickItem(this);
        mRv.addOnScrollListener(mScrollListenerList);
        mRv.setAdapter(mAdapter);

        final TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(mAlbumTitle);

        // The screen name embeds the title; for example, a title of Saison gives
        // /bilder/Saison/index.
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(
                getActivity(),
                String.format(
                        Locale.GERMANY, "/bilder/%s/index", mAlbumTitle
                )
        );
    }

    private void requestAlbum(int page) {
        // Falls back to -1 when no album id was stored.
        final long id = getArguments().getLong(TAG_ID, -1);
        final Bundle arguments = RequestManagerHelper.getAlbumBundle(id, page);
        if (page == 1) {
            arguments.putBoolean("force_refresh", true);
        }
        loadData(page, id);
    }

    private void loadData(final int page, long albumId) {
        // Disposes the previous subscription first, so a late response for an older page cannot
        // replace or extend the list after a newer request has started.
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager()
                .getGalleryDetail(albumId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GalleryContainer>() {
                    @Override
                    public void onSuccess(GalleryContainer container) {
                        final List<NewsModelImage> images = container.getImages();
                        // Page 1 replaces the list; any other page appends, so page 3 adds its
                        // images after those of pages 1 and 2.
                        if (page == 1) {
                            mAdapter.setData(images);
                        } else {
                            mAdapter.addData(images);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the spinner stops, and the grid keeps what it already
                        // shows.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHomeUpIndicator(true);
        // Shows the spinner, then calls the refresh listener directly, so the first page loads
        // along the same path as a pull. The drawer is then locked closed until onDestroyView.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        mOnRefreshListener.onRefresh();
        ((BaseBraunschweigDrawerActivity) getActivity()).getDrawerLayout().setDrawerLockMode
                (DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showBanner();
    }

    /**
     * Undoes what onViewCreated and onActivityCreated set up: it unlocks the drawer, detaches the
     * scroll listener, restores the menu icon and releases the request, all before super while the
     * views still exist.
     */
    @Override
    public void onDestroyView() {
        ((BaseBraunschweigDrawerActivity) getActivity()).getDrawerLayout().setDrawerLockMode
                (DrawerLayout.LOCK_MODE_UNLOCKED);
        mRv.removeOnScrollListener(mScrollListenerList);
        setHomeUpIndicator(false);
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    /**
     * Passing 0 lets the action bar use the theme's default up indicator, while false restores the
     * navigation menu drawable. Without an action bar, nothing changes.
     */
    private void setHomeUpIndicator(boolean isUp) {
        final ActionBar ab = ((BaseBraunschweigDrawerActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            if (isUp) {
                ab.setHomeAsUpIndicator(0);
            } else {
                ab.setHomeAsUpIndicator(R.drawable.ic_action_navigation_menu);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in onBindViewHolder; a clicked view without that tag
        // would make this unboxing throw.
        int position = (Integer) v.getTag();
        // Opened as a dialog in the child fragment manager, with the full loaded list and the
        // tapped index.
        PhotoPagerFragment.newInstance(
                mAdapter.getData(), position, mAlbumTitle)
                .show(getChildFragmentManager(), "PhotoPagerFragment");
    }

    /**
     * Grid adapter that gets its list and paging from BasePaginationAdapter and adds click wiring
     * and Picasso image binding on top.
     */
    private static class PhotoAdapter extends BasePaginationAdapter<NewsModelImage,
            PhotoAdapter.PhotoHolder> {
        public static final String TAG_PICASSO = "tagPhotoAdapter";
        private View.OnClickListener mImplOnClick;

        public void setOnClickItem(View.OnClickListener mOnClickItem) {
            this.mImplOnClick = mOnClickItem;
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_album_details, parent, false);
            v.setOnClickListener(mImplOnClick);
            return new PhotoHolder(v);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            NewsModelImage model = getItem(position);
            // This position tag is what onClick reads to pick the photo.
            holder.itemView.setTag(position);

            // Using fit with centerCrop fills the cell and crops the overflow. The shared tag lets
            // the scroll listener pause and resume all of these loads together.
            Picasso.with(holder.itemView.getContext())
                    .load(model.getUrl())
                    .fit()
                    .placeholder(R.drawable.news_placeholder)
                    .centerCrop()
                    .tag(TAG_PICASSO)
                    .into(holder.iv);
        }

        @Override
        protected int getLimit() {
            // Page size reported to the base adapter: 25 photos.
            return 25;
        }

        protected static class PhotoHolder extends RecyclerView.ViewHolder {
            private FadeFullWidthImageView iv;

            public PhotoHolder(View itemView) {
                super(itemView);
                iv = itemView.findViewById(R.id.iv_item);
            }
        }
    }

    @Override
    protected int getAdPageResourceId() {
        return R.string.ad_bilder_gallery;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_details;
    }
}
