package com.galvimex.andsportfive.bo;

/** A tournament the club plays in, with the club's team id in it. */
public class ClubTournament {

    /** The club's competitions. */
    public enum Type { CHAMPIONSHIP, DFB_POKAL }

    public int tournamentId;
    public int teamId;
    public String tournamentName;

    public ClubTournament(int tournamentId, int teamId, String tournamentName) {
        this.tournamentId = tournamentId;
        this.teamId = teamId;
        this.tournamentName = tournamentName;
    }
}
