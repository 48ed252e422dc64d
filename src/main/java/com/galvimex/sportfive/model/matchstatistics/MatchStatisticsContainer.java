package com.galvimex.sportfive.model.matchstatistics;

import java.util.ArrayList;
import java.util.List;

/** A match's team statistics: home team first, then away team. */
public class MatchStatisticsContainer {
    private List<MatchStatisticsModel> teams = new ArrayList<>();

    public List<MatchStatisticsModel> getRankingModelList() {
        return teams;
    }
}
