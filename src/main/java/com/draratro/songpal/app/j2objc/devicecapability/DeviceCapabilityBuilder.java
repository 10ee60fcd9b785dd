/*
 * Collects a device's identity values, function list and per-function capability objects one
 * setter at a time, after which build checks them and produces a DeviceCapability. build first
 * requires all eight identity fields and throws IllegalStateException if any is unset. Then, for
 * each of thirteen functions that carry a detail object, it requires that object when the function
 * is listed and attaches it, throwing IllegalArgumentException if the object is missing.
 * Capability objects whose function is not listed are silently left out of the result, and the
 * setters may be called in any order before build.
 */
package com.draratro.songpal.app.j2objc.devicecapability;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.util.List;

public class DeviceCapabilityBuilder {
    private static final String TAG = "DeviceCapabilityBuilder";

    /**
     * The value -1 marks these two fields as unset for build. setCapabilityCounter can never store
     * -1, but setProtocolVersion(-1) is accepted and still counts as unset.
     */
    private int mProtocolVersion = -1;
    private int mCapabilityCounter = -1;
    /**
     * The string and object fields use null to mean unset.
     */
    private String mUniqueId;
    private String mModelName;
    private String mFwVersion;
    private String mDeviceName;
    private ModelColor mModelColor;
    private BleSetupCapability mBleSetupCapability;
    private List<FunctionType> mSupportedFunctions;
    private SettingCapability mSettingCapability;
    private SrcChangeCapability mSrcChangeCapability;
    private VolDirectCapability mVolDirectCapability;
    private VolDirectCapability mVolDirectRearCapability;
    private VolDirectCapability mVolDirectSwCapability;
    private VolUpDownCapability mVolUpDownCapability;
    private VolUpDownCapability mVolUpDownRearCapability;
    private VolUpDownCapability mVolUpDownSwCapability;
    private ConciergeCapability mConciergeCapability;
    private EciaNwCapability mEciaNwCapability;
    private LeaSingleStreamCapability mLeaSingleStreamCapability;
    private LeaMultiStreamCapability mLeaMultiStreamCapability;

    public void setBleSetupCapability(BleSetupCapability bleSetupCapability) {
        mBleSetupCapability = bleSetupCapability;
    }

    public void setCapabilityCounter(int capabilityCounter) {
        // Accepts only one unsigned byte, 0 through 255. Both 256 and -1 throw
        // IllegalArgumentException, which also keeps the unset marker out of reach.
        if (capabilityCounter < 0x00 || capabilityCounter > 0xff) {
            throw new IllegalArgumentException();
        }
        mCapabilityCounter = capabilityCounter;
    }

    public void setConciergeCapability(ConciergeCapability conciergeCapability) {
        mConciergeCapability = conciergeCapability;
    }

    public void setDeviceName(String deviceName) {
        // An empty name is only logged and is still stored, so build accepts it. A null argument
        // throws NullPointerException from isEmpty before anything is stored; the other string
        // setters below behave the same way.
        if (deviceName.isEmpty()) {
            SpLog.warn(TAG, "Device Name is empty!");
        }
        mDeviceName = deviceName;
    }

    public void setEciaNwCapability(EciaNwCapability eciaNwCapability) {
        mEciaNwCapability = eciaNwCapability;
    }

    public void setFwVersion(String fwVersion) {
        if (fwVersion.isEmpty()) {
            SpLog.warn(TAG, "FW Version is empty!");
        }
        mFwVersion = fwVersion;
    }

    public void setLeaMultiStreamCapability(LeaMultiStreamCapability leaMultiStreamCapability) {
        mLeaMultiStreamCapability = leaMultiStreamCapability;
    }

    public void setLeaSingleStreamCapability(LeaSingleStreamCapability leaSingleStreamCapability) {
        mLeaSingleStreamCapability = leaSingleStreamCapability;
    }

    public void setModelColor(ModelColor modelColor) {
        mModelColor = modelColor;
    }

    public void setModelName(String modelName) {
        if (modelName.isEmpty()) {
            SpLog.warn(TAG, "Model Name is empty!");
        }
        mModelName = modelName;
    }

    public void setProtocolVersion(int protocolVersion) {
        // No range check is made here, so any value other than -1 satisfies build.
        mProtocolVersion = protocolVersion;
    }

    public void setSettingCapability(SettingCapability settingCapability) {
        mSettingCapability = settingCapability;
    }

    public void setSrcChangeCapability(SrcChangeCapability srcChangeCapability) {
        mSrcChangeCapability = srcChangeCapability;
    }

    public void setSupportedFunctions(List<FunctionType> supportedFunctions) {
        // Stores the caller's list itself. The DeviceCapability built from it sorts that same list
        // in place and keeps a view over it, so the builder, the caller and the result all share
        // one list.
        mSupportedFunctions = supportedFunctions;
    }

    public void setUniqueId(String uniqueId) {
        if (uniqueId.isEmpty()) {
            SpLog.warn(TAG, "Unique ID is empty!");
        }
        mUniqueId = uniqueId;
    }

    public void setVolDirectCapability(VolDirectCapability volDirectCapability) {
        mVolDirectCapability = volDirectCapability;
    }

    public void setRearVolDirectCapability(VolDirectCapability volDirectCapability) {
        mVolDirectRearCapability = volDirectCapability;
    }

    public void setSubwooferVolDirectCapability(VolDirectCapability volDirectCapability) {
        mVolDirectSwCapability = volDirectCapability;
    }

    public void setVolUpDownCapability(VolUpDownCapability volUpDownCapability) {
        mVolUpDownCapability = volUpDownCapability;
    }

    public void setRearVolUpDownCapability(VolUpDownCapability volUpDownCapability) {
        mVolUpDownRearCapability = volUpDownCapability;
    }

    public void setSubwooferVolUpDownCapability(VolUpDownCapability volUpDownCapability) {
        mVolUpDownSwCapability = volUpDownCapability;
    }

    public DeviceCapability build() {
        // A single unset identity field fails the whole build, and the debug line below logs all
        // eight values so the unset one can be spotted.
        if (mProtocolVersion == -1
                || mCapabilityCounter == -1
                || mSupportedFunctions == null
                || mModelColor == null
                || mModelName == null
                || mUniqueId == null
                || mFwVersion == null
                || mDeviceName == null) {
            SpLog.debug(TAG, "Capability Status: protocolVersion = " + mProtocolVersion
                    + ", CapabilityCounter = " + mCapabilityCounter
                    + ", SupportFunctions = " + mSupportedFunctions
                    + ", ModelColor = " + mModelColor
                    + ", ModelName = " + mModelName
                    + ", UniqueId = " + mUniqueId
                    + ", FwVersion = " + mFwVersion
                    + ", DeviceName = " + mDeviceName);
            SpLog.warn(TAG, "Not initialized device info!!");
            throw new IllegalStateException();
        }

        // The object is created before the per-function checks, so a later throw discards it and
        // no partial result is ever returned.
        DeviceCapability deviceCapability = new DeviceCapability(mProtocolVersion, mCapabilityCounter,
                mUniqueId, mModelName, mFwVersion, mDeviceName, mModelColor, mSupportedFunctions);

        SpLog.debug(TAG, "Initialized DeviceCapability");

        // Each block ties one listed function to its detail object. A listed function with no
        // object throws; for example, listing DIRECT_VOLUME_CTRL without calling
        // setVolDirectCapability fails here. An object set without its function listed is not
        // copied.
        if (mSupportedFunctions.contains(FunctionType.BLE_SETUP)) {
            if (mBleSetupCapability == null) {
                throw new IllegalArgumentException("Not Initialized BleSetupCapability !!");
            }
            deviceCapability.setBleSetupCapability(mBleSetupCapability);
            SpLog.debug(TAG, "Initialized BleSetupCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.DIRECT_VOLUME_CTRL)) {
            if (mVolDirectCapability == null) {
                throw new IllegalArgumentException("Not Initialized VolDirectCapability !!");
            }
            deviceCapability.setVolDirectCapability(mVolDirectCapability);
            SpLog.debug(TAG, "Initialized VolDirectCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.DIRECT_REAR_VOLUME_CTRL)) {
            if (mVolDirectRearCapability == null) {
                throw new IllegalArgumentException("Not Initialized VolDirectRearCapability !!");
            }
            deviceCapability.setRearVolDirectCapability(mVolDirectRearCapability);
            SpLog.debug(TAG, "Initialized VolDirectRearCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.DIRECT_SUBWOOFER_VOLUME_CTRL)) {
            if (mVolDirectSwCapability == null) {
                throw new IllegalArgumentException("Not Initialized VolDirectSwCapability !!");
            }
            deviceCapability.setSubwooferVolDirectCapability(mVolDirectSwCapability);
            SpLog.debug(TAG, "Initialized VolDirectSwCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.UPDOWN_VOLUME_CTRL)) {
            if (mVolUpDownCapability == null) {
                throw new IllegalArgumentException("Not Initialized VolUpDownCapability !!");
            }
            deviceCapability.setVolUpDownCapability(mVolUpDownCapability);
            SpLog.debug(TAG, "Initialized VolUpDownCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.UPDOWN_REAR_VOLUME_CTRL)) {
            if (mVolUpDownRearCapability == null) {
                throw new IllegalArgumentException("Not Initialized VolUpDownRearCapability !!");
            }
            deviceCapability.setRearVolUpDownCapability(mVolUpDownRearCapability);
            SpLog.debug(TAG, "Initialized VolUpDownRearCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.UPDOWN_SUBWOOFER_VOLUME_CTRL)) {
            if (mVolUpDownSwCapability == null) {
                throw new IllegalArgumentException("Not Initialized VolUpDownSwCapability !!");
            }
            deviceCapability.setSubwooferVolUpDownCapability(mVolUpDownSwCapability);
            SpLog.debug(TAG, "Initialized VolUpDownSwCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.SOURCE_CHANGE)) {
            if (mSrcChangeCapability == null) {
                throw new IllegalArgumentException("Not Initialized SrcChangeCapability !!");
            }
            deviceCapability.setSrcChangeCapability(mSrcChangeCapability);
            SpLog.debug(TAG, "Initialized SrcChangeCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.DEVICE_SETTINGS)) {
            if (mSettingCapability == null) {
                throw new IllegalArgumentException("Not Initialized SettingsCapability !!");
            }
            deviceCapability.setSettingCapability(mSettingCapability);
            SpLog.debug(TAG, "Initialized SettingsCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.CONCIERGE)) {
            if (mConciergeCapability == null) {
                throw new IllegalArgumentException("Not Initialized ConciergeCapability !!");
            }
            deviceCapability.setConciergeCapability(mConciergeCapability);
            SpLog.debug(TAG, "Initialized ConciergeCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.ECIA_NW)) {
            if (mEciaNwCapability == null) {
                throw new IllegalArgumentException("Not Initialized EciaNwCapability !!");
            }
            deviceCapability.setEciaNwCapability(mEciaNwCapability);
            SpLog.debug(TAG, "Initialized EciaNwCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.BT_AUDIO_BLE_SINGLE_STREAM)) {
            if (mLeaSingleStreamCapability == null) {
                throw new IllegalArgumentException("Not Initialized LeaSingleStreamCapability !!");
            }
            deviceCapability.setLeaSingleStreamCapability(mLeaSingleStreamCapability);
            SpLog.debug(TAG, "Initialized LeaSingleStreamCapability");
        }

        if (mSupportedFunctions.contains(FunctionType.BT_AUDIO_BLE_MULTI_STREAM)) {
            if (mLeaMultiStreamCapability == null) {
                throw new IllegalArgumentException("Not Initialized LeaMultiStreamCapability !!");
            }
            deviceCapability.setLeaMultiStreamCapability(mLeaMultiStreamCapability);
            SpLog.debug(TAG, "Initialized LeaMultiStreamCapability");
        }

        // Every listed function that carries a detail object now has it attached, so the matching
        // DeviceCapability getters do not throw for it.
        return deviceCapability;
    }
}
