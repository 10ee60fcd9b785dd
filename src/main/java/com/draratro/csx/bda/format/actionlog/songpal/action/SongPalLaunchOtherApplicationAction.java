/*
 * Bean for launching another application: the inherited optional eventId, a required id and an
 * optional package name, both bounded 1 to 128.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalLaunchOtherApplicationAction extends SongPalPlayerBase {
    private String id = null;
    private String packageName = null; // 「package」はキーワードのため使えない。

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Named setPackage rather than after the field so that, by JavaBeans naming, this setter and
     * getPackage form one property called package.
     */
    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return null不可。
     */
    @Restriction(required = true, maxValue = 128, minValue = 1)
    public String getId() {
        return id;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 128, minValue = 1)
    public String getPackage() {
        return packageName;
    }
}
