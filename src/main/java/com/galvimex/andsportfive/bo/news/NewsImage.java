package com.galvimex.andsportfive.bo.news;

/** An image of a web page component. */
public class NewsImage {
    private String url;

    public String getUrl() {
        return url;
    }
}
