/*
 * Holds one sound element's id, kind, name, name type and description id in one read-only shape.
 * This lets addSelectables treat the plain and the extended-description protocol records alike.
 */
package com.draratro.songpal.app.missions.tandem.initial;

import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.CategoryIdElementId;
import com.draratro.songpal.tandemfamily.message.tandem.param.DescriptionID;
import com.draratro.songpal.tandemfamily.message.tandem.param.NameType;

public class SoundElementInfo {
    private final CategoryIdElementId elementId;
    private final ConnectSoundInfo.SoundElemKind kind;
    private final NameType nameType;
    private final String name;
    private final DescriptionID descriptionId;


    /**
     * The plain record carries no name type or description id, so both stay null; addSelectables
     * checks each for null before localizing a name or looking up a description.
     */
    public SoundElementInfo(ConnectSoundInfo.ElementInfo elementInfo) {
        this.elementId = elementInfo.getCategoryId();
        this.kind = elementInfo.getKind();
        this.nameType = null;
        this.name = elementInfo.getName();
        this.descriptionId = null;
    }

    public SoundElementInfo(ConnectSoundInfo.ElementInfoExtendedDescription elementInfo) {
        this.elementId = elementInfo.getCategoryId();
        this.kind = elementInfo.getKind();
        this.nameType = elementInfo.getNameType();
        this.name = elementInfo.getName();
        this.descriptionId = elementInfo.getDescriptionId();
    }

    public DescriptionID getDescriptionId() {
        return descriptionId;
    }

    public CategoryIdElementId getElementId() {
        return elementId;
    }

    public ConnectSoundInfo.SoundElemKind getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public NameType getNameType() {
        return nameType;
    }

    /**
     * The text uses the ElementInfo label and m-prefixed field names rather than this class's name
     * and fields.
     */
    @Override
    public String toString() {
        return "ElementInfo{" +
                "mID=" + elementId +
                ", mKind=" + kind +
                ", mNameType=" + nameType +
                ", mName='" + name + '\'' +
                ", mDescriptionID=" + descriptionId +
                '}';
    }
}
