package com.galvimex.andsportfive.bo.match.stats;

/** A statistics entry of a match, as handed to the match's events listener. */
public class MatchStats {
}
