package com.galvimex.andsportfive.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a browser that supports Custom Tabs.
 */
public final class CustomTabsHelper {

    private CustomTabsHelper() {
    }

    /**
     * The default browser if it supports Custom Tabs, else the first one that does, else null.
     */
    public static String getPackageNameToUse(Context context) {
        final PackageManager pm = context.getPackageManager();
        // Only resolved against the installed apps, never opened.
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/"));
        final ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
        final String defaultPackage = defaultInfo != null && defaultInfo.activityInfo != null
                ? defaultInfo.activityInfo.packageName : null;
        final List<String> supporting = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            final Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                    .setPackage(info.activityInfo.packageName);
            if (pm.resolveService(service, 0) != null) {
                supporting.add(info.activityInfo.packageName);
            }
        }
        if (supporting.isEmpty()) {
            return null;
        }
        return supporting.contains(defaultPackage) ? defaultPackage : supporting.get(0);
    }
}
