package com.galvimex.andsportfive.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvimex.andsportfive.R;
import com.galvimex.andsportfive.bo.ClubTournament;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The app's stored settings: push tags, stage server switch, and the club's tournaments. */
public final class PreferenceUtils {

    private static final String KEY_ALERTS_TAGS = "alerts_tags";
    private static final String KEY_USE_STAGE = "use_stage";

    private static SharedPreferences sPrefs;
    private static ClubTournament sChampionship;
    private static ClubTournament sPokal;

    private PreferenceUtils() {
    }

    /** Called once by the application before any other method. */
    public static void init(Context context) {
        sPrefs = context.getSharedPreferences("sportfive", Context.MODE_PRIVATE);
        final int teamId = context.getResources().getInteger(R.integer.team_id);
        sChampionship = new ClubTournament(Integer.parseInt(context.getString(R.string.comp_id_bundesliga_2)), teamId,
                context.getString(R.string.tournament_name_championship));
        sPokal = new ClubTournament(Integer.parseInt(context.getString(R.string.comp_id_pokal)), teamId,
                context.getString(R.string.tournament_name_pokal));
    }

    /** Stores which of all tags are enabled. */
    public static void saveAlertsTags(List<String> allTags, List<String> enabledTags) {
        final Set<String> enabled = new HashSet<>(enabledTags);
        enabled.retainAll(allTags);
        sPrefs.edit().putStringSet(KEY_ALERTS_TAGS, enabled).apply();
    }

    /** The enabled ones of all tags; all of them until the user saved a choice. */
    public static List<String> getAlertsTags(List<String> allTags) {
        final Set<String> enabled = sPrefs.getStringSet(KEY_ALERTS_TAGS, null);
        final List<String> result = new ArrayList<>();
        for (String tag : allTags) {
            if (enabled == null || enabled.contains(tag)) {
                result.add(tag);
            }
        }
        return result;
    }

    public static void setUseStage(boolean useStage) {
        sPrefs.edit().putBoolean(KEY_USE_STAGE, useStage).apply();
    }

    public static boolean shouldUseStage() {
        return sPrefs.getBoolean(KEY_USE_STAGE, false);
    }

    public static ClubTournament getClubTournament(ClubTournament.Type type) {
        return type == ClubTournament.Type.DFB_POKAL ? sPokal : sChampionship;
    }

    /** The club's tournament with the given id; any other id gets the club's team and no name. */
    public static ClubTournament getClubTournament(int tournamentId) {
        if (tournamentId == sPokal.tournamentId) {
            return sPokal;
        }
        if (tournamentId == sChampionship.tournamentId) {
            return sChampionship;
        }
        return new ClubTournament(tournamentId, sChampionship.teamId, "");
    }
}
