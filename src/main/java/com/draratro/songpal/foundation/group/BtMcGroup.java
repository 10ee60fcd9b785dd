/*
 * Builds a BT multi-channel group from speaker devices, starting with the device given to the
 * constructor and growing through addDevice. The BLE capability of each added device decides its
 * role: its output channel fills the left or right slot, and an active device becomes the master
 * while any other device goes into the player set. Group id, group type and completeness are all
 * derived from the stored master capability, so they keep their empty defaults until an active
 * device has been added. The first device's channel index is kept so later devices can be checked
 * with hasSameChannelCount.
 */
package com.draratro.songpal.foundation.group;

import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.group.BtMtGroupType;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BtMcGroup {
    private static final String logTag = "BtMcGroup";
    private DeviceId rightId;
    private DeviceId leftId;
    private DeviceId masterId;
    private BleCapability masterCapability;
    private String masterName;
    private String rightName;
    private String leftName;
    /**
     * Devices that were not active when added. BtMcPlayerDeviceInfo does not override equals or
     * hashCode, so adding the same device twice stores two entries.
     */
    private Set<BtMcPlayerDeviceInfo> players = new HashSet<>();
    /**
     * Set once in the constructor from the first device's channel index; addDevice never changes
     * it.
     */
    private int channelCount;
    /**
     * Vendor names for which isComplete accepts the group as soon as a master is known, whatever
     * the players look like; isSupportedModel also reads this list.
     */
    private static final List<String> supportedModels = new ArrayList<String>() {{
        add("SRS-XB23");
        add("SRS-XB33");
        add("SRS-XB43");
        add("SRS-XG500");
        add("SRS-XP500");
        add("SRS-XP700");
        add("LSPX-S3");
        add("SRS-XE200");
        add("SRS-XE300");
        add("SRS-XG300");
        add("SRS-XV900");
        add("SRS-XV800");
        add("SRS-XV500");
        add("SRS-XB100");
        add("ULT TOWER 10");
        add("ULT FIELD 7");
        add("ULT FIELD 1");
    }};

    /**
     * The channel index is captured before addDevice, so the first device sets the count and also
     * takes its left, right, master or player role.
     */
    public BtMcGroup(SpeakerDevice speakerDevice) {
        channelCount = speakerDevice.getCapability().getBleCapability().getChannelIndex();
        addDevice(speakerDevice);
    }

    /**
     * Overwrites any earlier master, so a second active device replaces the id, capability and
     * name of the first.
     */
    private void setMaster(SpeakerDevice speakerDevice) {
        masterId = speakerDevice.getId();
        masterCapability = speakerDevice.getCapability().getBleCapability();
        masterName = speakerDevice.getCapability().getVendorName();
    }

    /**
     * Inner (non-static) class holding the id and vendor name of a non-master device; each
     * instance keeps a reference to its enclosing group.
     */
    public class BtMcPlayerDeviceInfo {
        DeviceId id;
        String name;

        BtMcPlayerDeviceInfo(DeviceId id, String name) {
            this.id = id;
            this.name = name;
        }

        public DeviceId getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public void addDevice(SpeakerDevice device) {


        // Only LEFT and RIGHT fill a slot. Other output channels leave both slots untouched, and a
        // later device on the same side replaces the earlier one.
        switch (device.getCapability().getBleCapability().getOutputChannel()) {
            case LEFT:
                leftId = device.getId();
                leftName = device.getCapability().getVendorName();
                break;
            case RIGHT:
                rightId = device.getId();
                rightName = device.getCapability().getVendorName();
                break;
        }

        // The master-or-player choice is independent of the channel switch above, so one device
        // can be both the left device and the master.
        if (device.getCapability().getBleCapability().getActive()) {
            setMaster(device);
        } else {
            BtMcPlayerDeviceInfo btMcPlayerDeviceInfo = new BtMcPlayerDeviceInfo(
                    device.getId(),
                    device.getCapability().getVendorName());
            players.add(btMcPlayerDeviceInfo);
        }
    }

    /**
     * True for a vendor name on the list of models that support BT multi-channel groups.
     */
    public static boolean isSupportedModel(String vendorName) {
        // Exact, case-sensitive match against the list; null is rejected up front.
        return vendorName != null && supportedModels.contains(vendorName);
    }

    public int getChannelCount() {
        return channelCount;
    }

    /**
     * The group id the master advertises; null without a master capability.
     */
    public Integer getGroupId() {
        // Null until an active device has been added through setMaster.
        return masterCapability != null ? masterCapability.getGroupId() : null;
    }

    public BtMtGroupType getGroupType() {
        if (masterCapability == null) {
            return BtMtGroupType.NONE;
        }
        // A master on LEFT or RIGHT is one half of a pair, so the result is STEREO. A master
        // outputting STEREO gives DOUBLE. Any other channel falls through to the warning and NONE.
        switch (masterCapability.getOutputChannel()) {
            case LEFT:
            case RIGHT:
                return BtMtGroupType.STEREO;

            case STEREO:
                return BtMtGroupType.DOUBLE;

        }
        SpLog.warn(logTag, "unexpected group type. master's output channel: " + masterCapability.getOutputChannel().toString());
        return BtMtGroupType.NONE;
    }

    public DeviceId getLeftId() {
        return leftId;
    }

    public String getLeftName() {
        return leftName;
    }

    public DeviceId getMasterId() {
        return masterId;
    }

    public String getMasterName() {
        return masterName;
    }

    public Set<BtMcPlayerDeviceInfo> getPlayers() {
        return players;
    }

    public DeviceId getRightId() {
        return rightId;
    }

    public String getRightName() {
        return rightName;
    }

    /**
     * Checks run in this order. With no master the result is false. A master whose vendor name is
     * on the supported list gives true. Otherwise the group needs exactly one player, and a STEREO
     * group also needs both sides filled. Example: an active LEFT master plus one inactive RIGHT
     * device gives leftId and rightId and one player, so the result is true. A second player makes
     * it false.
     */
    public boolean isComplete() {
        if (masterCapability == null) {
            return false;
        }
        if (masterName != null && supportedModels.contains(masterName)) {
            return true;
        }
        if (players.size() == 1) {
            return getGroupType() != BtMtGroupType.STEREO ||
                    (leftId != null && rightId != null);
        }
        return false;
    }

    /**
     * Compares against the count captured from the first device, not against the master.
     */
    public boolean hasSameChannelCount(SpeakerDevice device) {
        return channelCount == device.getCapability().getBleCapability().getChannelIndex();
    }
}
