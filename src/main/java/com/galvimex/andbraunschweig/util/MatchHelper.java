/*
 * Binds Match data into the row views held by BaseMatchViewHolder: team logos, score or status
 * text and colour, date, live badge and match-day title. The full binder fills all of these, while
 * the shorter one fills only logos, score and live badge. Both read resources through the
 * application context of the row view. Both assume the score and live views exist; the logo views
 * may be null because loadLogo checks them.
 */
package com.galvimex.andbraunschweig.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andsportfive.bo.match.Match;

public class MatchHelper {

    /**
     * The score text is set twice. The later if-chain decides the final text, and it also turns a
     * postponed match with an assumed time blue even if it is flagged live.
     */
    public static void onBindSimpleMatchView(final BaseMatchViewHolder holder, Match item) {
        Context context = holder.itemView.getContext().getApplicationContext();

        AppHelper.loadLogo(holder.homeLogo, item.homeTeam);
        AppHelper.loadLogo(holder.awayLogo, item.awayTeam);

        if (item.hasScore()) {
            holder.scoreView.setText(context.getString(R.string.match_score_format, item.homeTeam.score, item.awayTeam.score));
        } else {
            holder.scoreView.setText(R.string.match_no_score);
        }

        holder.scoreView.setTextColor(ContextCompat.getColor(context, item.isLive()
                ? R.color.app_red
                : R.color.app_blue));

        // A postponed match with an assumed time shows the postponed label instead of any score.
        if (item.isPostponed() && item.isTimeAssumed()) {
            holder.scoreView.setText(R.string.match_score_postponed);
            holder.scoreView.setTextColor(context.getResources().getColor(R.color.app_blue));
        } else if (item.hasScore()) {
            holder.scoreView.setText(context.getString(R.string.match_score_format, item.homeTeam.score, item.awayTeam.score));
        } else {
            holder.scoreView.setText(R.string.match_no_score);
        }

        // The date view is optional in the layout. A definite time shows date and time; otherwise
        // the day is shown with the not_yet_terminated string.
        if (holder.matchDate != null) {
            if (item.isTimeDefinite()) {
                holder.matchDate.setText(AppHelper.getGenericTimeFormat().format(item.match_date));
            } else {
                holder.matchDate.setText(AppHelper.getDayFormat().format(item.match_date) + " - " + context.getString(R.string.not_yet_terminated));
            }
            // Hidden for live matches and for postponed matches with an assumed time, since the
            // score view already shows their status.
            holder.matchDate.setVisibility((item.isPostponed() && item.isTimeAssumed()) || item.isLive() ? View.GONE : View.VISIBLE);
        }

        holder.textLive.setVisibility(item.isLive() ? View.VISIBLE : View.GONE);
        holder.tvTitle.setText(AppHelper.getMatchDayName(context, item));
    }

    /**
     * Reduced binder for rows without date or title, using the same logo, score, colour and live
     * rules as onBindSimpleMatchView.
     */
    public static void onBindSimpleMatchViewNew(final BaseMatchViewHolder holder, Match item) {
        Context context = holder.itemView.getContext().getApplicationContext();

        AppHelper.loadLogo(holder.homeLogo, item.homeTeam);
        AppHelper.loadLogo(holder.awayLogo, item.awayTeam);
        holder.scoreView.setTextColor(item.isLive()
                ? context.getResources().getColor(R.color.app_red)
                : context.getResources().getColor(R.color.app_blue));

        if (item.isPostponed() && item.isTimeAssumed()) {
            holder.scoreView.setText(R.string.match_score_postponed);
            holder.scoreView.setTextColor(context.getResources().getColor(R.color.app_blue));
        } else if (item.hasScore()) {
            holder.scoreView.setText(context.getString(R.string.match_score_format, item.homeTeam.score, item.awayTeam.score));
        } else {
            holder.scoreView.setText(R.string.match_no_score);
        }

        holder.textLive.setVisibility(item.isLive() ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up each child once at creation so binding does not repeat findViewById. An id missing
     * from the row layout leaves its field null, and the binders handle that only for matchDate
     * and the two logos.
     */
    public static class BaseMatchViewHolder extends RecyclerView.ViewHolder {

        public ImageView homeLogo, awayLogo;
        public TextView scoreView, matchDate, textLive, tvTitle;

        public BaseMatchViewHolder(View itemView) {
            super(itemView);
            homeLogo = itemView.findViewById(R.id.image_team_home);
            awayLogo = itemView.findViewById(R.id.image_team_away);
            scoreView = itemView.findViewById(R.id.text_match_score);
            matchDate = itemView.findViewById(R.id.text_match_date);
            textLive = itemView.findViewById(R.id.text_match_live);
            tvTitle = itemView.findViewById(R.id.text_match_day);
        }
    }

}
