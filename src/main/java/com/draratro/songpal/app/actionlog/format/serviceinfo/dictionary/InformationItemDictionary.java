/*
 * Describes one information type with three counts: new arrivals, unread and read. It is one
 * element of the items list in InformationHolderDictionary. Each setter writes one key by its name
 * string and returns the result of the inherited setter. That result has this class's type, so
 * calls can be chained.
 */
package com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class InformationItemDictionary extends ActionLog.Dictionary<InformationItemDictionary> {
    /**
     * All four entries pass true as the second argument. Each count is restricted to the range 0
     * to Integer.MAX_VALUE, and informationType uses the numbers 1 and 64.
     */
    private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(Key.informationType, true, null, 1, 64),
            new CSXActionLogField.RestrictionInteger(Key.newArrivalNum, true, 0, Integer.MAX_VALUE),
            new CSXActionLogField.RestrictionInteger(Key.unReadNum, true, 0, Integer.MAX_VALUE),
            new CSXActionLogField.RestrictionInteger(Key.readNum, true, 0, Integer.MAX_VALUE),
    };

    /**
     * {@link InformationItemDictionary#restrictions}に対応したKey
     */
    public enum Key implements CSXActionLogField.Key {
        /** 情報種別 */
        informationType,
        /** 新着管理数 */
        newArrivalNum,
        /** 未読数 */
        unReadNum,
        /** 既読数 */
        readNum;

        /**
         * {@inheritDoc}
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }

    /**
     * Every instance passes the same static restrictions array to the superclass constructor.
     */
    public InformationItemDictionary() {
        super(restrictions);
    }

    public InformationItemDictionary setInformationType(final String value) {
        return setString(Key.informationType.getKeyName(), value);
    }

    /**
     * Primitive int parameters keep null out of all three count setters.
     */
    public InformationItemDictionary setNewArrivalNum(final int value) {
        return setInteger(Key.newArrivalNum.getKeyName(), value);
    }

    public InformationItemDictionary setReadNum(final int value) {
        return setInteger(Key.readNum.getKeyName(), value);
    }

    /**
     * The logged key is spelled unReadNum, with a capital R, exactly as the constant is declared,
     * because getKeyName returns name().
     */
    public InformationItemDictionary setUnReadNum(final int value) {
        return setInteger(Key.unReadNum.getKeyName(), value);
    }
}
