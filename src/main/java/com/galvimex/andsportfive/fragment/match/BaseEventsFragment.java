package com.galvimex.andsportfive.fragment.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;

import java.util.List;

/**
 * Match page that is told, while its view exists, when its parent {@link EventsListener} has new
 * events.
 */
public abstract class BaseEventsFragment extends NetcoDataFragment {

    private static final String ACTION_EVENTS_CHANGED = "com.galvimex.andsportfive.EVENTS_CHANGED";

    private final BroadcastReceiver mEventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Fragment parent = getParentFragment();
            if (parent instanceof EventsListener) {
                onEventsUpdated(((EventsListener) parent).getMatchEvents());
            }
        }
    };

    /**
     * Tells every live events page that the match events changed.
     */
    public static void notifyEventChanged(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_EVENTS_CHANGED));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LocalBroadcastManager.getInstance(view.getContext())
                .registerReceiver(mEventsReceiver, new IntentFilter(ACTION_EVENTS_CHANGED));
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mEventsReceiver);
        super.onDestroyView();
    }

    /**
     * Called with the parent's new events. Does nothing by default.
     */
    protected void onEventsUpdated(List<MatchEvent> events) {
    }
}
