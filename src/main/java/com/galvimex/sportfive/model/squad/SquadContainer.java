package com.galvimex.sportfive.model.squad;

import java.util.ArrayList;
import java.util.List;

/** A team's squad and its team photo. The lists are ArrayLists, so they can go into a Bundle. */
public class SquadContainer {
    private Image image = new Image();
    private ArrayList<SquadModel> squadList = new ArrayList<>();

    /** The team photo. */
    public static class Image {
        private String originalImage;

        public String getOriginalImage() {
            return originalImage;
        }
    }

    public Image getImage() {
        return image;
    }

    public List<SquadModel> getSquadList() {
        return squadList;
    }

    /** The players of one position ("goalie", "defenseman", "mid-fielder", "forward"). */
    public List<SquadModel> getSquadPositionsList(String position) {
        ArrayList<SquadModel> result = new ArrayList<>();
        for (SquadModel player : squadList) {
            if (position.equals(player.getPosition())) {
                result.add(player);
            }
        }
        return result;
    }
}
