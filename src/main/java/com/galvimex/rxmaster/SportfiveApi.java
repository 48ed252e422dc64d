package com.galvimex.rxmaster;

/** Entry point to the club's content server API. */
public final class SportfiveApi {

    private static SportfiveRxApplication sApplication;
    private static MediaCenterApiManager sManager;

    private SportfiveApi() {
    }

    /** The API client of the running application, created on first use. */
    public static synchronized MediaCenterApiManager getMediaCenterApiManager() {
        final SportfiveRxApplication application = SportfiveRxApplication.getInstance();
        if (sManager == null || sApplication != application) {
            sApplication = application;
            sManager = new MediaCenterApiManager(application);
        }
        return sManager;
    }
}
