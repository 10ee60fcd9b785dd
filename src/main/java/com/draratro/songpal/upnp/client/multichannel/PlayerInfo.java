/*
 * Turns a device description XML string into a model name and friendly name pair. The result is
 * null when the document or either tag is absent.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.meta.XMLParser;
import com.draratro.songpal.upnp.meta.XMLTagItem;

/** Device Information. */
public class PlayerInfo {

    /** The model name for the device. */
    public final String modelName;

    /** The device's friendly name. */
    public final String friendlyName;

    PlayerInfo(String modelName, String friendlyName) {
        this.modelName = modelName;
        this.friendlyName = friendlyName;
    }

    static PlayerInfo parse(String modelXml) {
        return PlayerInfo.fromXmlTag(XMLParser.parseWithoutNamespaces(modelXml));
    }

    /**
     * A null or EMPTY tag gives null. Both child tags must be present, or the result is null
     * rather than a half-filled object.
     */
    static PlayerInfo fromXmlTag(XMLTagItem tag) {
        if (tag == null || tag == XMLTagItem.EMPTY)
            return null;

        XMLTagItem modelTag = tag.getChild("modelName");
        XMLTagItem friendlyNameTag = tag.getChild("friendlyName");
        if (modelTag == null || modelTag == XMLTagItem.EMPTY ||
            friendlyNameTag == null || friendlyNameTag == XMLTagItem.EMPTY)
            return null;

        return new PlayerInfo(modelTag.getText(), friendlyNameTag.getText());
    }

}
