package com.galvimex.sportfive.model.stream;

import com.galvimex.sportfive.model.JsonParcelable;

import java.util.Date;

/** An item of the home stream: a news article or a social post, with its raw source. */
public class StreamItemModel {
    /** "news" or "social". */
    private String type;
    /** "facebook", "twitter" or "instagram" on social items. */
    private String network;
    private String publishedAt;
    private String externalId;
    private String extrernalUrl;
    private String imageUrl;
    private String profileImageUrl;
    private Account account;
    /** The news article or the network's post, as raw JSON. */
    private Object source;

    /** The author of a social item. */
    public static class Account {
        private String name;

        public String getName() {
            return name;
        }
    }

    public boolean isNews() {
        return "news".equals(type);
    }

    public boolean isSocial() {
        return "social".equals(type);
    }

    public boolean isTwitter() {
        return isSocial() && "twitter".equals(network);
    }

    public boolean isFacebook() {
        return isSocial() && "facebook".equals(network);
    }

    public boolean isInstagram() {
        return isSocial() && "instagram".equals(network);
    }

    public Object getSource() {
        return source;
    }

    /** The publication time in the server's date format; the stream's paging cursor. */
    public String getPublishedAt() {
        return publishedAt;
    }

    public Date getDate() {
        return JsonParcelable.parseDate(publishedAt);
    }

    public String getExternalId() {
        return externalId;
    }

    public String getExtrernalUrl() {
        return extrernalUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public Account getAccount() {
        return account;
    }
}
