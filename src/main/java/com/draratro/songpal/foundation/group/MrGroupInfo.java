/*
 * Holds a device's group state as immutable public fields, filled through a private Builder by one
 * of three factories. fromResponse copies a state response, parse reads the same kinds of values
 * from raw XML in which each element carries its value in a "val" attribute, and merge overlays
 * one instance on another field by field. A field that is never set stays null, and merge treats
 * that null as "keep the base value". Flag strings become Booleans by exact comparison, such as
 * "ON" for power, "YES" for discoverable and "UP" for the wired and wireless links, so any other
 * text becomes false.
 */
package com.draratro.songpal.foundation.group;

import com.draratro.songpal.upnp.XmlParserUtils;
import com.draratro.songpal.upnp.client.group.X_GetStateResponse;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Group related information
 */
public class MrGroupInfo {

    /**
     * Each wire name is identical to its constant name.
     */
    public enum GroupState {
        NOT_READY("NOT_READY"),
        IDLE("IDLE"),
        START_SINGING("START_SINGING"),
        ABORT_SINGING("ABORT_SINGING"),
        SINGING("SINGING"),
        LISTENING("LISTENING");

        private final String wireName;

        GroupState(String wireName) {
            this.wireName = wireName;
        }

        /**
         * Linear scan with an exact, case-sensitive match. A null input also falls back to IDLE,
         * because equals(null) is false.
         */
        public static GroupState fromString(String str) {
            for (GroupState gs : GroupState.values()) {
                if (gs.wireName.equals(str)) {
                    return gs;
                }
            }
            return IDLE; // Unknown values fall back to IDLE
        }
    }

    private static final String logTag = "MrGroupInfo";

    public final GroupState state;
    public final String groupId;
    public final String mode;
    public final String groupName;
    public final String speakerName;
    public final String playingState;
    /**
     * Null when no slave list was reported. Parse leaves it as an empty array when the list
     * element was present but empty.
     */
    public final String[] slaves;
    /**
     * The Boolean wrappers let null mean "not reported", which is the case merge relies on.
     */
    public final Boolean powerOn;
    public final Boolean discoverable;
    public final Boolean wiredUp;
    public final Boolean wirelessUp;

    private MrGroupInfo(Builder builder) {
        this.state = builder.state;
        this.groupId = builder.groupId;
        this.mode = builder.mode;
        this.groupName = builder.groupName;
        this.speakerName = builder.speakerName;
        this.playingState = builder.playingState;
        this.slaves = builder.slaves;
        this.powerOn = builder.powerOn;
        this.discoverable = builder.discoverable;
        this.wiredUp = builder.wiredUp;
        this.wirelessUp = builder.wirelessUp;
    }

    /**
     * Namespace-aware, so getName in parse returns the element's local name. Logs the error and
     * returns null if the parser cannot be created.
     */
    private static XmlPullParser createParser() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newPullParser();
        } catch (XmlPullParserException e) {
            SpLog.error(logTag, "Failed in creating pull parser", e);
            return null;
        }
    }

    /**
     * Both arguments are checked first. Each field comes from override when it is non-null, and
     * from base otherwise. Example: base has groupName "A" and state IDLE, and override has
     * groupName null and state SINGING. The result has groupName "A" and state SINGING. An
     * override made by fromResponse always has a non-null state and non-null flags, so those
     * always replace base values.
     */
    public static MrGroupInfo merge(MrGroupInfo base, MrGroupInfo override) {
        ArgsCheck.notNull(base, override);
        Builder builder = new Builder();
        builder.state = override.state != null
                ? override.state
                : base.state;
        builder.groupId = override.groupId != null
                ? override.groupId
                : base.groupId;
        builder.mode = override.mode != null
                ? override.mode
                : base.mode;
        builder.groupName = override.groupName != null
                ? override.groupName
                : base.groupName;
        builder.speakerName = override.speakerName != null
                ? override.speakerName
                : base.speakerName;
        builder.playingState = override.playingState != null
                ? override.playingState
                : base.playingState;
        builder.slaves = override.slaves != null
                ? override.slaves
                : base.slaves;
        builder.powerOn = override.powerOn != null
                ? override.powerOn
                : base.powerOn;
        builder.discoverable = override.discoverable != null
                ? override.discoverable
                : base.discoverable;
        builder.wiredUp = override.wiredUp != null
                ? override.wiredUp
                : base.wiredUp;
        builder.wirelessUp = override.wirelessUp != null
                ? override.wirelessUp
                : base.wirelessUp;
        return builder.build();
    }

    public static MrGroupInfo fromResponse(X_GetStateResponse response) {
        Builder builder = new Builder();
        // Every flag and the state are always set here, even when the response lacks the field,
        // because a missing value simply compares as false or falls back to IDLE.
        builder.discoverable = "YES".equals(response.getDiscoverable());
        // groupId comes from the master session id and speakerName from the group song field;
        // parse sets neither of these.
        builder.groupId = response.getMasterSessionID();
        builder.mode = response.getGroupMode();
        builder.groupName = response.getGroupName();
        builder.speakerName = response.getGroupSong();
        builder.state = GroupState.fromString(response.getGroupState());
        builder.playingState = response.getPlayingState();
        builder.powerOn = "ON".equals(response.getPowerState());
        String slaves = response.getSlaveList();
        // A null or blank list leaves slaves null. Otherwise the trimmed text is split on commas
        // without trimming each item, so "a, b" gives "a" and " b".
        if (slaves != null && slaves.trim().length() > 0) {
            builder.slaves = slaves.trim().split(",");
        }
        builder.wiredUp = "UP".equals(response.getWiredState());
        builder.wirelessUp = "UP".equals(response.getWirelessState());
        return builder.build();
    }

    /**
     * Walks every parser event up to END_DOCUMENT and acts only on start tags whose names are in
     * the list below. Any I/O or XML error is logged and returns null, never a partial result.
     * Values found in the XML overwrite earlier ones, so the last occurrence of an element wins.
     */
    public static MrGroupInfo parse(String raw) {
        XmlPullParser parser = createParser();
        Builder builder = new Builder();

        try {
            parser.setInput(new StringReader(raw));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String field = parser.getName();
                        // The outer switch filters for known element names so the "val" attribute
                        // is read only for them; the inner switch then routes the value to its
                        // field.
                        switch (field) {
                            case "X_GroupName":
                            case "X_GroupMode":
                            case "X_GroupState":
                            case "X_PlayingState":
                            case "X_PowerState":
                            case "X_Discoverable":
                            case "X_WiredState":
                            case "X_WirelessState":
                            case "X_SlaveList":
                                String val = XmlParserUtils.getAttribute(parser, "val");
                                switch (field) {
                                    case "X_GroupState":
                                        builder.state = GroupState.fromString(val);
                                        break;
                                    case "X_GroupName":
                                        builder.groupName = val;
                                        break;
                                    case "X_GroupMode":
                                        builder.mode = val;
                                        break;
                                    case "X_PlayingState":
                                        builder.playingState = val;
                                        break;
                                    case "X_PowerState":
                                        // Flags are set only when their element appears. A missing
                                        // "val" on a present element gives false.
                                        builder.powerOn = "ON".equals(val);
                                        break;
                                    case "X_Discoverable":
                                        builder.discoverable = "YES".equals(val);
                                        break;
                                    case "X_WiredState":
                                        builder.wiredUp = "UP".equals(val);
                                        break;
                                    case "X_WirelessState":
                                        builder.wirelessUp = "UP".equals(val);
                                        break;
                                    case "X_SlaveList":
                                        // A null value leaves slaves unset. An empty value gives
                                        // an empty array, which keeps "reported as empty" apart
                                        // from "not reported". Example: "x,y" gives two entries.
                                        if (val != null) {
                                            if (!TextUtils.isEmpty(val)) {
                                                builder.slaves = val.trim().split(",");
                                            } else {
                                                builder.slaves = new String[0];
                                            }
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    default:
                        // IGNORED
                }
                // Advances to the next event only after the current one has been handled, so the
                // first event read before the loop is processed too.
                eventType = parser.next();
            }

        } catch (IOException | XmlPullParserException e) {
            SpLog.logException(logTag, e);
            return null;
        }

        return builder.build();
    }

    /**
     * Mutable mirror of the public fields that the factories fill directly. build hands it to the
     * private constructor, which copies every field once.
     */
    private static class Builder {
        GroupState state;
        String groupId;
        String mode;
        String groupName;
        String speakerName;
        String playingState;
        String[] slaves;
        Boolean powerOn;
        Boolean discoverable;
        Boolean wiredUp;
        Boolean wirelessUp;

        private MrGroupInfo build() { return new MrGroupInfo(this); }
    }
}
