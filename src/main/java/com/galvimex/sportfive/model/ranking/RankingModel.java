/*
 * Holds one table row as read-only values and derives the trend arrows from the current and
 * previous rank. The two trend methods never both return true; both return false when the ranks
 * are equal or no previous rank is set.
 */
package com.galvimex.sportfive.model.ranking;

/** A row of a table: club, rank, trend against the previous matchday, matches and goals. */
public class RankingModel {
    private long clubId;
    private String name;
    private String clubEmblemMedium;
    private int rank;
    /**
     * Zero or less means no previous rank is known, and both trend checks then return false.
     */
    private int previousRank;
    private int points;
    private int matches;
    private int wins;
    private int ties;
    private int losses;
    private int scoredFor;
    private int scoredAgainst;

    public long getClubId() {
        return clubId;
    }

    public String getName() {
        return name;
    }

    public String getClubEmblemMedium() {
        return clubEmblemMedium;
    }

    public int getRank() {
        return rank;
    }

    /**
     * A lower number is the better place: rank 3 with previousRank 5 gives true, rank 5 with
     * previousRank 3 gives false, and previousRank 0 gives false whatever the rank.
     */
    public boolean isUpTrend() {
        return previousRank > 0 && rank < previousRank;
    }

    /**
     * Mirror of isUpTrend: rank 7 with previousRank 4 gives true; equal ranks or previousRank 0
     * give false.
     */
    public boolean isDownTrend() {
        return previousRank > 0 && rank > previousRank;
    }

    public int getPoints() {
        return points;
    }

    public int getMatches() {
        return matches;
    }

    public int getWins() {
        return wins;
    }

    public int getTies() {
        return ties;
    }

    public int getLosses() {
        return losses;
    }

    public int getScoredFor() {
        return scoredFor;
    }

    public int getScoredAgainst() {
        return scoredAgainst;
    }
}
