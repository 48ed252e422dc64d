package com.galvimex.sportfive.model.news;

/** The answer for one news article. */
public class SingleNewsContainer {
    private NewsModel news;

    public NewsModel getNews() {
        return news;
    }
}
