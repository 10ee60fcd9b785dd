/*
 * Holds one element taken from a ConnectSystemInfo message: its category/element id, kind, name
 * type, text and description id, copied into final fields from either a basic or an extended
 * element message.
 */
package com.draratro.songpal.app.missions.tandem.initial;

import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.DescriptionID;
import com.draratro.songpal.tandemfamily.message.tandem.param.NameType;

public class ElementInfo {
    private final CategoryIdElementId mID;
    private final ConnectSystemInfo.ElemInfoElemKind mKind;
    private final NameType mNameType;
    private final String mName;
    private final DescriptionID mDescriptionID;

    /**
     * The basic message carries no name type or description id, so both stay null, and their
     * getters return null for elements built this way.
     */
    public ElementInfo(ConnectSystemInfo.ElementInfo elementInfo) {
        mID = elementInfo.getCategoryId();
        mKind = elementInfo.getKind();
        mNameType = null;
        mName = elementInfo.getText();
        mDescriptionID = null;
    }

    /**
     * The extended message fills every field; values are taken as returned, so any null from the
     * message passes straight through.
     */
    public ElementInfo(ConnectSystemInfo.ElementInfoExtendedDescription elementInfo) {
        mID = elementInfo.getCategoryId();
        mKind = elementInfo.getKind();
        mNameType = elementInfo.getNameType();
        mName = elementInfo.getText();
        mDescriptionID = elementInfo.getDescriptionId();
    }

    public DescriptionID getDescriptionId() {
        return mDescriptionID;
    }

    public CategoryIdElementId getElementId() {
        return mID;
    }

    public ConnectSystemInfo.ElemInfoElemKind getKind() {
        return mKind;
    }

    public String getName() {
        return mName;
    }

    public NameType getNameType() {
        return mNameType;
    }

    /**
     * Lists all five fields, nulls included, with the name in quotes.
     */
    @Override
    public String toString() {
        return "ElementInfo{" +
                "mID=" + mID +
                ", mKind=" + mKind +
                ", mNameType=" + mNameType +
                ", mName='" + mName + '\'' +
                ", mDescriptionID=" + mDescriptionID +
                '}';
    }

}
