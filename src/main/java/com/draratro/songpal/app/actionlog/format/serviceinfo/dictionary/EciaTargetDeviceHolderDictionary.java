/*
 * Builds the outer record for one target device: its version, device ID, model, firmware version,
 * two r fields and a list of log entries. Each log entry is an EciaTargetDeviceLogDictionary. The
 * caller fills the entries first, then hands them to setLogs, which stores the list under the logs
 * key. The setters chain by returning this.
 */
package com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

public class EciaTargetDeviceHolderDictionary extends ActionLog.Dictionary<EciaTargetDeviceHolderDictionary> {
    /**
     * This table refers to Key before Key is declared. That compiles because Key is a nested enum,
     * a separate class that is initialized when first used. Only v and logs pass true as the
     * second argument; every other entry passes false.
     */
    private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(Key.v, true, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.did, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.m, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.fwv, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.r1, false, null, 1, 256),
            new CSXActionLogField.RestrictionString(Key.r2, false, null, 1, 256),
            new CSXActionLogField.RestrictionArrayObject(Key.logs, true, 1, 50),
    };

    /**
     * {@link EciaTargetDeviceHolderDictionary#restrictions}に対応したKey
     */
    private enum Key implements CSXActionLogField.Key {
        /** バージョン */
        v,
        /** デバイスID */
        did,
        /** モデル名 */
        m,
        /** ファームウェアバージョン */
        fwv,
        /**
         * r1 and r2 have the largest string numbers in this table, 1 and 256.
         */
        r1,
        r2,
        /** ログ */
        logs,
        /**
         * The lone semicolon ends the constant list so that the enum can declare a method after
         * it.
         */
        ;

        /**
         * {@inheritDoc}
         */
        @Override
        public String getKeyName() {
            return name();
        }

    }

    /**
     * Every instance passes the same static restrictions array to the superclass.
     */
    public EciaTargetDeviceHolderDictionary() {
        super(restrictions);
    }

    /**
     * Setters pass the string from getKeyName(), which equals the constant name, rather than the Key
     * itself.
     */
    public EciaTargetDeviceHolderDictionary setDeviceId(String value) {
        setString(Key.did.getKeyName(), value);
        return this;
    }

    public EciaTargetDeviceHolderDictionary setFirmwareVersion(String value) {
        setString(Key.fwv.getKeyName(), value);
        return this;
    }

    /**
     * The list of log dictionaries goes under logs, whose RestrictionArrayObject numbers are 1 and
     * 50.
     */
    public EciaTargetDeviceHolderDictionary setLogs(List<EciaTargetDeviceLogDictionary> value) {
        setList(Key.logs.getKeyName(), value);
        return this;
    }

    public EciaTargetDeviceHolderDictionary setModel(String value) {
        setString(Key.m.getKeyName(), value);
        return this;
    }

    public EciaTargetDeviceHolderDictionary setR1(String value) {
        setString(Key.r1.getKeyName(), value);
        return this;
    }

    public EciaTargetDeviceHolderDictionary setR2(String value) {
        setString(Key.r2.getKeyName(), value);
        return this;
    }

    public EciaTargetDeviceHolderDictionary setVersion(String value) {
        setString(Key.v.getKeyName(), value);
        return this;
    }

}
