/*
 * Builds a log action whose static restriction array, passed to the superclass by the public
 * constructor, lists a single key, and whose only setter fills that key.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * The smallest action here: one protocol key, with getActionTypeId returning 9013.
 */
public class SongPalConnectAction extends ActionLog.Action<SongPalConnectAction> {
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.protocol, false, null, 1, 64)
    };

    public SongPalConnectAction() {
        super(restrictions);
    }

    @Override
    public int getActionTypeId() {
        return 9013;
    }

    /**
     * Returning this allows new SongPalConnectAction().setProtocol(p) as one expression.
     */
    public SongPalConnectAction setProtocol(String protocol) {
        setString(Key.protocol, protocol);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        protocol;

        @Override
        public String getKeyName() {
            // With one constant, this can only return protocol.
            return name();
        }
    }
}
