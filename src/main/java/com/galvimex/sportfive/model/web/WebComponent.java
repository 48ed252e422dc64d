package com.galvimex.sportfive.model.web;

import com.galvimex.andsportfive.bo.news.NewsImage;

import java.util.ArrayList;
import java.util.List;

/** A part of a web page: "heading" or "text" (HTML) or "gallery" (images). */
public class WebComponent {
    private String type;
    private String html;
    private List<NewsImage> images = new ArrayList<>();

    public String getType() {
        return type;
    }

    public String getHtml() {
        return html;
    }

    public List<NewsImage> getImages() {
        return images;
    }
}
