package com.galvimex.andsportfive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment that inflates {@link #getLayoutId()} and offers look-ups on its root view.
 */
public abstract class NetcoDataFragment extends Fragment {

    private View mRootView;
    private Context mApplicationContext;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept after detach, so late callbacks still reach the application.
        mApplicationContext = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    /**
     * Looks the id up in the root view; null before onCreateView and after onDestroyView.
     */
    protected View findViewById(int id) {
        return mRootView != null ? mRootView.findViewById(id) : null;
    }

    /**
     * The Application this fragment was attached in.
     */
    protected Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Reloads the fragment's data. Does nothing by default.
     */
    protected void refresh() {
    }
}
