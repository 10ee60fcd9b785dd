/*
 * Gathers a device's capability data into one DeviceCapabilityBuilder and turns it into a
 * DeviceCapability. Data reaches the builder in two ways: through the package-private add methods,
 * each forwarding one value to one builder setter, or through loadCapabilities. That method reads
 * stored MC1 records for a device, parses each into a payload and routes it to the matching add
 * method. Both paths write to the same builder, so every add or load must happen before build for
 * the result to include it. Only code in the same package can construct it.
 */
package com.draratro.songpal.app.j2objc.connection;

import com.draratro.songpal.app.j2objc.devicecapability.BleSetupCapability;
import com.draratro.songpal.app.j2objc.devicecapability.ConciergeCapability;
import com.draratro.songpal.app.j2objc.devicecapability.DeviceCapability;
import com.draratro.songpal.app.j2objc.devicecapability.DeviceCapabilityBuilder;
import com.draratro.songpal.app.j2objc.devicecapability.EciaNwCapability;
import com.draratro.songpal.app.j2objc.devicecapability.LeaMultiStreamCapability;
import com.draratro.songpal.app.j2objc.devicecapability.LeaSingleStreamCapability;
import com.draratro.songpal.app.j2objc.devicecapability.SettingCapability;
import com.draratro.songpal.app.j2objc.devicecapability.SrcChangeCapability;
import com.draratro.songpal.app.j2objc.devicecapability.VolDirectCapability;
import com.draratro.songpal.app.j2objc.devicecapability.VolUpDownCapability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.TandemfamilyTableNumber;
import com.draratro.songpal.tandemfamily.capabilitystore.CapabilityStorageAccessor;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.RetConciergeEciaCapabilityConcierge;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.RetConciergeEciaCapabilityEciaNw;
import com.draratro.songpal.tandemfamily.message.mc1.common.RetCommonParamBleSetup;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoColor;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoDeviceName;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoFwVersion;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoModelName;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetSupportFunction;
import com.draratro.songpal.tandemfamily.message.mc1.lea.RetLeaCapabilityMultiStream;
import com.draratro.songpal.tandemfamily.message.mc1.lea.RetLeaCapabilitySingleStream;
import com.draratro.songpal.tandemfamily.message.mc1.settings.capability.RetSettingsCapability;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.RetSrcChangeCapability;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityDirectRearVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityDirectSwVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityDirectVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityUpdownRearVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityUpdownSwVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityUpdownVolCtrl;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.util.List;

public class CapabilityInterimStorage {
    /**
     * The only state: every add method and loadCapabilities write into this builder, and build
     * reads from it.
     */
    private final DeviceCapabilityBuilder builder = new DeviceCapabilityBuilder();

    CapabilityInterimStorage() {}

    /**
     * Builds the capability from whatever has been set on the builder up to this call.
     */
    DeviceCapability build() {
        return builder.build();
    }

    /**
     * Load capabilities into this object.
     *
     * @param device capabilities for the specified device will be read from a store.
     * @param store the store where the capabilities are stored.
     * @return whether the capabilities are available in the store or not.
     */
    boolean loadCapabilities(DeviceId device, final CapabilityStorageAccessor store) {
        final String deviceUuid = device.getUuid().toString();

        // The device UUID string, index 0 and table MC_NO1 key both store lookups.
        int capabilityCounter = store.acquireCapabilityCounter(deviceUuid, 0, TandemfamilyTableNumber.MC_NO1);
        // A counter of -1 is treated as nothing stored for the device, and false is returned
        // before the builder is touched.
        if (capabilityCounter == -1) {
            return false;
        }

        List<byte[]> records = store.loadFromStorage(
                device.getUuid().toString(),
                0,
                TandemfamilyTableNumber.MC_NO1);
        // A null record list also means nothing is stored and returns false.
        if (records == null) {
            return false;
        }

        // An empty list raises IllegalStateException instead of returning false.
        if (records.isEmpty()) {
            throw new IllegalStateException("Can't load capability");
        }
        // Records are applied in list order, and each goes to at most one add method. A second
        // record of the same payload type calls the same setter again.
        for (byte[] value : records) {
            // The first byte of each record is its command code; an empty byte array throws
            // ArrayIndexOutOfBoundsException here.
            CommandMc1 command = CommandMc1.fromCode(value[0]);
            PayloadMc1 payload;
            try {
                // The command's factory parses the whole record, including the code byte, into a
                // typed payload.
                payload = command.factory.create(value);
            } catch (TandemException e) {
                // A parse failure is rethrown as an unchecked Error wrapping the TandemException,
                // so loading stops and records already applied stay in the builder.
                throw new Error(e);
            }

            // Dispatch is by payload class, and payloads of any type not listed are skipped
            // without error. The first group carries device identity: color, device name, model
            // name, firmware version and supported functions.
            if (payload instanceof RetDeviceInfoColor) {
                addColor(((RetDeviceInfoColor) payload).getColor());
            } else if (payload instanceof RetDeviceInfoDeviceName) {
                addDeviceName(((RetDeviceInfoDeviceName) payload).getDeviceName());
            } else if (payload instanceof RetDeviceInfoModelName) {
                addModelName(((RetDeviceInfoModelName) payload).getModelName());
            } else if (payload instanceof RetDeviceInfoFwVersion) {
                addFwVersion(((RetDeviceInfoFwVersion) payload).getFwVersion());
            } else if (payload instanceof RetSupportFunction) {
                addFunctions(((RetSupportFunction) payload).getFunctionTypes());
            } else if (payload instanceof RetCommonParamBleSetup) {
                RetCommonParamBleSetup ble = (RetCommonParamBleSetup) payload;
                // The device address and BLE hash are kept together in one BleSetupCapability.
                addBleSetupCapability(new BleSetupCapability(ble.getDeviceAddress(), ble.getBleHash()));
            } else if (payload instanceof RetSrcChangeCapability) {
                RetSrcChangeCapability srcChange = (RetSrcChangeCapability) payload;
                addSrcChangeCapability(new SrcChangeCapability(srcChange.getFunctionTypes()));
            } else if (payload instanceof RetSettingsCapability) {
                RetSettingsCapability settings = (RetSettingsCapability) payload;
                // decodeSettings runs here, so settings are decoded during loading.
                addSettingCapability(new SettingCapability(settings.getFunctionType(), settings.decodeSettings()));
            } else if (payload instanceof RetVolmuteCapabilityDirectVolCtrl) {
                RetVolmuteCapabilityDirectVolCtrl directVolCtrl = (RetVolmuteCapabilityDirectVolCtrl) payload;
                // The three direct payloads share VolDirectCapability and the three up-down
                // payloads share VolUpDownCapability. Only the add method chosen separates main,
                // rear and Sw volume, each holding the reported min and max volume.
                addVolDirectCapability(new VolDirectCapability(directVolCtrl.getMinVolume(), directVolCtrl.getMaxVolume()));
            } else if (payload instanceof RetVolmuteCapabilityDirectRearVolCtrl) {
                RetVolmuteCapabilityDirectRearVolCtrl rearVolCtrl = (RetVolmuteCapabilityDirectRearVolCtrl) payload;
                addRearVolDirectCapability(new VolDirectCapability(rearVolCtrl.getMinVolume(), rearVolCtrl.getMaxVolume()));
            } else if (payload instanceof RetVolmuteCapabilityDirectSwVolCtrl) {
                RetVolmuteCapabilityDirectSwVolCtrl swVolCtrl = (RetVolmuteCapabilityDirectSwVolCtrl) payload;
                addSwVolDirectCapability(new VolDirectCapability(swVolCtrl.getMinVolume(), swVolCtrl.getMaxVolume()));
            } else if (payload instanceof RetVolmuteCapabilityUpdownVolCtrl) {
                RetVolmuteCapabilityUpdownVolCtrl ctrl = (RetVolmuteCapabilityUpdownVolCtrl) payload;
                addVolUpDownCapability(new VolUpDownCapability(ctrl.getMinVolume(), ctrl.getMaxVolume()));
            } else if (payload instanceof RetVolmuteCapabilityUpdownRearVolCtrl) {
                RetVolmuteCapabilityUpdownRearVolCtrl ctrl = (RetVolmuteCapabilityUpdownRearVolCtrl) payload;
                addRearVolUpDownCapability(new VolUpDownCapability(ctrl.getMinVolume(), ctrl.getMaxVolume()));
            } else if (payload instanceof RetVolmuteCapabilityUpdownSwVolCtrl) {
                RetVolmuteCapabilityUpdownSwVolCtrl ctrl = (RetVolmuteCapabilityUpdownSwVolCtrl) payload;
                addSwVolUpDownCapability(new VolUpDownCapability(ctrl.getMinVolume(), ctrl.getMaxVolume()));
            } else if (payload instanceof RetConciergeEciaCapabilityConcierge) {
                RetConciergeEciaCapabilityConcierge ctrl = (RetConciergeEciaCapabilityConcierge) payload;
                addConciergeCapability(new ConciergeCapability(ctrl.getConciergeIds()));
            } else if (payload instanceof RetConciergeEciaCapabilityEciaNw) {
                RetConciergeEciaCapabilityEciaNw ctrl = (RetConciergeEciaCapabilityEciaNw) payload;
                addEciaNwCapability(new EciaNwCapability(ctrl.getName()));
            } else if (payload instanceof RetLeaCapabilitySingleStream) {
                RetLeaCapabilitySingleStream ctrl = (RetLeaCapabilitySingleStream) payload;
                addLeaSingleStreamCapability(new LeaSingleStreamCapability(ctrl.getClassicAddress(), ctrl.getLeAddress()));
            } else if (payload instanceof RetLeaCapabilityMultiStream) {
                RetLeaCapabilityMultiStream ctrl = (RetLeaCapabilityMultiStream) payload;
                // Unlike single stream, multi stream holds two LE addresses alongside the classic
                // address.
                addLeaMultiStreamCapability(new LeaMultiStreamCapability(ctrl.getClassicAddress(), ctrl.getLeAddress(), ctrl.getLeAddress2()));
            }
        }

        // Reaching here means every record parsed, so true reports capabilities came from the
        // store.
        return true;
    }

    void addBleSetupCapability(BleSetupCapability capability) {
        builder.setBleSetupCapability(capability);
    }

    /**
     * Sets the builder's capability counter; loadCapabilities does not call it.
     */
    void addIntValue(int value) {
        builder.setCapabilityCounter(value);
    }

    void addConciergeCapability(ConciergeCapability capability) {
        builder.setConciergeCapability(capability);
    }

    void addDeviceName(String value) {
        builder.setDeviceName(value);
    }

    void addEciaNwCapability(EciaNwCapability capability) {
        builder.setEciaNwCapability(capability);
    }

    void addFwVersion(String value) {
        builder.setFwVersion(value);
    }

    void addLeaMultiStreamCapability(LeaMultiStreamCapability capability) {
        builder.setLeaMultiStreamCapability(capability);
    }

    void addLeaSingleStreamCapability(LeaSingleStreamCapability capability) {
        builder.setLeaSingleStreamCapability(capability);
    }

    void addColor(ModelColor color) {
        builder.setModelColor(color);
    }

    void addModelName(String value) {
        builder.setModelName(value);
    }

    /**
     * Sets the builder's protocol version.
     */
    void addIntSetting(int value) {
        builder.setProtocolVersion(value);
    }

    void addSettingCapability(SettingCapability capability) {
        builder.setSettingCapability(capability);
    }

    void addSrcChangeCapability(SrcChangeCapability capability) {
        builder.setSrcChangeCapability(capability);
    }

    void addFunctions(List<FunctionType> value) {
        builder.setSupportedFunctions(value);
    }

    /**
     * Sets the builder's unique ID from the given string.
     */
    void addStringValue(String value) {
        builder.setUniqueId(value);
    }

    void addVolDirectCapability(VolDirectCapability capability) {
        builder.setVolDirectCapability(capability);
    }

    void addRearVolDirectCapability(VolDirectCapability capability) {
        builder.setRearVolDirectCapability(capability);
    }

    /**
     * The Sw direct and up-down capabilities go to the builder's subwoofer setters.
     */
    void addSwVolDirectCapability(VolDirectCapability capability) {
        builder.setSubwooferVolDirectCapability(capability);
    }

    void addVolUpDownCapability(VolUpDownCapability capability) {
        builder.setVolUpDownCapability(capability);
    }

    void addRearVolUpDownCapability(VolUpDownCapability capability) {
        builder.setRearVolUpDownCapability(capability);
    }

    void addSwVolUpDownCapability(VolUpDownCapability capability) {
        builder.setSubwooferVolUpDownCapability(capability);
    }
}
