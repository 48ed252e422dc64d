package com.galvimex.andsportfive.bo.match;

import com.galvimex.andsportfive.bo.ItemDateable;

/** A live ticker event of a match (goal, card, substitution, period start/end or comment). */
public class MatchEvent implements ItemDateable {
    public long event_id;
    /** e.g. "goal_event", "card_comment_event", "timetable_action_event", "comment_event". */
    public String event_type;
    public String event_comment;
    /** Minute of play; negative if none. */
    public int event_elapsed;
    public int event_period;
    /** "period_start" or "period_end" on timetable events. */
    public String timetable_action;
    /** Epoch milliseconds. */
    public long date;
    public int fk_club_id;
    public int fk_team_id;
    public int commentingClubId;
    public long recipientId;
    public long goal_player_id;
    public String goal_player_full_name;
    public String team_name;
    public int final_score;
    public int opponent_final_score;
    /** "yellow", "yellow-red", "red" on cards; "own-goal" on own goals. */
    public String card_type;
    public boolean send_as_notification;
    public SubstitutionPlayer substitutionInPlayer;
    public SubstitutionPlayer substitutionOutPlayer;

    public boolean isGoal() {
        return "goal_event".equals(event_type);
    }

    public boolean isGoalComment() {
        return "goal_comment_event".equals(event_type);
    }

    public boolean isCard() {
        return "card_event".equals(event_type);
    }

    public boolean isCardComment() {
        return "card_comment_event".equals(event_type);
    }

    public boolean isRedCard() {
        return "red".equals(card_type);
    }

    public boolean isYellowCard() {
        return "yellow".equals(card_type);
    }

    public boolean isYellowRedCard() {
        return "yellow-red".equals(card_type);
    }

    public boolean isSubstitution() {
        return "substitution_event".equals(event_type);
    }

    public boolean isSubstitutionComment() {
        return "substitution_comment_event".equals(event_type);
    }

    public boolean isTimeTableEvent() {
        return "timetable_action_event".equals(event_type);
    }

    public boolean isTimeTableCommentEvent() {
        return "timetable_action_comment_event".equals(event_type);
    }

    public boolean isPeriodStart() {
        return "period_start".equals(timetable_action);
    }

    public boolean isPeriodEnd() {
        return "period_end".equals(timetable_action);
    }

    /** The minute as "67'", or "" without a minute. */
    public String getTimeToDisplay() {
        return event_elapsed < 0 ? "" : event_elapsed + "'";
    }

    /** The minute put into the given format (one %s). */
    public String getEventFormattedMinute(String format) {
        return String.format(format, event_elapsed);
    }

    @Override
    public long getItemDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MatchEvent && ((MatchEvent) o).event_id == event_id;
    }

    @Override
    public int hashCode() {
        return (int) (event_id ^ (event_id >>> 32));
    }
}
