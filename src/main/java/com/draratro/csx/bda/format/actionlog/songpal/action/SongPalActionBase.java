/*
 * Base bean holding the protocol field for the action beans that extend it; the getter's
 * @Restriction marks it optional with bounds 1 to 64, which subclasses may tighten by overriding
 * the getter.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

/** アクションログ用アクションBean。Actionログ時のクラスの元となるクラスのスーパークラスとして使用する。<br /> */
public class SongPalActionBase {

    /**
     * Protected so subclasses can read it directly; it starts null, which the base getter permits.
     */
    protected String protocol = null;
    
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 64, minValue = 1)
    public String getProtocol() {
        return protocol;
    }
}
