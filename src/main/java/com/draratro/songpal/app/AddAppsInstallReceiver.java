/*
 * Reacts to fresh package installs, ignoring reinstalls and updates, by checking the installed
 * package name against a string-array resource. On a match it saves that app through the shared
 * AddAppsLoader and then starts an asynchronous reload whose result is ignored.
 */
package com.draratro.songpal.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.util.SpLog;

import java.util.Arrays;

public class AddAppsInstallReceiver extends BroadcastReceiver {

    private static final String PACKAGE_PREFIX = "package:";
    private static final String logTag = AddAppsInstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_REPLACING is true when an already installed package is being updated, so only
        // first-time installs get past this check.
        if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) &&
                (intent.getExtras() != null) &&
                !intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
                String appPackageName = intent.getDataString();
                if (appPackageName != null) {
                    if (appPackageName.startsWith(PACKAGE_PREFIX)) {
                        // The data string has the form "package:com.example.app", so stripping the
                        // prefix leaves "com.example.app" for comparison with the resource list.
                        appPackageName = appPackageName.replaceFirst(PACKAGE_PREFIX, "");
                    }
                    if (Arrays.asList(context.getResources().getStringArray(R.array.add_apps_package_names))
                            .contains(appPackageName)) {
                        SpLog.debug(logTag, "register " + appPackageName + " app info");
                        AddAppsLoader loader = AddAppsLoader.getInstance(context);
                        loader.saveAppByPackage(appPackageName);
                        // The empty callback discards the loaded list; the call only refreshes the
                        // loader's state after the save.
                        loader.loadAppsAsync(apps -> {
                        });
                    }
                }
        }
    }
}
