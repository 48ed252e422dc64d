package com.galvimex.andsportfive.bo.match;

/** A player coming on or going off in a substitution event. */
public class SubstitutionPlayer {
    public long id;
    public int uniformNumber;
}
