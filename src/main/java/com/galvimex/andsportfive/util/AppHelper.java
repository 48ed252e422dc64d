package com.galvimex.andsportfive.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.galvimex.andsportfive.R;
import com.galvimex.andsportfive.bo.Configuration;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.squad.SquadModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Framework helpers: build flavour, the app's club, player ages and the live ticker's event filter.
 */
public final class AppHelper {

    private AppHelper() {
    }

    /**
     * True only in a debuggable build.
     */
    public static boolean isDev() {
        return (SportfiveRxApplication.getInstance().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The app's club id (string resource club_id).
     */
    public static String getCurrentClubId() {
        return SportfiveRxApplication.getInstance().getString(R.string.club_id);
    }

    /**
     * The player's age in whole years today, or "-" without a birthday.
     */
    public static String getPlayerAges(SquadModel player) {
        if (player.getBirthday() == null) {
            return "-";
        }
        final Calendar birth = Calendar.getInstance();
        birth.setTime(player.getBirthday());
        final Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return String.valueOf(age);
    }

    /**
     * The events the live ticker shows, in the given order: events commented for another club are
     * dropped, so is the end of the second half outside the cup (extra time may follow there), and
     * of each plain/comment pair of substitutions, cards and timetable actions the configuration
     * keeps one. Null events give an empty list; the result is always a new, mutable list.
     */
    public static List<MatchEvent> filterEvents(Context context, Configuration config, Match match,
            List<MatchEvent> events) {
        final List<MatchEvent> filtered = new ArrayList<>();
        if (events == null) {
            return filtered;
        }
        final Context app = context != null ? context.getApplicationContext() : SportfiveRxApplication.getInstance();
        final int clubId = Integer.parseInt(app.getString(R.string.club_id));
        final boolean cup = match != null && match.isPokal(app);
        for (MatchEvent event : events) {
            if (event.commentingClubId > 0 && event.commentingClubId != clubId) {
                continue;
            }
            if (!cup && event.event_period == 2 && event.isPeriodEnd()) {
                continue;
            }
            if (config == null || isShownByConfig(event, config)) {
                filtered.add(event);
            }
        }
        return filtered;
    }

    private static boolean isShownByConfig(MatchEvent event, Configuration config) {
        if (event.isSubstitution()) {
            return !config.isSubstitutionComments;
        } else if (event.isSubstitutionComment()) {
            return config.isSubstitutionComments;
        } else if (event.isCard()) {
            return !config.isCardComments;
        } else if (event.isCardComment()) {
            return config.isCardComments;
        } else if (event.isTimeTableEvent()) {
            return !config.isTimetableComments;
        } else if (event.isTimeTableCommentEvent()) {
            return config.isTimetableComments;
        }
        return true;
    }
}
