/*
 * Wraps a total count and a list of InformationItemDictionary entries into one action log object.
 * Both setters return the result of the inherited setter directly instead of writing return this.
 */
package com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

public class InformationHolderDictionary extends ActionLog.Dictionary<InformationHolderDictionary> {
    /**
     * totalNum passes true and items passes false as the second argument. items is restricted by
     * the numbers 0 and 50.
     */
    private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionInteger(Key.totalNum, true, 0, Integer.MAX_VALUE),
            new CSXActionLogField.RestrictionArrayObject(Key.items, false, 0, 50),
    };

    /**
     * {@link InformationHolderDictionary#restrictions}に対応したKey
     */
    public enum Key implements CSXActionLogField.Key {
        /** 総アイテム数 */
        totalNum,
        /** 各アイテム数 */
        items;

        /**
         * {@inheritDoc}
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }

    public InformationHolderDictionary() {
        super(restrictions);
    }

    /**
     * This returns what setList returns. The class's type parameter makes that result this class's
     * type, so the call still chains.
     */
    public InformationHolderDictionary setItems(final List<InformationItemDictionary> value) {
        return setList(Key.items.getKeyName(), value);
    }

    /**
     * The parameter is a primitive int, so null cannot be passed here.
     */
    public InformationHolderDictionary setTotalNum(final int value) {
        return setInteger(Key.totalNum.getKeyName(), value);
    }
}
