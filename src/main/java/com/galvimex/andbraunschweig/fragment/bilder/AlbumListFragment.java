/*
 * Lists the photo galleries in a vertical list with pull-to-refresh and passes a tapped gallery to
 * the host PicturesActivity to show its details. onActivityCreated shows the spinner and runs the
 * refresh listener. Its loadData fetches all galleries in one request and replaces the adapter's
 * list, with no paging. Only the newest request is kept in disposable, and onDestroyView releases
 * it. The layout root must be a SwipeRefreshLayout and the host a PicturesActivity, because both
 * are cast.
 */
package com.galvimex.andbraunschweig.fragment.bilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;
import com.galvimex.andbraunschweig.phone.PicturesActivity;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.view.DividerItemDecoration;
import com.galvimex.andsportfive.view.FadeFullWidthImageView;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.gallery.Gallery;
import com.galvimex.sportfive.model.gallery.GalleryListContainer;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends BaseBraunschweigFragment implements View.OnClickListener {
    public static final String TAG_FG = "AlbumListFragment";

    private Disposable disposable;

    /**
     * Created with the fragment rather than the view, so loaded galleries remain when the view is
     * recreated.
     */
    private AlbumsAdapter mAdapter = new AlbumsAdapter();
    private RecyclerView mRv;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Pauses tagged thumbnail loads while the list moves and resumes them once it is idle.
     */
    private RecyclerView.OnScrollListener mScrollListenerList = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Picasso picasso = Picasso.with(recyclerView.getContext());
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                picasso.resumeTag(AlbumsAdapter.TAG_PICASSO);
            } else {
                picasso.pauseTag(AlbumsAdapter.TAG_PICASSO);
            }
        }
    };
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData();
        }
    };

    public static AlbumListFragment newInstance() {
        return new AlbumListFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inflated root itself is cast, so the layout's top element must be the
        // SwipeRefreshLayout.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view;
        AppHelper.initSwipeRefreshLayout(getResources(), mSwipeRefreshLayout, mOnRefreshListener);

        mRv = view.findViewById(R.id.rv_list);
        mRv.setHasFixedSize(true);
        mRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        int space = view.getContext().getResources().getDimensionPixelSize(R.dimen.m5);
        mRv.addItemDecoration(new DividerItemDecoration(space, space, space, space));
        // Must run before setAdapter, since each row picks up the listener only when it is
        // created.
        mAdapter.setOnClickItem(this);
        mRv.addOnScrollListener(mScrollListenerList);
        mRv.setAdapter(mAdapter);

        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), "/bilder/index");
    }

    @Override
    public void onDestroyView() {
        // Cleanup runs before super while the view still exists; releasing the request stops a
        // late onSuccess from touching the spinner and adapter.
        mRv.removeOnScrollListener(mScrollListenerList);
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posts the spinner change to the view's queue, then calls the listener directly, so the
        // first load takes the same path as a pull.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        mOnRefreshListener.onRefresh();
        showBanner();
    }

    private void loadData() {
        // Disposes any earlier request so only the latest response fills the list.
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager()
                .getGallery()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GalleryListContainer>() {
                    @Override
                    public void onSuccess(GalleryListContainer container) {
                        final List<Gallery> galleries = container.getGalleries();
                        // Always a full replacement; a null gallery list leaves the adapter empty.
                        mAdapter.setData(galleries);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only stop the spinner, and the previous list stays.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The tag is the Gallery set in onBindViewHolder; the null check skips a view that was
        // never bound.
        Gallery model = (Gallery) v.getTag();
        if (model != null) {
            ((PicturesActivity) getActivity()).showAlbumDetailsFragment(model);
        }
    }

    /**
     * Keeps its own list of galleries, which changes only through setData.
     */
    private static class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumHolder> {
        public static final String TAG_PICASSO = "tagAlbumsAdapter";
        private View.OnClickListener mImplOnClick;
        private List<Gallery> mData = new ArrayList<>();

        /**
         * Clears before copying, so each call replaces the contents, and null yields an empty
         * list; notifyDataSetChanged then redraws every row.
         */
        public void setData(List<Gallery> data) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        public void setOnClickItem(View.OnClickListener mOnClickItem) {
            this.mImplOnClick = mOnClickItem;
        }

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_albums, parent, false);
            // Every row shares the single listener given to setOnClickItem.
            v.setOnClickListener(mImplOnClick);
            return new AlbumHolder(v);
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            Gallery model = getItem(position);
            // The bound model is stored as the tag that onClick reads back.
            holder.itemView.setTag(model);
            holder.tvTitle.setText(model.getTitle());
            // For example, a count of 12 gives the text "12 Bilder".
            holder.tvCount.setText(model.getImagesCount() + " Bilder");

            Picasso.with(holder.itemView.getContext())
                    .load(model.getThumbnail())
                    .placeholder(R.drawable.news_placeholder)
                    .centerCrop()
                    .tag(TAG_PICASSO)
                    .fit()
                    .into(holder.ivBg);
        }

        /**
         * Returns the internal list itself, so changes made by a caller show up in the adapter
         * without a notify call.
         */
        public List<Gallery> getData() {
            return mData;
        }

        public Gallery getItem(int position) {
            // Positions outside 0 to size minus one throw IndexOutOfBoundsException.
            return mData.get(position);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        protected static class AlbumHolder extends RecyclerView.ViewHolder {
            private TextView tvTitle;
            private FadeFullWidthImageView ivBg;
            private TextView tvCount;

            public AlbumHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                ivBg = itemView.findViewById(R.id.iv_bg);
                tvCount = itemView.findViewById(R.id.tv_count);
            }
        }
    }

    @Override
    protected int getAdPageResourceId() {
        // Selects the gallery list banner that showBanner passes to the host.
        return R.string.ad_bilder_list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_list;
    }
}
