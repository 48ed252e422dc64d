package com.galvimex.asyncimageview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int url = 0x7f030447;
        public static final int defaultSrc = 0x7f030140;
        public static final int loaderLayout = 0x7f030284;
    }
    public static final class layout {
        private layout() {}

        public static final int asyncimageviewwithloader = 0x7f0b002f;
    }

    public static final class id {
        private id() {}

        public static final int asyncimageprogress = 0x7f08005d;
        public static final int asyncimageview_switcher = 0x7f08005f;
        public static final int asyncimageview = 0x7f08005e;

    }

    public static final class styleable {
        private styleable() {}

        public static final int[] AsyncImageView = { attr.defaultSrc, attr.url };
        public static final int AsyncImageView_defaultSrc = 0;
        public static final int AsyncImageView_url = 1;
        public static final int[] AsyncImageViewWithLoader = { attr.loaderLayout };
        public static final int AsyncImageViewWithLoader_loaderLayout = 0;

    }
}
