package com.galvimex.andsportfive.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List adapter that asks its listener for the next page when the last row is bound. Subclasses
 * clear {@link #mIsLoading} when a full page arrives, so a short page ends the paging.
 */
public abstract class BaseAdapterWithLoader extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * True from a page request until a subclass takes in a full page.
     */
    protected boolean mIsLoading;

    private OnPaginationListener mPaginationListener;

    public void setPaginationListener(OnPaginationListener listener) {
        mPaginationListener = listener;
    }

    /**
     * Items the server returns for one full page.
     */
    public abstract int getItemsPerPageCount();

    /**
     * Most items the list loads; unlimited by default.
     */
    public int getLimitCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == getItemCount() - 1 && !mIsLoading && mPaginationListener != null
                && getItemCount() < getLimitCount()) {
            mIsLoading = true;
            mPaginationListener.onPagination();
        }
    }

    /**
     * After a failed page request, lets the next bind of the last row ask for that page again.
     */
    public void onPageFailed() {
        mIsLoading = false;
    }

    public interface OnPaginationListener {
        void onPagination();
    }
}
