/*
 * Lists highlight items in a vertical RecyclerView and pauses or resumes the WebViews in the
 * visible rows when the pager changes this page's visibility. The adapter lives as long as the
 * fragment, while the RecyclerView is looked up again each time the view is created.
 */
package com.galvimex.andbraunschweig.fragment.matchcenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.adapter.MatchCenterHighlightsAdapter;
import com.galvimex.andbraunschweig.fragment.base.BaseBraunschweigFragment;

public class MatchCenterHighlightsFragment extends BaseBraunschweigFragment {

    public static MatchCenterHighlightsFragment newInstance() {
        return new MatchCenterHighlightsFragment();
    }

    private MatchCenterHighlightsAdapter adapter = new MatchCenterHighlightsAdapter();
    private RecyclerView recyclerView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the view exists, the hint goes to the superclass; afterwards only the WebViews
        // are toggled, and super is not called.
        if(recyclerView != null)
            updateUserVisibleHint(isVisibleToUser);
        else
            super.setUserVisibleHint(isVisibleToUser);
    }

    private void updateUserVisibleHint(boolean isVisibleToUser) {
        // Only rows currently attached to the RecyclerView are reached; rows without a web_view
        // view are skipped.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            final WebView webView = recyclerView.getChildAt(i).findViewById(R.id.web_view);
            if (webView != null) {
                if (isVisibleToUser) {
                    webView.onResume();
                } else {
                    webView.onPause();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_matchcenter_highlights;
    }
}
