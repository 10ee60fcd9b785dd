package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalVoiceSearchAction extends ActionLog.Action<SongPalVoiceSearchAction> {
    private enum Key implements CSXActionLogField.Key{
        target,
        targetId,
        ;

        /**
         * The recorded key is the constant's name, so renaming a constant changes it.
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }

    private static final CSXActionLogField.Restriction[] restrictions;
    static {
        // target is flagged true and targetId false, the reverse of targetId's flag in
        // SongPalUseAction.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionString(Key.target, true, null, 1, 64),
                new CSXActionLogField.RestrictionString(Key.targetId, false, null, 1, 64),
        };
    }



    public SongPalVoiceSearchAction() {
        super(restrictions);
    }

    /**
     * Returns 9026.
     */
    @Override
    public int getActionTypeId() {
        return 9026;
    }

    public SongPalVoiceSearchAction setTarget(String val) {
        setString(Key.target, val);
        return this;
    }

    public SongPalVoiceSearchAction setTargetId(String val) {
        setString(Key.targetId, val);
        return this;
    }
}
