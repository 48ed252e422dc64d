package com.galvimex.sportfive.model.web;

import java.util.ArrayList;
import java.util.List;

/** The app's web pages (imprint, privacy, ...). */
public class WebContainer {
    private List<WebPage> pages = new ArrayList<>();

    /** The page with the given handle; null if there is none. */
    public WebPage getPage(String handle) {
        for (WebPage page : pages) {
            if (handle.equals(page.getHandle())) {
                return page;
            }
        }
        return null;
    }
}
