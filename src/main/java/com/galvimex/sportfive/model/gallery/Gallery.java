package com.galvimex.sportfive.model.gallery;

/** A photo album: title, thumbnail and number of images. */
public class Gallery {
    private long id;
    private String title;
    private String thumbnail;
    private int imagesCount;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getImagesCount() {
        return imagesCount;
    }
}
