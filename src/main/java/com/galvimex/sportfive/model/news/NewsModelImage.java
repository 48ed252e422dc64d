package com.galvimex.sportfive.model.news;

import com.galvimex.sportfive.model.JsonParcelable;

/** An image of a news article or a photo album, with its size and its position in the album. */
public class NewsModelImage extends JsonParcelable {
    public static final Creator<NewsModelImage> CREATOR = creator(NewsModelImage.class);

    private String url;
    private String title;
    private int position;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
