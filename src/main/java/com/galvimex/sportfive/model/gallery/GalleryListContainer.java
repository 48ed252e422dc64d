/*
 * Wraps the album list from the JSON field galleries; empty when the field is absent.
 */
package com.galvimex.sportfive.model.gallery;

import java.util.ArrayList;
import java.util.List;

/** The photo albums. */
public class GalleryListContainer {
    private List<Gallery> galleries = new ArrayList<>();

    public List<Gallery> getGalleries() {
        return galleries;
    }
}
