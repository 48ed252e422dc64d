package com.galvimex.sportfive.model.fairplay;

/** A row of the fair-play table: rank, club and fair-play points (fewer is fairer). */
public class FairplayModel {
    private int rank;
    private long clubId;
    private String clubName;
    private String logoUrl;
    private int points;

    public int getRank() {
        return rank;
    }

    public long getClubId() {
        return clubId;
    }

    public String getClubName() {
        return clubName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getPoints() {
        return points;
    }
}
