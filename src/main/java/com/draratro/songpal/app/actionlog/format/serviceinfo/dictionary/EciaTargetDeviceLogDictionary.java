/*
 * Holds one key/value log entry with an optional timestamp, for use in the logs list of
 * EciaTargetDeviceHolderDictionary. Its three setters each write one field by its name string and
 * return this.
 */
package com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class EciaTargetDeviceLogDictionary extends ActionLog.Dictionary {
    /**
     * key and val pass true as the second argument, and ts passes false. val allows up to the
     * number 256 and key up to 32.
     */
    private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(Key.key, true, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.val, true, null, 1, 256),
            new CSXActionLogField.RestrictionLong(Key.ts, false, 0L, Long.MAX_VALUE),
    };

    /**
     * {@link EciaTargetDeviceLogDictionary#restrictions}に対応したKey
     */
    private enum Key implements CSXActionLogField.Key {
        /** キー */
        key,
        /** 値 */
        val,
        /** 取得日時 */
        ts,
        ;

        /**
         * {@inheritDoc}
         */
        @Override
        public String getKeyName() {
            return name();
        }

    }

    public EciaTargetDeviceLogDictionary() {
        super(restrictions);
    }

    public EciaTargetDeviceLogDictionary setKey(String value) {
        setString(Key.key.getKeyName(), value);
        return this;
    }

    /**
     * The boxed Long is written under ts. Its RestrictionLong numbers are 0L and Long.MAX_VALUE.
     */
    public EciaTargetDeviceLogDictionary setTimestamp(Long value) {
        setLong(Key.ts.getKeyName(), value);
        return this;
    }

    public EciaTargetDeviceLogDictionary setValue(String value) {
        setString(Key.val.getKeyName(), value);
        return this;
    }
}
