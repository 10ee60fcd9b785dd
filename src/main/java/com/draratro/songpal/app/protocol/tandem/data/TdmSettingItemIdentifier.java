/*
 * Identifies one device setting by assortment, group byte, setting id and sub-index, and also
 * carries its current value, enabled and read-only flags and speaker action control target. The
 * four identity fields are fixed at construction, while the value, the flags and the target can
 * change later. equals and hashCode compare all eight fields, so changing a mutable field on an
 * instance held in a hash set or map leaves it filed under its old hash. getCombinedId packs the
 * sub-index and setting id into one int for callers that need a single key.
 */
package com.draratro.songpal.app.protocol.tandem.data;

public class TdmSettingItemIdentifier {
    private final Assortment assortment;
    private final byte groupId;
    private final int settingId;
    private final int subIndex;
    /**
     * Starts at 0 until setValue is called; enabled and readOnly start as false by Java field
     * defaults.
     */
    private int value = 0;
    private boolean enabled;
    private boolean readOnly;
    /**
     * Defaults to OUT_OF_RANGE rather than null, so getControlTarget returns a non-null constant
     * unless setControlTarget is handed null.
     */
    private SpeakerActionControlTargetIdentifier speakerActionControlTargetIdentifier = SpeakerActionControlTargetIdentifier.OUT_OF_RANGE;

    /**
     * Sub-index is fixed at 0 here, so getCombinedId reduces to settingId & 0xFFFF for items built
     * with this constructor.
     */
    public TdmSettingItemIdentifier(Assortment assortment, byte groupId, int settingId) {
        this.assortment = assortment;
        this.groupId = groupId;
        this.settingId = settingId;
        this.subIndex = 0;
    }

    public TdmSettingItemIdentifier(Assortment assortment, byte groupId, int settingId, int subIndex) {
        this.assortment = assortment;
        this.groupId = groupId;
        this.settingId = settingId;
        this.subIndex = subIndex;
    }

    /**
     * Places the low 16 bits of high above the low 16 bits of low; for example high 2 and low 5
     * give 0x00020005, which is 131077. Bits above 16 in either argument are dropped, and a high
     * of 0x8000 or more sets the sign bit and yields a negative int.
     */
    private int combine(int high, int low) {
        return ((high & 0xFFFF) << 16) + (low & 0xFFFF);
    }

    /**
     * Codes are not unique: many constants share -1, and the system and sound constants reuse
     * 0x10, 0x11, 0x12 and 0x20, so a code read from getCode cannot be mapped back to one constant
     * on its own.
     */
    public enum Assortment {
        ROOT((byte) -1),
        ROOT_SOUND((byte) -1),
        SYSTEM_SPEAKER_SETUP((byte) 0x10),
        SYSTEM_DISPLAY((byte) 0x11),
        SYSTEM_POWER_STATUS((byte) 0x12),
        SYSTEM_CLOCK_TIMER((byte) 0x13),
        SYSTEM_WHOLE_SYSTEM_SETUP((byte) 0x20),
        SYSTEM_ZONE_POWER((byte) 0x30),
        SYSTEM_SYSTEM((byte) 0x31),
        SYSTEM_LIGHTING((byte) 0x33),
        SYSTEM_SPEAKER_ACTION_CONTROL((byte) 0x34),
        SYSTEM_HARDWARE_KEY_ASSIGNMENT((byte) 0x35),
        SOUND_SOUND_EQ((byte) 0x10),
        SOUND_SOUND_MODE((byte) 0x11),
        SOUND_SOUND_FIELD((byte) 0x12),
        SOUND_WHOLE_SOUND_CONTROL((byte) 0x20),
        SP_NETWORK((byte) -1),
        SP_NETWORK_GHA((byte) -1),
        SP_NETWORK_GHA_OSUSOWAKE((byte) -1),
        SP_INTERNET_DIAGNOSTICS((byte) -1),
        SP_WIFI_STRENGTH_DIAGNOSTICS((byte) -1),
        SP_VOLUME_DIALOG((byte) -1),
        SP_ALEXA_SPEAKER_SETTING((byte) -1),
        SP_PAIRING_DEVICE_MANAGEMENT_SETTING((byte) -1),
        CUSTOM_EQ_CHILD((byte) -1),
        JOG_DIAL_CHILD((byte) -1);

        private final byte code;

        Assortment(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * True only for the three SP_NETWORK constants; null and every other constant give false.
     */
    public static boolean isNetworkAssortment(Assortment assortment) {
        return assortment == Assortment.SP_NETWORK
                || assortment == Assortment.SP_NETWORK_GHA
                || assortment == Assortment.SP_NETWORK_GHA_OSUSOWAKE;
    }

    public Assortment getAssortment() {
        return assortment;
    }

    public int getSettingId() {
        return settingId;
    }

    public int getValue() {
        return value;
    }

    public byte getGroupId() {
        return groupId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TdmSettingItemIdentifier)) return false;

        TdmSettingItemIdentifier that = (TdmSettingItemIdentifier) o;

        // Mutable state counts as well as identity, so two objects for the same setting stop being
        // equal once their values, flags or control targets differ.
        if (getValue() != that.getValue()) return false;
        if (getGroupId() != that.getGroupId()) return false;
        if (getSettingId() != that.getSettingId()) return false;
        if (getSubIndex() != that.getSubIndex()) return false;
        if (isEnabled() != that.isEnabled()) return false;
        if (isReadOnly() != that.isReadOnly()) return false;
        if (getAssortment() != that.getAssortment()) return false;
        return getControlTarget() == that.getControlTarget();
    }

    @Override
    public int hashCode() {
        // Mixes the same eight fields as equals with the usual multiplier of 31, keeping equal
        // objects on equal hashes; the byte groupId is sign-extended, so a group byte of -1 adds
        // -1.
        int result = getAssortment() != null ? getAssortment().hashCode() : 0;
        result = 31 * result + getValue();
        result = 31 * result + (getControlTarget() != null ? getControlTarget().hashCode() : 0);
        result = 31 * result + (int) getGroupId();
        result = 31 * result + getSettingId();
        result = 31 * result + getSubIndex();
        result = 31 * result + (isEnabled() ? 1 : 0);
        result = 31 * result + (isReadOnly() ? 1 : 0);
        return result;
    }

    public int getSubIndex() {
        return subIndex;
    }

    /**
     * Sub-index goes in the upper half and setting id in the lower; for example sub-index 1 and
     * setting id 3 give 65536 + 3 = 65539.
     */
    public int getCombinedId() {
        return combine(subIndex, settingId);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Package-private, so only classes in this package can mark an item read-only.
     */
    void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SpeakerActionControlTargetIdentifier getControlTarget() {
        return speakerActionControlTargetIdentifier;
    }

    public void setControlTarget(SpeakerActionControlTargetIdentifier speakerActionControlTargetIdentifier) {
        this.speakerActionControlTargetIdentifier = speakerActionControlTargetIdentifier;
    }

    public enum SpeakerActionControlTargetIdentifier {
        OUT_OF_RANGE,
        SUB_CATEGORY_WITH_ELEMENT,
        SUB_CATEGORY_WITH_PRESET,
        PRESET,
        ELEMENT,
        FACE
    }

}
