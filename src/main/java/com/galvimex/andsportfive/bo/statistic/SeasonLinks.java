package com.galvimex.andsportfive.bo.statistic;

/** Links to the season's statistics pages on the web. */
public class SeasonLinks {
    public String season_fairness_link;
    public String season_goalgetter_link;
    public String season_scorer_link;
}
