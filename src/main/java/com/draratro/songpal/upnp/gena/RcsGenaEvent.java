/*
 * Extracts the preset name list, mute and volume values from a notification's LastChange property,
 * using the same DlnaGenaParser flattening as AvtGenaEvent. Values missing from the notification
 * stay null, and there is no merge step here.
 */
package com.draratro.songpal.upnp.gena;

import java.util.Map;

public class RcsGenaEvent {

    public final String presetNameList;
    public final String mute;
    public final String volume;

    private RcsGenaEvent(final Map<String, String> attrs) {
        this.presetNameList = attrs.get("PresetNameList");
        this.mute = attrs.get("Mute");
        this.volume = attrs.get("Volume");
    }

    /**
     * Returns null when the notification has no LastChange property; a LastChange that fails to
     * parse yields an object whose fields are all null.
     */
    public static RcsGenaEvent fromGenaEvent(final GenaEvent source) {
        final String lastChanged = source.getValue("LastChange");
        if (lastChanged == null) {
            return null;
        }
        final Map<String, String> values = DlnaGenaParser.parse(lastChanged);
        return new RcsGenaEvent(values);
    }

}
