/*
 * Joins a fixed list of DIDL property names into one comma-separated string, built once in the
 * static initializer.
 */
package com.draratro.songpal.upnp.meta;

public class DlnaCdsConstants {
    /**
     * The order here is the order of names in the joined string. The comma after the last literal
     * adds no element.
     */
    private static final String[] propertyNames = new String[] {
            "@id", "@parentID",
            "dc:title", "upnp:class", "dc:creator", "upnp:album",
            "upnp:artist", "upnp:genre",
            "res@duration", "res",
            "object.container", "object.item",
            "upnp:albumArtURI",
            "upnp:originalTrackNumber",
            "res@size", "res@bitrate", "res@sampleFrequency", "res@bitsPerSample", "res@nrAudioChannels", "res@protection",
            "av:BIVL",
            "av:msOpList", "av:mrOpList", "av:bivlNextTrack", "av:bivlAlertMessage", "av:bivlEmblemURI",
            "upnp:serviceProvider", "av:containerClass", "av:liveType",
            "upnp:icon",
    };
    public static final String propertyNamesList;

    static{
        StringBuilder builder = new StringBuilder();

        for (String propName : propertyNames) {
            builder.append(propName);
            builder.append(",");
        }
        // Drops the trailing comma the loop leaves, so {"@id", "@parentID"} would give
        // "@id,@parentID". The array is not empty, so length - 1 is never negative.
        propertyNamesList = builder.substring(0, builder.length() - 1);
    }
}
