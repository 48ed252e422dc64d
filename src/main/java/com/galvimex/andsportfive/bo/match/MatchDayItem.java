package com.galvimex.andsportfive.bo.match;

import com.galvimex.andsportfive.bo.ItemDateable;
import com.galvimex.andsportfive.bo.social.BaseSocialItem;

import java.util.Locale;

/** A post of a social feed (facebook, twitter or instagram). */
public class MatchDayItem implements ItemDateable {
    /** Epoch milliseconds. */
    public long date;
    /** "facebook", "twitter" or "instagram". */
    public String network;
    public String externalId;
    public String extrernalUrl;
    public String accountName;
    public String imageUrl;
    public String profileImageUrl;
    public BaseSocialItem item;

    public boolean isFacebook() {
        return "facebook".equals(network);
    }

    public boolean isTwitter() {
        return "twitter".equals(network);
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    /** The profile image URL asking for the given size in pixels. */
    public String getProfileImageUrl(int width, int height) {
        return profileImageUrl == null ? null
                : String.format(Locale.ENGLISH, "%s?width=%d&height=%d", profileImageUrl, width, height);
    }

    @Override
    public long getItemDate() {
        return date;
    }
}
