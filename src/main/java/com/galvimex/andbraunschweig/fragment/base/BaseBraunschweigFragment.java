/*
 * Base for the app's fragments that asks the host activity to show a banner for the page's ad
 * resource whenever the fragment becomes visible. Subclasses choose the resource by overriding
 * getAdPageResourceId.
 */
package com.galvimex.andbraunschweig.fragment.base;

import androidx.fragment.app.FragmentActivity;

import com.galvimex.andbraunschweig.phone.BaseBraunschweigActivity;
import com.galvimex.andsportfive.fragment.match.BaseEventsFragment;

public abstract class BaseBraunschweigFragment extends BaseEventsFragment {
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showBanner();
        }
    }

    protected void showBanner() {
        final FragmentActivity activity = getActivity();
        // When the host is some other activity, or getActivity is null after detaching, no banner
        // is requested.
        if (activity instanceof BaseBraunschweigActivity) {
            ((BaseBraunschweigActivity) activity).showBanner(getAdPageResourceId());
        }
    }

    protected int getAdPageResourceId() {
        return -1;
    }
}
