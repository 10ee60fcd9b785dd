/*
 * Describes one source a device reports, keyed by a raw type code and a function id, and adapts it
 * to the app's FunctionSource view. getType maps the type byte to a source kind, and getTitle
 * builds a display name through a presenter unless an override is set. getNavigationType depends
 * on whether a list-browsing capability has been attached. Preset, automotive, capability and
 * play-mode flags are set after construction, copyWithFunctionId clones them under a new id, and
 * equality uses only the type code and function id.
 */
package com.draratro.songpal.app.protocol.tandem.data;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.protocol.tandem.TandemAutomotiveFuncPresenter;
import com.draratro.songpal.app.protocol.tandem.TandemFuncPresenter;

import java.util.EnumSet;
import java.util.Set;

public class TdmFunction implements FunctionSource {
    private final byte typeCode;
    private final int functionId;
    private int index;
    private byte subType = 0;
    private Set<Action> actions = EnumSet.noneOf(Action.class);
    private boolean presetSupported;
    private TdmListBrowsingCapability listBrowsingCapability;
    private boolean recordable;
    private boolean searchable;
    private boolean sortable;
    private String titleOverride;
    private boolean automotive;

    public TdmFunction(byte type, int functionId) {
        this.typeCode = type;
        this.functionId = functionId;
    }

    /**
     * Codes above 0x7F, such as 0xA0, need the byte cast because Java bytes are signed, so that
     * literal matches the byte -96. Codes 0x00 and 0x0B both map to BT_AUDIO, and any code without
     * a case, such as 0x03, becomes OTHER.
     */
    public static FunctionSource.Type toSourceType(byte typeCode) {
        switch (typeCode) {
            case (byte) 0x00:
                return FunctionSource.Type.BT_AUDIO;
            case (byte) 0x01:
                return FunctionSource.Type.TUNER;
            case (byte) 0x02:
                return FunctionSource.Type.USB;
            case (byte) 0x04:
                return FunctionSource.Type.CD;
            case (byte) 0x05:
                return FunctionSource.Type.AUDIO_IN;
            case (byte) 0x07:
                return FunctionSource.Type.DAB;
            case (byte) 0x08:
                return FunctionSource.Type.SXM;
            case (byte) 0x0A:
                return FunctionSource.Type.BT_PHONE;
            case (byte) 0x0B:
                return FunctionSource.Type.BT_AUDIO;
            case (byte) 0x0C:
                return FunctionSource.Type.USB_VIDEO;
            case (byte) 0x0D:
                return FunctionSource.Type.IPHONE;
            case (byte) 0x0E:
                return FunctionSource.Type.WALKMAN;
            case (byte) 0x0F:
                return FunctionSource.Type.SOURCE_OFF;
            case (byte) 0x10:
                return FunctionSource.Type.FM;
            case (byte) 0x11:
                return FunctionSource.Type.AM;
            case (byte) 0x12:
                return FunctionSource.Type.USB_DAC;
            case (byte) 0x13:
                return FunctionSource.Type.DISC;
            case (byte) 0x14:
                return FunctionSource.Type.GAME;
            case (byte) 0x15:
                return FunctionSource.Type.SAT_CATV;
            case (byte) 0x16:
                return FunctionSource.Type.VIDEO;
            case (byte) 0x17:
                return FunctionSource.Type.TV;
            case (byte) 0x18:
                return FunctionSource.Type.HDMI;
            case (byte) 0x19:
                return FunctionSource.Type.ANALOG;
            case (byte) 0x1A:
                return FunctionSource.Type.COAXIAL;
            case (byte) 0x1B:
                return FunctionSource.Type.OPTICAL;
            case (byte) 0x1C:
                return FunctionSource.Type.AIR_PLAY;
            case (byte) 0x1D:
                return FunctionSource.Type.SOURCE;
            case (byte) 0x1E:
                return FunctionSource.Type.HOME_NETWORK;
            case (byte) 0x1F:
                return FunctionSource.Type.SPOTIFY;
            case (byte) 0x20:
                return FunctionSource.Type.GOOGLE_CAST;
            case (byte) 0x21:
                return FunctionSource.Type.MUSIC_SERVICE;
            case (byte) 0x22:
                return FunctionSource.Type.USB_A_INPUT;
            case (byte) 0x23:
                return FunctionSource.Type.ALEXA;
            case (byte) 0x24:
                return FunctionSource.Type.S_CAST;
            case (byte) 0xA0:
                return FunctionSource.Type.TEL_INTERRUPT;
            case (byte) 0xA4:
                return FunctionSource.Type.ALARM;
            case (byte) 0xA3:
                return FunctionSource.Type.TA;
            default:
                return FunctionSource.Type.OTHER;
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setActions(Set<Action> actions) {
        this.actions = actions;
    }

    /**
     * The copy shares the same actions Set instance as the original. The browsing capability is
     * rebuilt as a new object with the same four values, so changing one function's capability
     * later does not affect the other.
     */
    public TdmFunction copyWithFunctionId(int functionId) {
        TdmFunction copy = new TdmFunction(typeCode, functionId);
        copy.index = this.index;
        copy.subType = this.subType;
        copy.actions = this.actions;
        copy.recordable = this.recordable;
        copy.searchable = this.searchable;
        copy.sortable = this.sortable;
        copy.presetSupported = this.presetSupported;
        copy.titleOverride = this.titleOverride;
        copy.automotive = this.automotive;
        if (listBrowsingCapability != null) {
            copy.setListBrowsingCapability(listBrowsingCapability.itemReqOrder, listBrowsingCapability.itemsPerRequest, listBrowsingCapability.canBrowse, listBrowsingCapability.presetMemory);
        }
        return copy;
    }

    @Override
    public String getId() {
        // Returns the type code as a decimal string, so two functions with the same type but
        // different function ids give the same value here; getNumericId exposes the function id.
        return Integer.toString(getTypeCode());
    }

    public int getNumericId() {
        return getFunctionId();
    }

    @Override
    public Type getType() {
        return toSourceType(typeCode);
    }

    @Override
    public IconIdInfo getIconIdInfo() {
        return IconIdInfo.fromKey("");
    }

    @Override
    public NavigationType getNavigationType() {
        // Order matters here: isBrowsable is false whenever no capability is attached, so the
        // second check is what catches a missing capability, and the last branch covers a
        // capability that is present but for which isBrowsable is false.
        if (isBrowsable()) {
            return NavigationType.BROWSER_TO_PLAYER;
        } else if (isPlayerOnly()) {
            return NavigationType.PLAYER_ONLY;
        } else {
            return NavigationType.PLAYER_TO_BROWSER;
        }
    }

    public boolean isPlayerOnly() {
        return listBrowsingCapability == null;
    }

    @Override
    public String getFunctionName() {
        return getTitle();
    }

    /**
     * The device lists only the functions it offers.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    public byte getSubType() {
        return subType;
    }

    public byte getTypeCode() {
        return typeCode;
    }

    public int getFunctionId() {
        return functionId;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String getTitle() {
        // An override set through setTitleOverride always wins. Otherwise a new presenter is built
        // on each call from the type code, function id and preset flag, with the automotive flag
        // choosing which presenter class.
        if (titleOverride != null) {
            return titleOverride;
        } else {
            if (this.automotive) {
                return new TandemAutomotiveFuncPresenter(typeCode, functionId, presetSupported).getText();
            } else {
                return new TandemFuncPresenter(typeCode, functionId, presetSupported).getText();
            }
        }
    }

    public Set<Action> getActions() {
        return actions;
    }

    public boolean isPresetSupported() {
        return presetSupported;
    }

    public boolean isBrowsable() {
        // Guards the dereference below, since a player-only function has no capability object.
        if (isPlayerOnly()) {
            return false;
        }
        return !listBrowsingCapability.canBrowse;
    }

    public boolean isRecordable() {
        return recordable;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setPresetSupported(boolean presetSupported) {
        this.presetSupported = presetSupported;
    }

    public void setAutomotive(boolean automotive) {
        this.automotive = automotive;
    }

    /**
     * Replaces any capability set before with a fresh object, and attaching one is what moves the
     * function out of PLAYER_ONLY navigation.
     */
    public void setListBrowsingCapability(TdmListBrowsingCapability.ItemReqOrder itemReqOrder, int itemsPerRequest, boolean canBrowse, TdmListBrowsingCapability.PresetMemory presetMemory) {
        this.listBrowsingCapability = new TdmListBrowsingCapability();
        this.listBrowsingCapability.itemReqOrder = itemReqOrder;
        this.listBrowsingCapability.itemsPerRequest = itemsPerRequest;
        this.listBrowsingCapability.canBrowse = canBrowse;
        this.listBrowsingCapability.presetMemory = presetMemory;
    }

    /**
     * The USB and CD builders keep the play modes a source offers as searchable (repeat),
     * sortable (shuffle) and recordable (repeat and shuffle), and those flags are what the link
     * copies onto the device's functions.
     */
    public boolean isRepeatSupported() {
        return searchable;
    }

    public boolean isShuffleSupported() {
        return sortable;
    }

    public boolean isRepeatShuffleSupported() {
        return recordable;
    }

    public void setSubType(byte subType) {
        this.subType = subType;
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    public void setTitleOverride(String titleOverride) {
        this.titleOverride = titleOverride;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public TdmListBrowsingCapability getListBrowsingCapability() {
        return listBrowsingCapability;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        TdmFunction that = (TdmFunction) other;

        if (typeCode != that.typeCode) return false;
        return functionId == that.functionId;
    }

    @Override
    public int hashCode() {
        // The byte is sign-extended, so codes above 0x7F start out negative. For example, type
        // 0x02 with function id 5 hashes to 31 * 2 + 5 = 67.
        int result = typeCode;
        result = 31 * result + functionId;
        return result;
    }
}
