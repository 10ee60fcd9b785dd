/*
 * Wraps a FunctionSource.Type and an index as a FunctionSource, as the zone listener does when it
 * builds a HOME_NETWORK source. Both the function name and the id are the enum constant's name.
 * The navigation style and the external-input flag come from switches on the type alone.
 */
package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.model.device.FunctionSource;

public class UpnpSource implements FunctionSource {

    private final Type type;

    private final int index;

    public UpnpSource(Type type, int index) {
        this.type = type;
        this.index = index;
    }

    @Override
    public String getFunctionName() {
        return type.name();
    }

    /**
     * The type name, as getFunctionName.
     */
    @Override
    public String getId() {
        return type.name();
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public IconIdInfo getIconIdInfo() {
        return IconIdInfo.fromKey("");
    }

    @Override
    public NavigationType getNavigationType() {
        // The eight types listed here return BROWSER_TO_PLAYER. Every other type falls to the
        // default and returns PLAYER_ONLY, including the external inputs and any type without a
        // case.
        switch (type) {
            case HOME_NETWORK:
            case CD:
            case USB:
            case FM:
            case AM:
            case MUSIC_SERVICE:
            case RADIKO:
            case IPHONE:
                return NavigationType.BROWSER_TO_PLAYER;
            default:
                return NavigationType.PLAYER_ONLY;
        }
    }

    public boolean isExternalInput() {
        // Exactly these five types count as external inputs. Every other type returns false,
        // HOME_NETWORK included.
        switch (type) {
            case AUDIO_IN:
            case HDMI:
            case COAXIAL:
            case TV:
            case BT_AUDIO:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * A source the renderer reports is the one it plays.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
}
