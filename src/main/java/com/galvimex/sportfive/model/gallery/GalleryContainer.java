/*
 * Wraps one page of album images from the JSON field images, reusing the news image model; empty
 * when absent.
 */
package com.galvimex.sportfive.model.gallery;

import com.galvimex.sportfive.model.news.NewsModelImage;

import java.util.ArrayList;
import java.util.List;

/** A page of an album's images. */
public class GalleryContainer {
    private List<NewsModelImage> images = new ArrayList<>();

    public List<NewsModelImage> getImages() {
        return images;
    }
}
