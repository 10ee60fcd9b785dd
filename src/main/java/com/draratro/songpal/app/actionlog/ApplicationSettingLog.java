/*
 * Forwards application-setting events to LoggerWrapper, turning a Category and an Item into their
 * string keys. The value string is passed along as given.
 */
package com.draratro.songpal.app.actionlog;

public class ApplicationSettingLog {
    public enum Category {
        BLUETOOTH("bluetooth"),
        SEARCH_APP("searchApp"),
        AUTO_LAUNCH("autoLaunch"),
        HIDE_MOVIE("hideMovie"),
        ;

        private final String name;

        Category(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }
    }

    /**
     * SEARCH_APP, AUTO_LAUNCH and HIDE_MOVIE use the same key text as the Category constants of
     * the same name.
     */
    public enum Item {
        LDAC_PREFERRED("ldacPreferred"),
        LDAC_QUALITY("ldacQuality"),
        SEARCH_APP("searchApp"),
        AUTO_LAUNCH("autoLaunch"),
        HIDE_MOVIE("hideMovie"),
        ;

        private final String name;

        Item(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }
    }

    /**
     * category and item must be non-null because getName is called on both. The three methods
     * differ only in which LoggerWrapper method receives the keys.
     */
    public static void logSettingChange(Category category, Item item , String value) {
        LoggerWrapper.logSettingChange(category.getName(), item.getName(), value);
    }

    public static void logSettingEnable(Category category, Item item, String value) {
        LoggerWrapper.logSettingEnable(category.getName(), item.getName(), value);
    }

    public static void logSettingDisable(Category category, Item item, String value) {
        LoggerWrapper.logSettingDisable(category.getName(), item.getName(), value);
    }
}
