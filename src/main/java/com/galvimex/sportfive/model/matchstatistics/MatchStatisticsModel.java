/*
 * Holds one team's match figures as read-only values: three shares as floats and seven counts as
 * ints, each returned unchanged by a plain getter. Nothing in the class writes the fields, so any
 * field not filled from outside reads as Java's default, 0 or 0.0.
 */
package com.galvimex.sportfive.model.matchstatistics;

/** One team's statistics of a match; percentages are 0-100. */
public class MatchStatisticsModel {
    private float possession;
    private float accuracyPasses;
    private float duelsWon;
    private int corners;
    private int offsides;
    private int shots;
    /**
     * Kept apart from shots; nothing here checks it against that total.
     */
    private int shotsOnGoal;
    private int fouls;
    private int passes;
    private int crosses;

    public float getPossession() {
        return possession;
    }

    public float getAccuracyPasses() {
        return accuracyPasses;
    }

    public float getDuelsWon() {
        return duelsWon;
    }

    public int getCorners() {
        return corners;
    }

    public int getOffsides() {
        return offsides;
    }

    public int getShots() {
        return shots;
    }

    public int getShotsOnGoal() {
        return shotsOnGoal;
    }

    public int getFouls() {
        return fouls;
    }

    public int getPasses() {
        return passes;
    }

    public int getCrosses() {
        return crosses;
    }
}
