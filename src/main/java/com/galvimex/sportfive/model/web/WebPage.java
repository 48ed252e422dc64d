/*
 * Pairs a page handle, the key that WebContainer.getPage matches on, with the page's ordered
 * components in a list that starts empty.
 */
package com.galvimex.sportfive.model.web;

import java.util.ArrayList;
import java.util.List;

/** A web page made of components. */
public class WebPage {
    private String handle;
    private List<WebComponent> components = new ArrayList<>();

    public String getHandle() {
        return handle;
    }

    public List<WebComponent> getComponents() {
        return components;
    }
}
