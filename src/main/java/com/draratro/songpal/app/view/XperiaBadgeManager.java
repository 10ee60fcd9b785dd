/*
 * Keeps one shared instance that callers reach through getInstance(), which creates it on first
 * use. The private constructor stops other classes from creating their own. Callers pass a Reason
 * and a visibility flag to updateBadge.
 */
package com.draratro.songpal.app.view;

public class XperiaBadgeManager {
    /**
     * Created on the first getInstance() call and reused for every later one.
     */
    private static XperiaBadgeManager instance;
    private boolean updateNotificationShown = false;
    private boolean pushNotificationShown = false;

    public enum Reason {
        UPDATE_NOTIFICATION,
        PUSH_NOTIFICATION
    }

    private XperiaBadgeManager() {}

    public static XperiaBadgeManager getInstance(){
        if (instance==null){
            instance = new XperiaBadgeManager();
        }
        return instance;
    }

    public void updateBadge(Reason badgeNotification, boolean visible) {

    }
}
