/*
 * A concrete action with two string keys, protocol and feature, filled through chained setters.
 * The public constructor passes the static restriction array to the superclass. Each setter stores
 * its string under its Key and returns this.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * getActionTypeId returns 9014. Unlike the group variant, protocol here carries the true flag.
 */
public class SongPalConnectedAction extends ActionLog.Action<SongPalConnectedAction> {
    /**
     * feature's restriction ends in 32 where the other restrictions in this package end in 64 or
     * 128.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.protocol, true, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.feature, false, null, 1, 32)
    };

    public SongPalConnectedAction() {
        super(restrictions);
    }

    @Override
    public int getActionTypeId() {
        return 9014;
    }

    public SongPalConnectedAction setFeature(String feature) {
        setString(Key.feature, feature);
        return this;
    }

    public SongPalConnectedAction setProtocol(String protocol) {
        setString(Key.protocol, protocol);
        // Returns this so setFeature and setProtocol can be chained in either order.
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        protocol,
        feature;

        @Override
        public String getKeyName() {
            // The key strings are the constant names, protocol and feature.
            return name();
        }
    }
}
