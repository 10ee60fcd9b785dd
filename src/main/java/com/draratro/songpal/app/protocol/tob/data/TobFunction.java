/*
 * Adapts a SrcFuncType to the FunctionSource model: the id and function name are the enum
 * constant's name, the title comes from TobFuncPresenter, and getType folds the raw type into the
 * coarser Type groups. Because isPlayerOnly is fixed at true and isBrowsable is its negation,
 * getNavigationType yields PLAYER_ONLY. Two instances are equal exactly when they wrap the same
 * SrcFuncType.
 */
package com.draratro.songpal.app.protocol.tob.data;

import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tob.TobFuncPresenter;

import java.util.Objects;

public class TobFunction implements FunctionSource {
    private final SrcFuncType funcType;

    private TobFunction(SrcFuncType funcType) {
        this.funcType = funcType;
    }

    public static TobFunction of(SrcFuncType funcType) {
        return new TobFunction(funcType);
    }

    /**
     * The three Bluetooth audio variants collapse to Type.BT_AUDIO, and every type not listed,
     * UNKNOWN included, collapses to Type.OTHER; a null argument throws NullPointerException, as
     * any switch on an enum does.
     */
    public static Type typeOf(SrcFuncType srcFuncType) {
        switch (srcFuncType) {
            case HDMI1:
                return Type.HDMI1;
            case HDMI2:
                return Type.HDMI2;
            case HDMI3:
                return Type.HDMI3;
            case HDMI4:
                return Type.HDMI4;
            case BT_AUDIO_CLASSIC:
            case BT_AUDIO_BLE_SINGLE_STREAM:
            case BT_AUDIO_BLE_MULTI_STREAM:
                return Type.BT_AUDIO;
            default:
                return Type.OTHER;
        }
    }

    @Override
    public String getId() {
        return funcType.name();
    }

    @Override
    public String getFunctionName() {
        return funcType.name();
    }

    /**
     * A source function has no index of its own: -1.
     */
    @Override
    public int getIndex() {
        return -1;
    }

    /**
     * The device lists only the functions it can switch to.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getTitle() {
        // The string is looked up again on every call; nothing is cached.
        return new TobFuncPresenter(funcType).getText();
    }

    public int getIconResId() {
        return 0;
    }

    @Override
    public IconIdInfo getIconIdInfo() {
        return IconIdInfo.fromKey("");
    }

    @Override
    public Type getType() {
        return typeOf(funcType);
    }

    public boolean isPlayerOnly() {
        return true;
    }

    @Override
    public NavigationType getNavigationType() {
        if (isBrowsable()) {
            return NavigationType.BROWSER_TO_PLAYER;
        }

        if (isPlayerOnly()) {
            return NavigationType.PLAYER_ONLY;
        }

        return NavigationType.PLAYER_TO_BROWSER;
    }

    public boolean isBrowsable() {
        return !isPlayerOnly();
    }

    public SrcFuncType getSrcFuncType() {
        return funcType;
    }

    /**
     * Declared final so subclasses cannot change equality; only the wrapped type counts, and
     * hashCode hashes the same field to stay consistent.
     */
    @Override
    public final boolean equals(Object obj) {
        if(this == obj) return true;
        if (!(obj instanceof TobFunction)) return false;
        TobFunction other = (TobFunction) obj;
        return funcType == other.funcType;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(funcType);
    }
}
