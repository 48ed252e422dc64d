/*
 * Models one match parsed from JSON and made parcelable through JsonParcelable. Status checks
 * compare match_status with fixed strings; a null status makes every check false. Competition
 * checks compare fk_tournament_id with ids kept as string resources, so they need a Context.
 * Equality and hashing rest on match_id alone.
 */
package com.galvimex.andsportfive.bo.match;

import android.content.Context;

import com.galvimex.andsportfive.R;
import com.galvimex.sportfive.model.JsonParcelable;

import java.util.Date;

/** A match of a tournament: teams, score, kick-off and state. Equal matches share a match_id. */
public class Match extends JsonParcelable {
    /**
     * Parcelable creator built by the JsonParcelable helper for this class.
     */
    public static final Creator<Match> CREATOR = creator(Match.class);

    public long match_id;
    public int fk_tournament_id;
    public int match_round_id;
    public String tournament_name;
    public String roundName;
    public Date match_date;
    public boolean is_today;
    /** "scheduled", "live", "finished" or "postponed". */
    public String match_status;
    /** False while the kick-off time is only assumed (the day is fixed). */
    public boolean time_definite;
    public boolean has_lineup;
    public boolean has_comments;
    public TeamMatch homeTeam;
    public TeamMatch awayTeam;

    public Date getDate() {
        return match_date;
    }

    public boolean isToday() {
        return is_today;
    }

    public boolean isLive() {
        return "live".equals(match_status);
    }

    public boolean isFinished() {
        return "finished".equals(match_status);
    }

    public boolean isPostponed() {
        return "postponed".equals(match_status);
    }

    /**
     * Needs both sides and a live or finished match; a scheduled match with 0:0 shows no score.
     */
    public boolean hasScore() {
        return homeTeam != null && awayTeam != null && (isLive() || isFinished());
    }

    public boolean isTimeDefinite() {
        return time_definite;
    }

    public boolean isTimeAssumed() {
        return !time_definite;
    }

    public boolean hasLineup() {
        return has_lineup;
    }

    public boolean hasLineupOrComments() {
        return has_lineup || has_comments;
    }

    /** Whether the club played this match to the end and scored fewer goals than the opponent. */
    public boolean isTeamLost(int clubId) {
        // Unfinished matches or a missing side never count as a loss.
        if (!isFinished() || homeTeam == null || awayTeam == null) {
            return false;
        }
        // Example: the club is home with clubId 42 and the score is 1:2, so this is true. A draw
        // is false, and a club on neither side is false.
        return homeTeam.clubId == clubId ? homeTeam.score < awayTeam.score
                : awayTeam.clubId == clubId && awayTeam.score < homeTeam.score;
    }

    public boolean isBundesLiga(Context context) {
        return is(context, R.string.comp_id_bundesliga_2);
    }

    public boolean isPokal(Context context) {
        return isPokal(context, fk_tournament_id);
    }

    public static boolean isPokal(Context context, int tournamentId) {
        // The resource is read and parsed on every call; a non-numeric resource throws
        // NumberFormatException.
        return tournamentId == Integer.parseInt(context.getString(R.string.comp_id_pokal));
    }

    public boolean isRelegation(Context context) {
        return is(context, R.string.comp_id_relegation);
    }

    public boolean isEuropaLeague(Context context) {
        return is(context, R.string.comp_id_europa_league);
    }

    public boolean isChamiponsLeague(Context context) {
        return is(context, R.string.comp_id_champions_league);
    }

    /**
     * Shared by the competition checks; each one passes the string resource holding that
     * competition's id.
     */
    private boolean is(Context context, int compIdRes) {
        return fk_tournament_id == Integer.parseInt(context.getString(compIdRes));
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same match_id are equal even if their scores or status differ, so
        // a refreshed copy replaces the old one in sets and lists.
        return o instanceof Match && ((Match) o).match_id == match_id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id the same way Long.hashCode does, which keeps it consistent with
        // equals.
        return (int) (match_id ^ (match_id >>> 32));
    }
}
