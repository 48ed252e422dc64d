package com.galvimex.sportfive.model.news;

import java.util.ArrayList;
import java.util.List;

/** A part of a news article's body: title, subhead, HTML text and images, each optional. */
public class NewsModelComponent {
    private String title;
    private String subhead;
    private String textOriginal;
    private List<NewsModelImage> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getTextOriginal() {
        return textOriginal;
    }

    public List<NewsModelImage> getNewsModelImages() {
        return images;
    }
}
