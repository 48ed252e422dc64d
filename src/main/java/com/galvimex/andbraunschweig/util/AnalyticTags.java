/*
 * Holds the string constants used for analytics: screen paths, page titles, event categories,
 * actions, labels and competition names. Many are format patterns with %s or %d slots that callers
 * fill with String.format. The two getMatchCenterPageName overloads fill the single competition
 * slot of the match-center patterns using a fixed German locale.
 */
package com.galvimex.andbraunschweig.util;

import java.util.Locale;

public class AnalyticTags {

    /**
     * Appended as the last path segment of list pages, so NEWS becomes /news/index.
     */
    public static final String INDEX = "index";

    //Standart Screen Views (page paths)
    public static final String HOME = "/home";
    public static final String MENU = "/menu";
    public static final String MENU_RANKING = "/tabelle";
    public static final String ALERTS = "/einstellungen";
    public static final String NEWS = "/news/" + INDEX;
    /**
     * One %s for the news id: formatting with 42 gives /news/42.
     */
    public static final String NEWS_DETAIL = "/news" + "/%s"; //relativePage + "/news/news_id
    public static final String NEWS_MORE = "/anfahrt/" + INDEX;
    public static final String SPLASH = "/splash";

    public static final String ALL_SOCIAL_NETWORKS = "/social" + "/alles";

    public static final String PAGE_GALLERY = "/bilder/" + INDEX;
    /**
     * The gallery name goes in the middle, so Training gives /bilder/Training/index.
     */
    public static final String PAGE_GALLERY_NAME = "/bilder" + "/%s/" + INDEX; // relativePage + "/bilder"+ pageName
    /**
     * %s is the gallery name and %d must be an integer position; passing a string there makes
     * String.format throw IllegalFormatConversionException.
     */
    public static final String PAGE_GALLERY_IMAGE_DETAIL = "/bilder" + "/%s" + "/%d"; //relativePage + "/bilder" + pageName + "/imagePosition"

    /* Matchcenter */
    public static final String MATCHCENTER_MATCH_DAY = "/matchcenter/%s/spieltag";
    public static final String MATCHCENTER_STATS = "/matchcenter/%s/statistiken";
    public static final String MATCHCENTER_LIVE = "/matchcenter/%s/live";
    public static final String MATCHCENTER_LINEUP = "/matchcenter/%s/aufstellung";

    public static final String MATCHCENTER_SCHEDULE = "/matchcenter/%s/spielplan";
    public static final String MATCHCENTER_RANKING = "/matchcenter/%s/tabelle";
    public static final String MATCHCENTER_SCORER = "/matchcenter/%s/scorer";
    /**
     * The non-ASCII letter here, and the space in MATCHCENTER_FAIR_PLAY, are kept as part of the
     * path.
     */
    public static final String MATCHCENTER_GOAL_SCORERS = "/matchcenter/%s/torjäger";

    public static final String MATCHCENTER_FAIR_PLAY = "/matchcenter/%s/fair play";
    public static final String MATCHCENTER_SQUAD = "/matchcenter/%s/kader";
    /**
     * Takes two values, team id then player id, so it must be formatted directly; both
     * getMatchCenterPageName overloads pass just one argument.
     */
    public static final String MATCHCENTER_SQUAD_DETAILS = "/matchcenter/%s/kader/%s"; //relative page + team id + player id

    // tags for pages from clubs TabBar
    public static final String WEB_TICKETS = "/tickets/%s";
    public static final String WEB_SHOP = "/shop/%s";
    public static final String WEB_PLAYER_OF_DAY = "/spieler_des_tages/%s";
    public static final String WEB_TIPS = "/tippspiel/%s";
    public static final String WEB_1967 = "/1967";
    public static final String WEB_CONTACT = "/kontakt";

    // social:
    public static final String SOCIAL_FACEBOOK = "/social" + "/facebook"; // rel page + /social + /facebook
    public static final String SOCIAL_TWITTER = "/social" + "/twitter"; // rel page + /social + /twitter
    public static final String SOCIAL_INSTAGRAM = "/social" + "/instagram"; // rel page + /social + /instagram
    public static final String SOCIAL_KABINE = "/social" + "/kabine"; // rel page + /social + /kabine

    // squad:
    public static final String SQUAD_POSITION = "/kader" + "/%s/" + INDEX; // relative page + /kader + position + index
    public static final String SQUAD_POSITION_AND_PLAYER_NAME = "/kader" + "/%s" + "/%s"; // relative page + /kader + position + player name

    //videos
    public static final String VIDEOS = "/home" + "/videos/" + INDEX; //relative page + /home/videos + index
    public static final String VIDEOS_DETAIL = "/home" + "/videos" +"/%s"; //relative page + /home/videos + video_title

    //club page
    public static final String CLUB_PAGE_CREDITS = "/impressum";
    public static final String CLUB_PAGE_CONFIDENTIAL = "/datenschutz";
    public static final String CLUB_PAGE_67 = "/67";

    /********************************************************/
    //Standart Screen Views (page titles)
    public static final String LEVEL_2 = "/%s/%s";//level1/level2

    //Event tag, Event action, Event label
    public static final String CATEGORY_CONTENT_INTERACTION = "Content_Interaction";
    public static final String CATEGORY_APP_OPENED_BY_PUSH = "App_opened_by_push";
    public static final String CATEGORY_ENGAGEMENT = "Engagement";

    public static final String ACTION_READ_50 = "Read-50%";
    public static final String ACTION_READ_100 = "Read-100%";
    public static final String ACTION_OPEN_PUSH = "Open_push";
    public static final String ACTION_SHARE = "Share";
    public static final String ACTION_VIEW = "View";

    /**
     * %s is filled by the caller, so 17 gives News:_17.
     */
    public static final String LABEL_NEWS = "News:_%s";
    public static final String LABEL_INTERSTITIAL = "Interstitial %s";
    public static final String LABEL_IMAGE = "IMAGE";

    //extraCompetition
    public static final String BUNDESLIGA = "bundesliga";
    public static final String DFB_POKAL = "dfb-pokal";

    public static final String MAGAZINE = "magazin";

    public static String getMatchCenterPageName(String pattern, boolean isBundesliga) {
        // true gives bundesliga and false gives dfb-pokal, so MATCHCENTER_LIVE becomes
        // /matchcenter/bundesliga/live or /matchcenter/dfb-pokal/live. The fixed locale keeps the
        // result independent of the device's locale settings.
        return String.format(Locale.GERMANY, pattern, isBundesliga ? BUNDESLIGA : DFB_POKAL);
    }

    public static String getMatchCenterPageName(String pattern, String extraCompetition) {
        // Passes the competition string through unchanged: magazin in MATCHCENTER_SCHEDULE gives
        // /matchcenter/magazin/spielplan, and a null competition is printed as null.
        return String.format(Locale.GERMANY, pattern, extraCompetition);
    }
}
