/*
 * Wraps the fair-play rows from the JSON field fairplay; the list stays empty if the field is
 * absent.
 */
package com.galvimex.sportfive.model.fairplay;

import java.util.ArrayList;
import java.util.List;

/** A tournament's fair-play table. */
public class FairplayContainer {
    private List<FairplayModel> fairplay = new ArrayList<>();

    public List<FairplayModel> getRankingModelList() {
        return fairplay;
    }
}
