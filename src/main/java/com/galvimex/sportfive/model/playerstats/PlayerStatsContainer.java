package com.galvimex.sportfive.model.playerstats;

import java.util.ArrayList;
import java.util.List;

/** A page of a tournament's scorer or goalscorer list. */
public class PlayerStatsContainer {
    private List<PlayerStatsModel> players = new ArrayList<>();

    public List<PlayerStatsModel> getSquadList() {
        return players;
    }
}
