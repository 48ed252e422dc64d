package com.galvimex.sportfive.model.stream;

import java.util.Locale;

/** The network-specific content of a social item of the home stream. */
public class BaseSocialItemModel {
    private String text;
    private String profileImageUrl;

    public String getText() {
        return text;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    /** The profile image URL asking for the given size in pixels. */
    public String getProfileImageUrl(int width, int height) {
        return profileImageUrl == null ? null
                : String.format(Locale.ENGLISH, "%s?width=%d&height=%d", profileImageUrl, width, height);
    }
}
