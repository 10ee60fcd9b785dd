/*
 * Records which LastBtSelected value was chosen last. It starts at ADD_APPS and goes back to
 * ADD_APPS whenever resetLastBtSelected is called.
 */
package com.draratro.songpal.app.j2objc.device.external;

public class ExternalInfo {

    private LastBtSelected mLastBtSelected = LastBtSelected.ADD_APPS;

    public LastBtSelected getLastBtSelected() {
        return mLastBtSelected;
    }

    public void resetLastBtSelected() {
        mLastBtSelected = LastBtSelected.ADD_APPS;
    }

    public void setLastBtSelected(LastBtSelected lastBtSelected) {
        mLastBtSelected = lastBtSelected;
    }

}
