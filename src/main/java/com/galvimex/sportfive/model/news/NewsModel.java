package com.galvimex.sportfive.model.news;

import com.galvimex.sportfive.model.JsonParcelable;

import java.util.Date;
import java.util.List;

/** A news article: teaser, category, date, web URL and body components. */
public class NewsModel extends JsonParcelable {
    public static final Creator<NewsModel> CREATOR = creator(NewsModel.class);

    private long id;
    private String category;
    private Date date;
    private String url;
    private NewsModelTeaser teaser = new NewsModelTeaser();
    private List<NewsModelComponent> components;

    public long getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public Date getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public NewsModelTeaser getNewsModelTeaser() {
        return teaser;
    }

    /** The body parts; null if the article has none. */
    public List<NewsModelComponent> getNewsComponents() {
        return components;
    }
}
