/*
 * Wraps the inherited phone ad fragment for toolbar placement. A format id is carried through the
 * fragment arguments so it survives recreation: newInstance stores it, onCreate reads it back and
 * getFormatId hands it to the parent. getPageId and init supply the toolbar page id and a
 * transparent background.
 */
package com.galvimex.andbraunschweig.fragment.ad;

import android.os.Bundle;
import android.view.View;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.AdPhoneFragment;

public class AdToolbarFragment extends AdPhoneFragment {
    public static final String PARAM_FORMAT_ID = "param_format_id";
    private int mFormatId;

    public static AdToolbarFragment newInstance(int formatId) {
        final AdToolbarFragment fg = new AdToolbarFragment();
        final Bundle args = new Bundle();
        args.putInt(PARAM_FORMAT_ID, formatId);
        fg.setArguments(args);
        return fg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the value newInstance stored; creating the fragment any other way leaves
        // getArguments null, and this line then throws.
        mFormatId = getArguments().getInt(PARAM_FORMAT_ID);
    }

    @Override
    protected String getPageId() {
        if (getContext() != null) {
            return getContext().getString(R.string.ad_page_id_toolbar);
        }
        return "";
    }

    @Override
    protected void init(View v) {
        super.init(v);
        v.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    protected int getFormatId() {
        return mFormatId;
    }
}
