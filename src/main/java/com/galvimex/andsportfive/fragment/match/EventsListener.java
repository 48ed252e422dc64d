package com.galvimex.andsportfive.fragment.match;

import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.bo.match.stats.MatchStats;

import java.util.List;

/**
 * Parent of match pages that holds the match's current events and statistics.
 */
public interface EventsListener {

    List<MatchEvent> getMatchEvents();

    List<MatchStats> getMatchStats();
}
