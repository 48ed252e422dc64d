/*
 * Holds a table's rows in one list that starts empty rather than null.
 */
package com.galvimex.sportfive.model.ranking;

import java.util.ArrayList;
import java.util.List;

/** A tournament's table. */
public class RankingContainer {
    private List<RankingModel> ranking = new ArrayList<>();

    public List<RankingModel> getRankingModelList() {
        return ranking;
    }
}
