/*
 * Holds one device's identity values and the functions it reports, plus an optional detail object
 * for each function that needs one. The identity fields and the sorted function list are fixed by
 * the constructor, while the detail objects are attached afterwards through setters, which
 * DeviceCapabilityBuilder calls only for functions present in the list. Every has... query except
 * hasMobileBtAddress answers from the function list alone, whereas each detail getter throws
 * UnsupportedOperationException when nothing was attached, so callers check the matching query
 * first. Equality and hashing cover the identity fields, the function list and each capability
 * object, but not the mobile device info.
 */
package com.draratro.songpal.app.j2objc.devicecapability;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represent the capability of the Device.
 */
public final class DeviceCapability {

    private static final String TAG = "DeviceCapability";

    private final int mProtocolVersion;
    private final int mCapabilityCounter;
    private final String mUniqueId;
    private final String mModelName;
    private final String mFwVersion;
    private final String mDeviceName;
    private final ModelColor mModelColor;
    /**
     * Sorted, read-only view over the list passed to the constructor; the has... queries and
     * supportsFunction all search this list.
     */
    private final List<FunctionType> mSupportedFunctions;

    /**
     * The capability objects below stay null until a setter attaches one, and while one is null
     * its getter throws instead of returning null.
     */
    private BleSetupCapability mBleSetupCapability;
    private ConciergeCapability mConciergeCapability;
    private EciaNwCapability mEciaNwCapability;
    private SettingCapability mSettingCapability;
    private SrcChangeCapability mSrcChangeCapability;
    private VolDirectCapability mVolDirectCapability;
    /**
     * The rear and subwoofer variants reuse the main volume types and are attached and read
     * through their own setters and getters.
     */
    private VolDirectCapability mVolDirectRearCapability;
    private VolDirectCapability mVolDirectSwCapability;
    private VolUpDownCapability mVolUpDownCapability;
    private VolUpDownCapability mVolUpDownRearCapability;
    private VolUpDownCapability mVolUpDownSwCapability;
    private LeaSingleStreamCapability mLeaSingleStreamCapability;
    private LeaMultiStreamCapability mLeaMultiStreamCapability;
    /** No initialization message of this protocol carries the mobile info, so it stays null. */
    private MobileDeviceInfo mMobileDeviceInfo;

    public DeviceCapability(int protocolVersion, int capabilityCounter, String uniqueId,
                            String modelName, String fwVersion, String deviceName,
                            ModelColor modelColor, List<FunctionType> functions) {
        mProtocolVersion = protocolVersion;
        mCapabilityCounter = capabilityCounter;
        mUniqueId = uniqueId;
        mModelName = modelName;
        mFwVersion = fwVersion;
        mDeviceName = deviceName;
        mModelColor = modelColor;

        // Sorts the caller's list in place by natural ordering, so devices that report the same
        // functions in different orders still compare equal: both [B, A] and [A, B] become [A, B].
        Collections.sort(functions);
        // Wraps the list rather than copying it, so this object shares the list with whoever
        // passed it in, and later changes to that list show through here.
        mSupportedFunctions = Collections.unmodifiableList(functions);
    }

    /**
     * True only for the main direct volume function; the rear and subwoofer variants are not
     * checked here, unlike in hasAnyVolumeControl.
     */
    public boolean hasDirectVolume() {
        return mSupportedFunctions.contains(FunctionType.DIRECT_VOLUME_CTRL);
    }

    /**
     * True if any one of the six direct or up/down volume functions (main, rear or subwoofer) is
     * listed. For example, a device listing only UPDOWN_REAR_VOLUME_CTRL gets true here but false
     * from both hasDirectVolume and hasUpDownVolume.
     */
    public boolean hasAnyVolumeControl() {
        return mSupportedFunctions.contains(FunctionType.DIRECT_VOLUME_CTRL)
                || mSupportedFunctions.contains(FunctionType.DIRECT_SUBWOOFER_VOLUME_CTRL)
                || mSupportedFunctions.contains(FunctionType.DIRECT_REAR_VOLUME_CTRL)
                || mSupportedFunctions.contains(FunctionType.UPDOWN_VOLUME_CTRL)
                || mSupportedFunctions.contains(FunctionType.UPDOWN_SUBWOOFER_VOLUME_CTRL)
                || mSupportedFunctions.contains(FunctionType.UPDOWN_REAR_VOLUME_CTRL);
    }

    public boolean hasUpDownVolume() {
        return mSupportedFunctions.contains(FunctionType.UPDOWN_VOLUME_CTRL);
    }

    public boolean hasBleSetup() {
        return mSupportedFunctions.contains(FunctionType.BLE_SETUP);
    }

    public boolean hasBatteryLevel() {
        return mSupportedFunctions.contains(FunctionType.BATTERY_LEVEL);
    }

    public boolean hasMobileBtAddress() {
        // The null check comes first and short-circuits, so a missing info object yields false
        // instead of a NullPointerException.
        return mMobileDeviceInfo != null && mMobileDeviceInfo.getBtAddress() != null;
    }

    /**
     * May return null, so test the result or call hasMobileBtAddress before using it.
     */
    public MobileDeviceInfo getMobileDeviceInfo() {
        return mMobileDeviceInfo;
    }

    public boolean hasConcierge() {
        return mSupportedFunctions.contains(FunctionType.CONCIERGE);
    }

    public boolean hasDeviceSettings() {
        return mSupportedFunctions.contains(FunctionType.DEVICE_SETTINGS);
    }

    public boolean hasPluginFiestable() {
        return mSupportedFunctions.contains(FunctionType.PLUGIN_FIESTABLE);
    }

    public boolean hasPluginMdr() {
        return mSupportedFunctions.contains(FunctionType.PLUGIN_MDR);
    }

    public boolean hasPluginLedBulbSpeaker() {
        return mSupportedFunctions.contains(FunctionType.PLUGIN_LED_BULB_SPEAKER);
    }

    public boolean hasPluginAcas() {
        return mSupportedFunctions.contains(FunctionType.PLUGIN_ACAS);
    }

    public boolean hasMuteDirect() {
        return mSupportedFunctions.contains(FunctionType.MUTE_DIRECT);
    }

    public boolean hasMuteCyclical() {
        return mSupportedFunctions.contains(FunctionType.MUTE_CYCLICAL);
    }

    /**
     * Check support function.
     *
     * @param functionType Function Type
     * @return true: it present / false: it absent
     */
    public boolean supportsFunction(FunctionType functionType) {
        return mSupportedFunctions.contains(functionType);
    }

    public String getModelName() {
        return mModelName;
    }

    public String getFwVersion() {
        return mFwVersion;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public ModelColor getModelColor() {
        return mModelColor;
    }

    /**
     * Public, unlike most setters here, which are package-private and are reached through
     * DeviceCapabilityBuilder in this package.
     */
    public void setBleSetupCapability(BleSetupCapability bleSetupCapability) {
        mBleSetupCapability = bleSetupCapability;
    }

    void setConciergeCapability(ConciergeCapability conciergeCapability) {
        mConciergeCapability = conciergeCapability;
    }

    void setEciaNwCapability(EciaNwCapability eciaNwCapability) {
        mEciaNwCapability = eciaNwCapability;
    }

    public void setLeaMultiStreamCapability(LeaMultiStreamCapability leaMultiStreamCapability) {
        mLeaMultiStreamCapability = leaMultiStreamCapability;
    }

    public void setLeaSingleStreamCapability(LeaSingleStreamCapability leaSingleStreamCapability) {
        mLeaSingleStreamCapability = leaSingleStreamCapability;
    }

    void setSettingCapability(SettingCapability settingCapability) {
        mSettingCapability = settingCapability;
    }

    void setSrcChangeCapability(SrcChangeCapability srcChangeCapability) {
        mSrcChangeCapability = srcChangeCapability;
    }

    void setVolDirectCapability(VolDirectCapability volDirectCapability) {
        mVolDirectCapability = volDirectCapability;
    }

    void setRearVolDirectCapability(VolDirectCapability volDirectCapability) {
        mVolDirectRearCapability = volDirectCapability;
    }

    void setSubwooferVolDirectCapability(VolDirectCapability volDirectCapability) {
        mVolDirectSwCapability = volDirectCapability;
    }

    void setVolUpDownCapability(VolUpDownCapability volUpDownCapability) {
        mVolUpDownCapability = volUpDownCapability;
    }

    void setRearVolUpDownCapability(VolUpDownCapability volUpDownCapability) {
        mVolUpDownRearCapability = volUpDownCapability;
    }

    void setSubwooferVolUpDownCapability(VolUpDownCapability volUpDownCapability) {
        mVolUpDownSwCapability = volUpDownCapability;
    }

    /**
     * Throws rather than returning null when nothing was attached. After
     * DeviceCapabilityBuilder.build, that happens exactly when BLE_SETUP is absent from the list,
     * so call hasBleSetup first; the other detail getters follow the same rule for their own
     * functions.
     */
    public BleSetupCapability getBleSetupCapability() {
        if (mBleSetupCapability == null) {
            throw new UnsupportedOperationException("failed to get BleSetupCapability");
        }
        return mBleSetupCapability;
    }

    public ConciergeCapability getConciergeCapability() {
        if (mConciergeCapability == null) {
            throw new UnsupportedOperationException("failed to get ConciergeCapability");
        }
        return mConciergeCapability;
    }

    public EciaNwCapability getEciaNwCapability() {
        if (mEciaNwCapability == null) {
            throw new UnsupportedOperationException("failed to get EciaNwCapability");
        }
        return mEciaNwCapability;
    }

    public LeaMultiStreamCapability getLeaMultiStreamCapability() {
        if (mLeaMultiStreamCapability == null) {
            throw new UnsupportedOperationException("failed to get LeaMultiStreamCapability");
        }
        return mLeaMultiStreamCapability;
    }

    public LeaSingleStreamCapability getLeaSingleStreamCapability() {
        if (mLeaSingleStreamCapability == null) {
            throw new UnsupportedOperationException("failed to get LeaSingleStreamCapability");
        }
        return mLeaSingleStreamCapability;
    }

    public SettingCapability getSettingCapability() {
        if (mSettingCapability == null) {
            throw new UnsupportedOperationException("failed to get SettingCapability");
        }
        return mSettingCapability;
    }

    public SrcChangeCapability getSrcChangeCapability() {
        if (mSrcChangeCapability == null) {
            throw new UnsupportedOperationException("failed to get SrcChangeCapability");
        }
        return mSrcChangeCapability;
    }

    public VolDirectCapability getVolDirectCapability() {
        if (mVolDirectCapability == null) {
            throw new UnsupportedOperationException("failed to get VolDirectCapability");
        }
        return mVolDirectCapability;
    }

    public VolDirectCapability getRearVolDirectCapability() {
        if (mVolDirectRearCapability == null) {
            throw new UnsupportedOperationException("failed to get Rear VolDirectCapability");
        }
        return mVolDirectRearCapability;
    }

    public VolDirectCapability getSubwooferVolDirectCapability() {
        if (mVolDirectSwCapability == null) {
            throw new UnsupportedOperationException("failed to get Sw VolDirectCapability");
        }
        return mVolDirectSwCapability;
    }

    public VolUpDownCapability getVolUpDownCapability() {
        if (mVolUpDownCapability == null) {
            throw new UnsupportedOperationException("failed to get VolUpDownCapability");
        }
        return mVolUpDownCapability;
    }

    public VolUpDownCapability getRearVolUpDownCapability() {
        if (mVolUpDownRearCapability == null) {
            throw new UnsupportedOperationException("failed to get Rear VolUpDownCapability");
        }
        return mVolUpDownRearCapability;
    }

    public VolUpDownCapability getSubwooferVolUpDownCapability() {
        if (mVolUpDownSwCapability == null) {
            throw new UnsupportedOperationException("failed to get Sw VolUpDownCapability");
        }
        return mVolUpDownSwCapability;
    }

    public List<FunctionType> getSupportedFunctions() {
        // An empty function list counts as unavailable and throws here, although supportsFunction
        // still simply answers false for such a device.
        if (mSupportedFunctions.isEmpty()) {
            throw new UnsupportedOperationException("failed to get Supported functions");
        }
        // Returns a new mutable copy, so callers can change the result without touching this
        // object's list.
        return new ArrayList<>(mSupportedFunctions);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceCapability)) {
            return false;
        }
        DeviceCapability other = (DeviceCapability) o;
        // Compares the string fields with equals directly, relying on build having made them
        // non-null. The capability objects go through Objects.equals, so two unattached ones count
        // as equal, and mMobileDeviceInfo takes no part in the comparison.
        return mProtocolVersion == other.mProtocolVersion
                && mCapabilityCounter == other.mCapabilityCounter
                && mUniqueId.equals(other.mUniqueId)
                && mModelName.equals(other.mModelName)
                && mFwVersion.equals(other.mFwVersion)
                && mDeviceName.equals(other.mDeviceName)
                && mModelColor == other.mModelColor
                && mSupportedFunctions.equals(other.mSupportedFunctions)
                && Objects.equals(mBleSetupCapability, other.mBleSetupCapability)
                && Objects.equals(mVolDirectCapability, other.mVolDirectCapability)
                && Objects.equals(mVolDirectRearCapability, other.mVolDirectRearCapability)
                && Objects.equals(mVolDirectSwCapability, other.mVolDirectSwCapability)
                && Objects.equals(mVolUpDownCapability, other.mVolUpDownCapability)
                && Objects.equals(mVolUpDownRearCapability, other.mVolUpDownRearCapability)
                && Objects.equals(mVolUpDownSwCapability, other.mVolUpDownSwCapability)
                && Objects.equals(mSrcChangeCapability, other.mSrcChangeCapability)
                && Objects.equals(mSettingCapability, other.mSettingCapability)
                && Objects.equals(mConciergeCapability, other.mConciergeCapability)
                && Objects.equals(mEciaNwCapability, other.mEciaNwCapability)
                && Objects.equals(mLeaSingleStreamCapability, other.mLeaSingleStreamCapability)
                && Objects.equals(mLeaMultiStreamCapability, other.mLeaMultiStreamCapability)
                ;
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects always get equal hash
        // codes.
        return Objects.hash(mProtocolVersion, mCapabilityCounter,
                mUniqueId, mModelName, mFwVersion, mDeviceName, mModelColor, mSupportedFunctions,
                mBleSetupCapability, mVolDirectCapability,
                mVolDirectRearCapability, mVolDirectSwCapability,
                mVolUpDownCapability, mVolUpDownRearCapability, mVolUpDownSwCapability,
                mSrcChangeCapability, mSettingCapability, mConciergeCapability,
                mEciaNwCapability, mLeaSingleStreamCapability, mLeaMultiStreamCapability);
    }
}
