package com.galvimex.andsportfive.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over pages of {@link #getLimit()} items. Binding the last row asks for the next
 * page while the last page was full.
 */
public abstract class BasePaginationAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final ArrayList<T> mData = new ArrayList<>();
    private OnPaginationListener mPaginationListener;
    private boolean mIsLoading;
    private int mLastPageSize;

    /**
     * Page size.
     */
    protected abstract int getLimit();

    public void setPaginationListener(OnPaginationListener listener) {
        mPaginationListener = listener;
    }

    /**
     * Replaces the items with a first page; null counts as empty.
     */
    public void setData(List<T> data) {
        mData.clear();
        addData(data);
    }

    /**
     * Appends a page; null counts as empty.
     */
    public void addData(List<T> data) {
        mLastPageSize = data == null ? 0 : data.size();
        if (data != null) {
            mData.addAll(data);
        }
        mIsLoading = false;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * The live list (an ArrayList).
     */
    public List<T> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (position == getItemCount() - 1 && !mIsLoading && mPaginationListener != null
                && mLastPageSize >= getLimit()) {
            mIsLoading = true;
            mPaginationListener.onPagination(getItemCount() / getLimit() + 1);
        }
    }

    public interface OnPaginationListener {
        void onPagination(int page);
    }
}
