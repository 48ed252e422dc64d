/*
 * Shows a match lineup as one scrolling list: a row of team logos, then rows pairing home and away
 * starters side by side, then a bench header, then rows pairing the substitutes. setLiveMatch
 * flattens the match into a data list of Integer markers and player Pairs, and getItemViewType
 * reads the row kind back from those entries. The bind methods then look up each player's
 * substitutions, goals and cards in the same stored match. LineupDecoration paints one colour
 * behind everything from the bench header down to the bottom of the list.
 */
package com.galvimex.andbraunschweig.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bumptech.glide.Glide;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andsportfive.bo.match.LiveMatch;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.bo.match.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineupAdapter2 extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Row kinds. The logo and bench values are also stored directly in the data list as markers,
     * so their values double as view types.
     */
    public static final int TYPE_PLAYERS = 0;
    public static final int TYPE_LOGO = 1;
    public static final int TYPE_BENCH = 2;

    /**
     * Paints a filled rectangle of the given colour behind the rows, from the bench header row to
     * the bottom of the list.
     */
    public static class LineupDecoration extends RecyclerView.ItemDecoration {

        private final Paint paint = new Paint();

        public LineupDecoration(int color) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);

            // getTop gives -1 when no bench header view is attached, for example when it has
            // scrolled out of view, and then nothing is painted.
            final int top = getTop(parent);
            if (top < 0) return;

            // Example: a bench header at y=420 in an 800-pixel-tall list gives a rectangle from
            // 420 to 800 across the full width. onDraw runs before the rows draw, so the rectangle
            // sits behind them.
            c.drawRect(0, top, parent.getMeasuredWidth(), parent.getMeasuredHeight(), paint);
        }

        /**
         * Scans only the child views that are attached right now. If more than one bench row is
         * attached, Math.max makes the lowest top win.
         */
        private int getTop(RecyclerView parent) {
            int top = -1;
            for (int index = 0; index < parent.getChildCount(); index++) {
                View child = parent.getChildAt(index);
                RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
                final int type = viewHolder.getItemViewType();
                if (TYPE_BENCH == type) {
                    top = Math.max(top, child.getTop());
                }
            }
            return top;
        }
    }

    class LogoHolder extends ViewHolder {

        public final ImageView home;
        public final ImageView away;

        public LogoHolder(View itemView) {
            super(itemView);
            home = itemView.findViewById(R.id.home);
            away = itemView.findViewById(R.id.away);
        }
    }

    /**
     * Used both for player-pair rows and for the bench header row. The two containers hold the
     * home and away halves of a pair.
     */
    class PlayerHolder extends ViewHolder {

        private View homeContainer;

        private View awayContainer;

        public PlayerHolder(View itemView) {
            super(itemView);
            homeContainer = itemView.findViewById(R.id.home_container);
            awayContainer = itemView.findViewById(R.id.away_container);
        }
    }

    /**
     * Read by the lookups during binding. getItemCount reports zero while it is null.
     */
    private LiveMatch liveMatch;

    /**
     * Flat row model. Integer entries are logo or bench markers, and Pair entries hold one home
     * and one away player, either of which may be null.
     */
    private final List<Object> data = new ArrayList<>();

    public void setLiveMatch(LiveMatch liveMatch) {
        // Cleared first so that a null match leaves an empty list rather than the previous lineup.
        data.clear();

        this.liveMatch = liveMatch;
        if (liveMatch != null) {
            // TYPE_LOGO is autoboxed to an Integer, which getItemViewType recognises through
            // instanceof.
            data.add(TYPE_LOGO); // logo

            List<Player> starters = new ArrayList<>();
            List<Player> bench = new ArrayList<>();
            // Splits each squad by isStarter and keeps list order, so row N pairs the Nth home and
            // the Nth away player of the same group.
            for (Player player : liveMatch.mTeam1Players) {
                if (player.isStarter()) {
                    starters.add(player);
                } else {
                    bench.add(player);
                }
            }

            List<Player> awayStarters = new ArrayList<>();
            List<Player> awayBench = new ArrayList<>();
            for (Player player : liveMatch.mTeam2Players) {
                if (player.isStarter()) {
                    awayStarters.add(player);
                } else {
                    awayBench.add(player);
                }
            }

            // Rows run to the longer side. For example, 11 home and 10 away starters give 11 rows,
            // and the last row gets a null away player from getPlayer.
            for (int index = 0; index < Math.max(starters.size(), awayStarters.size()); index++) {
                Pair<Player, Player> pair = Pair.create(getPlayer(starters, index), getPlayer(awayStarters, index));
                data.add(pair);
            }

            data.add(TYPE_BENCH); // bench

            for (int index = 0; index < Math.max(bench.size(), awayBench.size()); index++) {
                Pair<Player, Player> pair = Pair.create(getPlayer(bench, index), getPlayer(awayBench, index));
                data.add(pair);
            }

        }
        // A full refresh, because the whole list is rebuilt.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);

        // Markers return their own value as the view type.
        if (item instanceof Integer) {
            return (int) item;
        }

        if (item instanceof Pair) {
            return TYPE_PLAYERS;
        }

        throw new IllegalArgumentException("Unknonw type for position: " + position + ", object: " + item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_PLAYERS: {
                final View itemView = inflater.inflate(R.layout.list_item_lineup_players, parent, false);
                return new PlayerHolder(itemView);
            }
            case TYPE_LOGO: {
                final View itemView = inflater.inflate(R.layout.list_item_lineup_logos, parent, false);
                return new LogoHolder(itemView);
            }
            case TYPE_BENCH: {
                final View itemView = inflater.inflate(R.layout.list_item_lineup_bench, parent, false);
                return new PlayerHolder(itemView);
            }
        }

        // Reached only for view types outside the three constants.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The bench header row is left unbound; only player pairs and the logo row receive data.
        final int type = getItemViewType(position);
        switch (type) {
            case TYPE_PLAYERS: {
                PlayerHolder playerHolder = (PlayerHolder) holder;
                // The unchecked cast relies on setLiveMatch storing nothing but Player pairs as
                // Pair entries.
                Pair<Player, Player> pair = (Pair<Player, Player>) data.get(position);
                fillPlayers(playerHolder, pair);
                break;
            }
            case TYPE_LOGO: {
                LogoHolder logoHolder = (LogoHolder) holder;
                fillLogo(logoHolder);
                break;
            }
        }
    }

    /**
     * Returns null past the end of the list, so the shorter side of a row gets an empty cell.
     */
    private Player getPlayer(List<Player> list, int index) {
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }

        return null;
    }

    private void fillPlayers(PlayerHolder holder, Pair<Player, Player> pair) {
        fillPlayer(holder.homeContainer, pair.first, true);
        fillPlayer(holder.awayContainer, pair.second, false);
    }

    /**
     * Every view's visibility is set in both branches because a recycled row still carries the
     * state of its previous player.
     */
    private void fillPlayer(View container, Player player, boolean isHome) {
        if (player != null) {
            container.setVisibility(View.VISIBLE);
            ((TextView) container.findViewById(R.id.shirt)).setText(String.valueOf(player.shirt));
            ((TextView) container.findViewById(R.id.name)).setText(String.valueOf(player.name));
            // Hidden by default and shown again only when a substitution is found, so a recycled
            // row never keeps an old number.
            container.findViewById(R.id.sub_number).setVisibility(View.GONE);

            final MatchEvent subIn = findSubIn(player);
            if (subIn != null) {
                container.findViewById(R.id.sub_in).setVisibility(View.VISIBLE);
                container.findViewById(R.id.sub_number).setVisibility(View.VISIBLE);
                // Shown 1-based, so a team's first substitution reads 1. When a player was both
                // brought on and taken off, the sub-out block runs later and its number replaces
                // this one.
                int subInIndex = getSubstitutionNumber(subIn, isHome);
                if (subInIndex != -1) {
                    ((TextView) container.findViewById(R.id.sub_number)).setText(String.valueOf(subInIndex + 1));
                }
            } else {
                container.findViewById(R.id.sub_in).setVisibility(View.GONE);
            }

            final MatchEvent subOut = findSubOut(player);
            if (subOut != null) {
                container.findViewById(R.id.sub_number).setVisibility(View.VISIBLE);
                container.findViewById(R.id.sub_out).setVisibility(View.VISIBLE);
                int subOutIndex = getSubstitutionNumber(subOut, isHome);
                if (subOutIndex != -1) {
                    ((TextView) container.findViewById(R.id.sub_number)).setText(String.valueOf(subOutIndex + 1));
                }
            } else {
                container.findViewById(R.id.sub_out).setVisibility(View.GONE);
            }

            // findGoals returns an empty list, never null.
            final ArrayList<MatchEvent> goals = findGoals(player);
            if (goals != null && goals.size() > 0) {
                for (MatchEvent goal : goals) {
                    container.findViewById(R.id.goal).setVisibility(View.VISIBLE);
                    if (goal.card_type != null && goal.card_type.equals("own-goal")) {
                        ((ImageView) container.findViewById(R.id.goal)).setImageResource(R.drawable.match_center_lineup_goal);
                    } else {
                        ((ImageView) container.findViewById(R.id.goal)).setImageResource(R.drawable.match_center_lineup_goal);
                    }
                }
                // Two or more goals add a count text; for example, 2 goals formats multi_goal with
                // 2.
                if (goals.size() > 1) {
                    ((TextView) container.findViewById(R.id.player_goal_text)).setText(container.getContext().getString(R.string.multi_goal, goals.size()));
                    container.findViewById(R.id.player_goal_text).setVisibility(View.VISIBLE);
                } else {
                    container.findViewById(R.id.player_goal_text).setVisibility(View.GONE);
                }

            } else {
                container.findViewById(R.id.goal).setVisibility(View.GONE);
                container.findViewById(R.id.player_goal_text).setVisibility(View.GONE);
            }

            // Only the first card found for the player is shown. Yellow and yellow-red are checked
            // first, and any other card gets the red image.
            final MatchEvent card = findCard(player);
            if (card != null) {
                final ImageView imageView = container.findViewById(R.id.card);
                imageView.setVisibility(View.VISIBLE);
                if (card.isYellowCard()) {
                    imageView.setImageResource(R.drawable.match_center_lineup_yellow_card);
                } else if (card.isYellowRedCard()) {
                    imageView.setImageResource(R.drawable.match_center_lineup_yellow_red_card);
                } else {
                    imageView.setImageResource(R.drawable.match_center_lineup_red_card);
                }
            } else {
                container.findViewById(R.id.card).setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the empty half's space, so the other side stays in
            // its column.
            container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Numbers a substitution within its own team. The shared substitution list is sorted by
     * elapsed minute and split into home events (team id equal to the home team's) and all others.
     * The event is then found by an equal event_comment. Example: with home substitutions at 60,
     * 75 and 80 minutes, the 75-minute one returns 1 and is shown as 2.
     */
    private int getSubstitutionNumber(MatchEvent substitution, boolean isHome) {
        List<MatchEvent> result = liveMatch.substitutions;
        // Collections.sort works in place, so this also reorders liveMatch.substitutions, which is
        // the order findSubIn and findSubOut then scan.
        Collections.sort(result, new Comparator<MatchEvent>() {
            @Override
            public int compare(MatchEvent o1, MatchEvent o2) {
                return o1.event_elapsed - o2.event_elapsed;
            }
        });
        List<MatchEvent> homeSubstitutions = new ArrayList<>();
        List<MatchEvent> awaySubstitutions = new ArrayList<>();
        for (MatchEvent event : result) {
            final int fkTeamId = event.fk_team_id;
            if (fkTeamId == liveMatch.match.homeTeam.teamId) {
                homeSubstitutions.add(event);
            } else {
                awaySubstitutions.add(event);
            }
        }
        // For the away side the variable is pointed at the away list, so one loop serves both
        // teams.
        if (!isHome) {
            homeSubstitutions = awaySubstitutions;
        }
        for (int i = 0; i < homeSubstitutions.size(); i++) {
            // Matches by comment text, not by identity. The first equal comment in the team's list
            // sets the index, and -1 means nothing matched.
            if (substitution.event_comment.equals(homeSubstitutions.get(i).event_comment)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first substitution that brings this player on, matched by id, or null when there
     * is none or no match is set.
     */
    private MatchEvent findSubIn(Player player) {
        if (null != liveMatch) {
            for (MatchEvent substitution : liveMatch.substitutions) {
                if (substitution.substitutionInPlayer.id == player.id) {
                    return substitution;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first substitution that takes this player off, matched by id, or null.
     */
    private MatchEvent findSubOut(Player player) {
        if (null != liveMatch) {
            for (MatchEvent substitution : liveMatch.substitutions) {
                if (substitution.substitutionOutPlayer.id == player.id) {
                    return substitution;
                }
            }
        }
        return null;
    }

    /**
     * Collects every goal credited to the player's id, in the match's goal order.
     */
    private ArrayList<MatchEvent> findGoals(Player player) {
        ArrayList<MatchEvent> goals = new ArrayList<>();
        if (null != liveMatch) {
            for (MatchEvent goal : liveMatch.goals) {
                if (goal.goal_player_id == player.id) {
                    goals.add(goal);
                }
            }
        }
        return goals;
    }

    /**
     * Returns the first card whose recipient id matches, so at most one card per player reaches
     * the row.
     */
    private MatchEvent findCard(Player player) {
        if (null != liveMatch) {
            for (MatchEvent card : liveMatch.cards) {
                if (card.recipientId == player.id)
                    return card;
            }
        }
        return null;
    }

    private void fillLogo(LogoHolder holder) {
        final Context context = holder.itemView.getContext();
        // fitCenter scales each logo to fit its view without cropping. This runs only with a match
        // set, because getItemCount reports no rows otherwise.
        Glide.with(context).load(liveMatch.match.homeTeam.logoMedium).fitCenter().into(holder.home);
        Glide.with(context).load(liveMatch.match.awayTeam.logoMedium).fitCenter().into(holder.away);
    }


    @Override
    public int getItemCount() {
        // Zero while no match is set, whatever the data list holds.
        return (liveMatch != null) ? data.size() : 0;
    }
}
