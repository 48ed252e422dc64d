/*
 * Lists the players of one squad position vertically and opens a PlayerCardFragment dialog for the
 * tapped player. newInstance packs the position and players into the arguments. onCreate reads the
 * position, and onViewCreated hands the players to the nested PlayerAdapter. The adapter stores
 * each bound player as its row view's tag, which the fragment's onClick reads back to know which
 * player was tapped.
 */
package com.galvimex.andbraunschweig.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.sportfive.model.squad.SquadContainer;
import com.galvimex.sportfive.model.squad.SquadModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlayerListFragment extends NetcoDataFragment implements View.OnClickListener {
    public static final String PARAM_PLAYERS = "param_players";
    public static final String PARAM_POSITION = "param_position";

    private String mPosition;
    private SquadContainer mSquadContainer;
    private final PlayerAdapter mAdapter = new PlayerAdapter();

    public static PlayerListFragment newInstance(String position, List<SquadModel> players) {
        final PlayerListFragment fragment = new PlayerListFragment();
        final Bundle args = new Bundle();
        // The cast requires an ArrayList whose items are Parcelable. Any other List implementation
        // throws ClassCastException here.
        args.putParcelableArrayList(PARAM_PLAYERS, (ArrayList<? extends Parcelable>) players);
        args.putString(PARAM_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getString(PARAM_POSITION);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView listView = view.findViewById(R.id.recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        final List players = getArguments().getParcelableArrayList(PARAM_PLAYERS);
        Log.d("2k", "list frag squad container " + players);

        // The listener must be set before rows are created, because onCreateViewHolder attaches it
        // only when a row view is inflated.
        mAdapter.setOnClickListener(this);
        mAdapter.setData(players);
        listView.setAdapter(mAdapter);

        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), String.format(Locale.ENGLISH, "/kader/%s/index", mPosition));
    }

    @Override
    public void onClick(View v) {
        // Relies on onBindViewHolder having tagged the row with its SquadModel.
        final SquadModel player = (SquadModel) v.getTag();
        // Using the child fragment manager ties the dialog to this fragment's lifecycle.
        PlayerCardFragment.newInstance(player, mPosition).show(getChildFragmentManager(), "PlayerCardFragment");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_player_list;
    }

    /**
     * Keeps the list it is given, without copying, and a null list simply shows no rows.
     */
    public static class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerHolder> {
        private List<SquadModel> mPlayers;
        private View.OnClickListener mImplOnClick;

        public void setData(List<SquadModel> players) {
            mPlayers = players;
            Log.d("2k", "list frag squad container " + mPlayers);
            notifyDataSetChanged();
        }

        public void setOnClickListener(View.OnClickListener implOnClick) {
            mImplOnClick = implOnClick;
        }

        @Override
        public PlayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_player, parent, false);
            // One shared listener per row view. The tapped player is identified by the tag set at
            // bind time, not by position.
            layout.setOnClickListener(mImplOnClick);
            return new PlayerHolder(layout);
        }

        @Override
        public void onBindViewHolder(PlayerHolder holder, int position) {
            final SquadModel player = mPlayers.get(position);
            holder.itemView.setTag(player);
            // Concatenating with "" turns the int into text, whereas setText(int) would treat it
            // as a string resource id. A null name is shown as "null".
            holder.number.setText("" + player.getNumberInt());
            holder.name.setText("" + player.getName());
        }

        @Override
        public int getItemCount() {
            return mPlayers != null ? mPlayers.size() : 0;
        }

        /**
         * Caches the number and name views looked up once in the constructor.
         */
        public static class PlayerHolder extends RecyclerView.ViewHolder {
            public final TextView number;
            public final TextView name;

            public PlayerHolder(View layout) {
                super(layout);
                number = (TextView) layout.findViewById(R.id.player_number);
                name = (TextView) layout.findViewById(R.id.player_name);
            }
        }
    }
}
