package com.galvimex.andsportfive.util;

/**
 * Maps the slots of a formation to the lineup's formation positions.
 */
public final class FormationFactory {

    private static final int PLAYERS = 11;

    private FormationFactory() {
    }

    /**
     * Entry i is the formation position of slot i + 1 (entry 0 is the goalkeeper). The lineup
     * numbers its positions by slot, goalkeeper first, then row by row, so every formation
     * ("442", "4231", ...) maps slot n to position n.
     */
    public static int[] getFormation(String formation) {
        final int[] positions = new int[PLAYERS];
        for (int i = 0; i < PLAYERS; i++) {
            positions[i] = i + 1;
        }
        return positions;
    }
}
