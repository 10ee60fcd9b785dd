/*
 * Wraps a device FunctionType as a FunctionSource for the app's source model. It converts the
 * type's numeric value to a generic source type, a navigation mode, a localized title and a type
 * index. getSourceType and the static toSourceType go through FunctionType.fromValue, so both
 * follow the same mapping.
 */
package com.draratro.songpal.app.protocol.dsappli.data;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.dsappli.param.FunctionType;

public final class DSappliFunction implements FunctionSource {

    private final FunctionType type;

    public DSappliFunction(FunctionType functionType) {
        type = functionType;
    }

    /**
     * USB_AUDIO maps to USB_DAC and MOBILE_DEVICE_MUSIC to BT_AUDIO; any other type without a case
     * becomes OTHER.
     */
    public static FunctionSource.Type toSourceType(byte value) {
        switch (FunctionType.fromValue(value)) {
            case TUNER:
                return FunctionSource.Type.TUNER;
            case USB_AUDIO:
                return FunctionSource.Type.USB_DAC;
            case AUDIO_IN:
                return FunctionSource.Type.AUDIO_IN;
            case MOBILE_DEVICE_MUSIC:
                return FunctionSource.Type.BT_AUDIO;
            case OFF:
                return FunctionSource.Type.SOURCE_OFF;
            default:
                return Type.OTHER;
        }
    }

    public FunctionType getType() {
        return type;
    }

    @Override
    public Type getSourceType() {
        return toSourceType(type.getValue());
    }

    @Override
    public String getId() {
        // The id is the type's numeric value written as a decimal string.
        return Integer.toString(type.getValue());
    }

    @Override
    public NavigationType getNavigationType() {
        // Only TUNER lets the user move from the player to a browser, which agrees with
        // isPlayerOnly returning true for every other type.
        switch (type) {
            case TUNER:
                return NavigationType.PLAYER_TO_BROWSER;
            case USB_AUDIO:
            case AUDIO_IN:
            case MOBILE_DEVICE_MUSIC:
            default:
                return NavigationType.PLAYER_ONLY;
        }
    }

    @Override
    public String getTitle() {
        final int resId;
        switch (type) {
            case TUNER:
                resId = 2131231446;
                break;
            case USB_AUDIO:
                resId = 2131231449;
                break;
            case AUDIO_IN:
                resId = 2131231421;
                break;
            case MOBILE_DEVICE_MUSIC:
                resId = 2131231170;
                break;
            case OFF:
                resId = 2131231175;
                break;
            default:
                resId = 2131231174;
                break;
        }

        // The title is resolved through the SongPal application instance, so that instance has to
        // exist before this is called.
        return SongPal.getInstance().getString(resId);
    }

    @Override
    public int getIconId() {
        return -1;
    }

    @Override
    public boolean isPlayerOnly() {
        return !(type.equals(FunctionType.TUNER));
    }

    public int getTypeIndex() {
        // Only TUNER, USB_AUDIO and AUDIO_IN get distinct indexes, 0 to 2. MOBILE_DEVICE_MUSIC,
        // OFF and any other type all share index 3.
        switch (type) {
            case TUNER:
                return 0;
            case USB_AUDIO:
                return 1;
            case AUDIO_IN:
                return 2;
            default:
                return 3;
        }
    }

}
