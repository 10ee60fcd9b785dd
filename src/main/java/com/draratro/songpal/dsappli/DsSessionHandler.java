/*
 * Session lifecycle callbacks; DSappli.disconnect calls onDisconnected at most once per instance.
 */
package com.draratro.songpal.dsappli;

public interface DsSessionHandler {
    void onConnected(DSappli dSappli);
    void onDisconnected(DSappli dSappli);
}
