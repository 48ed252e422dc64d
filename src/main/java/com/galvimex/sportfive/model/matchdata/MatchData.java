package com.galvimex.sportfive.model.matchdata;

import com.galvimex.andsportfive.bo.Configuration;
import com.galvimex.andsportfive.bo.match.MatchEvent;

import java.util.ArrayList;
import java.util.List;

/** A match's live ticker events (oldest first) and its ticker configuration. */
public class MatchData {
    private List<MatchEvent> matchEvent = new ArrayList<>();
    private Configuration configuration;

    public List<MatchEvent> getMatchEvent() {
        return matchEvent;
    }

    /** The ticker configuration; may be null. */
    public Configuration getConfiguration() {
        return configuration;
    }
}
