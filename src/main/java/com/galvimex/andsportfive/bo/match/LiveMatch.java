package com.galvimex.andsportfive.bo.match;

import java.util.ArrayList;
import java.util.List;

/** A match with both line-ups and the substitutions, goals and cards of its events. */
public class LiveMatch {
    public Match match;
    public List<Player> mTeam1Players = new ArrayList<>();
    public List<Player> mTeam2Players = new ArrayList<>();
    public List<MatchEvent> substitutions = new ArrayList<>();
    public List<MatchEvent> goals = new ArrayList<>();
    public List<MatchEvent> cards = new ArrayList<>();
}
