package com.galvimex.sportfive.model.video;

import java.util.Date;

/** A club TV video: title, date, thumbnail and its YouTube link. */
public class VideoModel {
    private String title;
    private Date date;
    private String thumbnailUrl;
    private String directLink;

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDirectLink() {
        return directLink;
    }
}
