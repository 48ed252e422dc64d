/*
 * Holds one scorer-list row as read-only values: the player's ids and names, a club logo URL, the
 * rank and three figures. Each getter returns its field unchanged and nothing is computed in the
 * class.
 */
package com.galvimex.sportfive.model.playerstats;

/** A row of a scorer list: player, club logo, rank, goals, assists and points (goals + assists). */
public class PlayerStatsModel {
    private long id;
    private long clubId;
    private String name;
    private String nickname;
    private String logoUrlMini;
    private int rank;
    private int goals;
    private int assists;
    /**
     * Stored as given, not summed from goals and assists here; getPoints returns this field as it
     * is.
     */
    private int points;

    public long getId() {
        return id;
    }

    public long getClubId() {
        return clubId;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLogoUrlMini() {
        return logoUrlMini;
    }

    public int getRank() {
        return rank;
    }

    public int getGoals() {
        return goals;
    }

    public int getAssists() {
        return assists;
    }

    public int getPoints() {
        return points;
    }
}
