/*
 * A concrete action with two string keys, id and protocol, set through chained setters. The public
 * constructor passes the static restriction array to the superclass. Each setter stores its string
 * under its Key and returns this.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Pairs an id with a protocol; getActionTypeId returns 9009.
 */
public class SongPalConfigureAction extends ActionLog.Action<SongPalConfigureAction> {
    /**
     * id's restriction is built with true and protocol's with false, as in the discover action's
     * id restriction.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.id, true, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.protocol, false, null, 1, 64)
    };

    public SongPalConfigureAction() {
        super(restrictions);
    }

    @Override
    public int getActionTypeId() {
        return 9009;
    }

    public SongPalConfigureAction setId(String id) {
        setString(Key.id, id);
        return this;
    }

    public SongPalConfigureAction setProtocol(String protocol) {
        setString(Key.protocol, protocol);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        id,
        protocol;

        @Override
        public String getKeyName() {
            // The key strings are the constant names, id and protocol.
            return name();
        }
    }
}
