package com.galvimex.andsportfive.bo;

import com.galvimex.sportfive.model.JsonParcelable;

/** An issue of the club magazine: cover image and the URL of its web reader. */
public class Magazine extends JsonParcelable {
    public static final Creator<Magazine> CREATOR = creator(Magazine.class);

    public String handle;
    public String url;
    public String imageUrl;
}
