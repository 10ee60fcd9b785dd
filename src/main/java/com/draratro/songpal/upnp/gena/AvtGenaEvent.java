/*
 * Turns the LastChange value of a GENA notification into one named field per transport state
 * variable. fromGenaEvent flattens the LastChange XML into a name-to-value map with
 * DlnaGenaParser, and the private constructor reads each known key from it. Variables absent from
 * a notification stay null. merge lays a newer partial event over an older one so a caller can
 * keep a running picture of the transport state, with EMPTY as the first base.
 */
package com.draratro.songpal.upnp.gena;

import java.util.HashMap;
import java.util.Map;

public class AvtGenaEvent {

    /**
     * Every field is null; serves as the starting base for merge.
     */
    public static final AvtGenaEvent EMPTY = new AvtGenaEvent(new HashMap<String, String>());

    public final String transportState;
    public final String transportStatus;
    public final String playbackStorageMedium;
    public final String recordStorageMedium;
    public final String possiblePlaybackStorageMedia;
    public final String possibleRecordStorageMedia;
    public final String currentPlayMode;
    public final String transportPlaySpeed;
    public final String recordMediumWriteStatus;
    public final String currentRecordQualityMode;
    public final String possibleRecordQualityModes;
    public final String numberOfTracks;
    public final String currentTrack;
    public final String currentTrackDuration;
    public final String currentMediaDuration;
    public final String currentTrackMetaData;
    public final String currentTrackUri;
    public final String avTransportUri;
    public final String avTransportUriMetaData;
    public final String nextAvTransportUri;
    public final String nextAvTransportUriMetaData;
    public final String relativeTimePosition;
    public final String absoluteTimePosition;
    public final String relativeCounterPosition;
    public final String absoluteCounterPosition;
    public final String currentTransportActions;

    /**
     * Keeps the whole parsed map so merge can carry over every key, including keys that have no
     * dedicated field.
     */
    private final Map<String, String> values;

    /**
     * Keys are case-sensitive and must match the tag names DlnaGenaParser produces, for example
     * "CurrentTrackURI" with URI in capitals.
     */
    private AvtGenaEvent(final Map<String, String> attrs) {
        this.values = attrs;
        this.transportState = attrs.get("TransportState");
        this.transportStatus = attrs.get("TransportStatus");
        this.playbackStorageMedium = attrs.get("PlaybackStorageMedium");
        this.recordStorageMedium = attrs.get("RecordStorageMedium");
        this.possiblePlaybackStorageMedia = attrs.get("PossiblePlaybackStorageMedia");
        this.possibleRecordStorageMedia = attrs.get("PossibleRecordStorageMedia");
        this.currentPlayMode = attrs.get("CurrentPlayMode");
        this.transportPlaySpeed = attrs.get("TransportPlaySpeed");
        this.recordMediumWriteStatus = attrs.get("RecordMediumWriteStatus");
        this.currentRecordQualityMode = attrs.get("CurrentRecordQualityMode");
        this.possibleRecordQualityModes = attrs.get("PossibleRecordQualityModes");
        this.numberOfTracks = attrs.get("NumberOfTracks");
        this.currentTrack = attrs.get("CurrentTrack");
        this.currentTrackDuration = attrs.get("CurrentTrackDuration");
        this.currentMediaDuration = attrs.get("CurrentMediaDuration");
        this.currentTrackMetaData = attrs.get("CurrentTrackMetaData");
        this.currentTrackUri = attrs.get("CurrentTrackURI");
        this.avTransportUri = attrs.get("AVTransportURI");
        this.avTransportUriMetaData = attrs.get("AVTransportURIMetaData");
        this.nextAvTransportUri = attrs.get("NextAVTransportURI");
        this.nextAvTransportUriMetaData = attrs.get("NextAVTransportURIMetaData");
        this.relativeTimePosition = attrs.get("RelativeTimePosition");
        this.absoluteTimePosition = attrs.get("AbsoluteTimePosition");
        this.relativeCounterPosition = attrs.get("RelativeCounterPosition");
        this.absoluteCounterPosition = attrs.get("AbsoluteCounterPosition");
        this.currentTransportActions = attrs.get("CurrentTransportActions");
    }

    /**
     * Returns null when the notification has no LastChange property. If the LastChange XML cannot
     * be parsed, DlnaGenaParser returns an empty map and every field of the result is null, as in
     * EMPTY.
     */
    public static AvtGenaEvent fromGenaEvent(final GenaEvent source) {
        final String lastChanged = source.getValue("LastChange");
        if (lastChanged == null) {
            return null;
        }
        final Map<String, String> values = DlnaGenaParser.parse(lastChanged);
        return new AvtGenaEvent(values);
    }

    /**
     * Copies base's map, then overwrites it with newEvent's entries, so the newer value wins for
     * each key and keys found only in base survive. For example, base {TransportState=PLAYING,
     * CurrentTrack=3} merged with {TransportState=PAUSED_PLAYBACK} gives PAUSED_PLAYBACK with
     * track 3. Neither argument is changed, and both must be non-null.
     */
    public static AvtGenaEvent merge(final AvtGenaEvent base, final AvtGenaEvent newEvent) {
        final Map<String, String> values = new HashMap<String, String>(base.values);
        values.putAll(newEvent.values);
        return new AvtGenaEvent(values);
    }

}
