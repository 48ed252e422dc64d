package com.galvimex.andsportfive.bo.match;

/** One side of a match: club, team, logo, score and line-up formation. */
public class TeamMatch {
    public int clubId;
    public int teamId;
    public String nickname;
    public String logoMedium;
    public int score;
    /** Formation digits such as "442"; null if unknown. */
    public String formation;
}
