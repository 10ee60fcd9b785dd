/*
 * Classifies an app name against names and lists held in string resources. The three name
 * constants are resolved once, when the class loads, through ResourcePresenter. The list checks
 * re-read their string arrays on every call.
 */
package com.draratro.songpal.app.util;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;

public final class AddAppsUtil {
    public static final String firstPartyAppName
            = new ResourcePresenter(R.string.add_apps_first_app).getText();
    public static final String secondPartyAppName
            = new ResourcePresenter(R.string.add_apps_second_app).getText();
    public static final String thirdPartyAppName
            = new ResourcePresenter(R.string.add_apps_third_app).getText();

    /**
     * Exact, case-sensitive match against each array entry; a null appName matches nothing.
     */
    public static boolean isInFirstAppList(String appName) {
        final String firstAppName[]
                = SongPal.getContext().getResources().getStringArray(R.array.add_apps_first_app_list);
        for (String temp : firstAppName) {
            if (temp.equals(appName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching rules as isInFirstAppList, applied to the second list.
     */
    public static boolean isInSecondAppList(String appName) {
        final String secondAppName[]
                = SongPal.getContext().getResources().getStringArray(R.array.add_apps_second_app_list);
        for (String temp : secondAppName) {
            if (temp.equals(appName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The resource string is looked up on each call and compared exactly; a null appName gives
     * false.
     */
    public static boolean isThirdPartyApp(String appName) {
        String thirdPartyApp
                = new ResourcePresenter(R.string.add_apps_third_party_app).getText();
        return thirdPartyApp.equals(appName);
    }
}
