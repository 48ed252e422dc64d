package com.galvimex.andbraunschweig;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.galvimex.andsportfive.push.AlertsTagInterface;
import com.galvimex.rxmaster.SportfiveRxApplication;

import java.util.Arrays;
import java.util.List;

/**
 * The app's application: names the push tags the settings switch and sets up the facebook SDK.
 */
public class NetcoApplication extends SportfiveRxApplication implements AlertsTagInterface {

    /**
     * Push tags; TAG_NEWS is also the tag of a news push's payload.
     */
    public static final String TAG_NEWS = "news";
    public static final String TAG_HIGHLIGHTS = "liveticker";

    private CallbackManager mCallbackManager;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public List<String> getAllTags() {
        return Arrays.asList(TAG_NEWS, TAG_HIGHLIGHTS);
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }
}
