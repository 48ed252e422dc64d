package com.galvimex.andsportfive.data;

import android.os.Bundle;

/**
 * Request parameter bundles kept from the former request service; each call gives a new,
 * mutable bundle.
 */
public final class RequestManagerHelper {

    private RequestManagerHelper() {
    }

    public static Bundle getAlbumBundle(long albumId, int page) {
        final Bundle bundle = new Bundle();
        bundle.putLong("album_id", albumId);
        bundle.putInt("page", page);
        return bundle;
    }

    public static Bundle getStatsBundle(int tournamentId, String clubId) {
        final Bundle bundle = new Bundle();
        bundle.putInt("tournament_id", tournamentId);
        bundle.putString("club_id", clubId);
        return bundle;
    }
}
