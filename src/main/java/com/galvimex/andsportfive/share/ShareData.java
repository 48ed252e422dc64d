package com.galvimex.andsportfive.share;

import java.io.Serializable;

/**
 * Content of one share: type, title, body, image URLs and whether the store link is appended.
 */
public class ShareData implements Serializable {

    public final TypeSharing typeSharing;
    public final String title;
    public final String body;
    public final String[] imageUrls;
    public final boolean linkMarket;

    private ShareData(Builder builder) {
        typeSharing = builder.mTypeSharing;
        title = builder.mTitle;
        body = builder.mBody;
        imageUrls = builder.mImageUrls;
        linkMarket = builder.mLinkMarket;
    }

    /**
     * Builds a {@link ShareData}; the type defaults to {@link TypeSharing#TEXT}.
     */
    public static class Builder {
        private TypeSharing mTypeSharing;
        private String mTitle;
        private String mBody;
        private String[] mImageUrls = new String[0];
        private boolean mLinkMarket;

        public Builder() {
            this(TypeSharing.TEXT);
        }

        public Builder(TypeSharing typeSharing) {
            mTypeSharing = typeSharing;
        }

        public Builder setTypeSharing(TypeSharing typeSharing) {
            mTypeSharing = typeSharing;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setBody(String body) {
            mBody = body;
            return this;
        }

        public Builder setImageUrls(String... imageUrls) {
            mImageUrls = imageUrls != null ? imageUrls : new String[0];
            return this;
        }

        /**
         * Appends the app's Play Store link to the shared text.
         */
        public Builder addLinkMarket() {
            mLinkMarket = true;
            return this;
        }

        public ShareData build() {
            return new ShareData(this);
        }
    }
}
