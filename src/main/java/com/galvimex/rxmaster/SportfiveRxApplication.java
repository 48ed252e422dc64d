package com.galvimex.rxmaster;

import android.app.Application;
import android.text.TextUtils;

import com.galvimex.andsportfive.util.PreferenceUtils;

import java.util.Locale;

import io.reactivex.disposables.Disposable;

/** Base application of the apps using the content server API: keeps the instance, sets up settings. */
public class SportfiveRxApplication extends Application {

    private static SportfiveRxApplication sInstance;

    public static SportfiveRxApplication getInstance() {
        return sInstance;
    }

    /** Disposes the given subscription; null is allowed. */
    public static void releaseDisposable(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        PreferenceUtils.init(this);
    }

    /** The device locale as a push locale, e.g. "de-DE". */
    public String getPushLocale() {
        final Locale locale = Locale.getDefault();
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }
}
