/*
 * Declares a single callback that receives a udi string and returns nothing.
 */
package com.draratro.songpal.app.view.information;

public interface UnableToGetCallback {
    void onUnableToGet(String udi);
}
