package com.galvimex.andsportfive.bo.social;

/** The post of a social feed row. */
public class BaseSocialItem {
    private String text;

    /** The post's text (may hold HTML); null if it has none. */
    public String getText() {
        return text;
    }
}
