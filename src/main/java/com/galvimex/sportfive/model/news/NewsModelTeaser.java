package com.galvimex.sportfive.model.news;

import java.util.ArrayList;
import java.util.List;

/** The teaser of a news article: title and images. */
public class NewsModelTeaser {
    private String title;
    private List<NewsModelImage> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public List<NewsModelImage> getNewsModelImages() {
        return images;
    }
}
