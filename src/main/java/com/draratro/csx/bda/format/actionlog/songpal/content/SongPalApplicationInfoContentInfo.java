/*
 * Holds a SongPal application's name and package as plain strings, null until set; setters store
 * values unchanged, and the getters carry the Restriction bounds.
 */
package com.draratro.csx.bda.format.actionlog.songpal.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalApplicationInfoContentInfo {

    private String name = null;
    private String packageName = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Restriction(maxValue = 128, minValue = 1)
    public String getName() {
        return name;
    }

    /**
     * Reads the value stored by setPackageName.
     */
    @Restriction(maxValue = 128, minValue = 1)
    public String getPackage() {
        return packageName;
    }
}
