/*
 * Holds service-level attributes for an action log: client, device, screen and event identifiers,
 * a description of the target device, and the multi-room and multi-channel groups it takes part
 * in. Values go in through setters and come out through getters; every setter is a plain
 * assignment with no check or copy, so lists are kept by reference. Every getter carries a
 * Restriction annotation declaring the bounds or pattern its field is meant to meet, and any field
 * whose setter is never called stays null.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.Restriction;

import java.util.List;

public class SongPalServiceInfo {
	/**
	 * Every field starts null, so a getter returns null until its setter runs, including the
	 * required deviceId and eventId.
	 */
	private String clientId = null;
	private String deviceId = null;
	private String currentScreenId = null;
	private String previousScreenId = null;
	private String eventId = null;
	/**
	 * Fields from here through the Bluetooth hash describe the target device, kept apart from the
	 * deviceId above.
	 */
	private String targetDeviceId = null;
	private String targetDeviceName = null;
	private String targetDeviceModelName = null;
	private String targetDeviceSerialNo = null;
	private String targetDeviceManufacturer = null;
	private String targetDeviceSoftwareVersion = null;
	private String targetDeviceDestinationCode = null;
	private String targetDeviceUuidOfDlnaMediaServer = null;
	private String targetDeviceUuidOfDlnaMediaRenderer = null;
	private String targetDeviceBluetoothAddress = null;
	private String targetDeviceBluetoothHashValue = null;
	/**
	 * Stored as the caller's own list, so later changes to that list show through the getter.
	 */
	private List<String> targetDeviceConnectedProtocols = null;
	/**
	 * Integer rather than boolean; their getters declare a range of 0 to 1, and null means the
	 * flag is unset.
	 */
	private Integer targetDeviceIsMultiRoomSupported = null;
	private Integer targetDeviceIsMultiChannelSupported = null;
	private List<String> targetDeviceMultiRoomSupportedProtocols = null;
	private List<String> targetDeviceMultiChannelSupportedProtocols = null;
	/**
	 * Multi-room group attributes; the device list holds MultiRoomGroupDevice entries.
	 */
	private String multiRoomGroupId = null;
	private String multiRoomGroupName = null;
	private String multiRoomGroupProtocol = null;
	private List<MultiRoomGroupDevice> multiRoomGroupDevices = null;
	/**
	 * Multi-channel group attributes, parallel to the multi-room ones but with an extra group
	 * type.
	 */
	private String multiChannelGroupId = null;
	private String multiChannelGroupName = null;
	private String multiChannelGroupType = null;
	private String multiChannelGroupProtocol = null;
	private List<MultiChannelGroupDevice> multiChannelGroupDevices = null;
	private String playerOutput = null;

	/**
	 * Setters accept any value, null included; nothing here compares the argument with the
	 * Restriction on the matching getter.
	 */
	public void setTargetDeviceIsMultiRoomSupported(Integer targetDeviceIsMultiRoomSupported) {
		this.targetDeviceIsMultiRoomSupported = targetDeviceIsMultiRoomSupported;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * Keeps the list reference as given; no defensive copy is made.
	 */
	public void setTargetDeviceConnectedProtocols(List<String> targetDeviceConnectedProtocols) {
		this.targetDeviceConnectedProtocols = targetDeviceConnectedProtocols;
	}

	public void setTargetDeviceIsMultiChannelSupported(Integer targetDeviceIsMultiChannelSupported) {
		this.targetDeviceIsMultiChannelSupported = targetDeviceIsMultiChannelSupported;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setTargetDeviceMultiRoomSupportedProtocols(List<String> targetDeviceMultiRoomSupportedProtocols) {
		this.targetDeviceMultiRoomSupportedProtocols = targetDeviceMultiRoomSupportedProtocols;
	}

	public void setCurrentScreenId(String currentScreenId) {
		this.currentScreenId = currentScreenId;
	}

	public void setTargetDeviceMultiChannelSupportedProtocols(List<String> targetDeviceMultiChannelSupportedProtocols) {
		this.targetDeviceMultiChannelSupportedProtocols = targetDeviceMultiChannelSupportedProtocols;
	}

	public void setPreviousScreenId(String previousScreenId) {
		this.previousScreenId = previousScreenId;
	}

	/**
	 * Stores the list reference directly, so the 1-to-10 size declared on the getter is not
	 * checked here.
	 */
	public void setMultiRoomGroupDevices(List<MultiRoomGroupDevice> multiRoomGroupDevices) {
		this.multiRoomGroupDevices = multiRoomGroupDevices;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setMultiChannelGroupDevices(List<MultiChannelGroupDevice> multiChannelGroupDevices) {
		this.multiChannelGroupDevices = multiChannelGroupDevices;
	}

	public void setTargetDeviceId(String targetDeviceId) {
		this.targetDeviceId = targetDeviceId;
	}

	public void setTargetDeviceName(String targetDeviceName) {
		this.targetDeviceName = targetDeviceName;
	}

	/**
	 * Pattern requires exactly 40 hexadecimal characters of either case: a 40-character hex string
	 * matches, while 39 characters or any non-hex letter fails. It is not marked required.
	 */
	@Restriction(pattern = "^[0-9a-fA-F]{40}$")
    public String getClientId() {
		return clientId;
	}

	/**
	 * Declares bounds 1 to 128 through maxValue and minValue on a String field.
	 */
	@Restriction(maxValue = 128L, minValue = 1L)
    public String getCurrentScreenId() {
		return currentScreenId;
	}

	/**
	 * Marked required, with a pattern whose anchored quantifier allows 1 to 255 characters, so an
	 * empty or 256-character value does not match.
	 */
	@Restriction(required = true, pattern = "^[0-9a-zA-Z-_]{1,255}$")
    public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Required, and must be 1 to 5 digits: "42" and "12345" match, while "" or "123456" do not.
	 */
	@Restriction(required = true, pattern= "^\\d{1,5}$")
    public String getEventId() {
		return eventId;
	}

	/**
	 * Declares a list size of 1 to 10, so an empty list falls outside the declared bounds.
	 */
	@Restriction(maxSize = 10, minSize = 1)
    public List<MultiChannelGroupDevice> getMultiChannelGroupDevices() {
		return multiChannelGroupDevices;
	}
	
    @Restriction(maxValue = 64L, minValue = 1L)
	public String getMultiChannelGroupId() {
		return multiChannelGroupId;
	}

    /**
     * Lower bound is 0 here, while the group id's is 1.
     */
    @Restriction(maxValue = 64L, minValue = 0L)
	public String getMultiChannelGroupName() {
		return multiChannelGroupName;
	}


    @Restriction(maxValue = 32L, minValue = 1L)
	public String getMultiChannelGroupProtocol() {
		return multiChannelGroupProtocol;
	}
	
    /**
     * Group type shares the name's bounds, 0 to 64.
     */
    @Restriction(maxValue = 64L, minValue = 0L)
	public String getMultiChannelGroupType() {
		return multiChannelGroupType;
	}

    /**
     * Same 1-to-10 size as the multi-channel device list.
     */
    @Restriction(maxSize = 10, minSize = 1)
	public List<MultiRoomGroupDevice> getMultiRoomGroupDevices() {
		return multiRoomGroupDevices;
	}

    @Restriction(maxValue = 64L, minValue = 1L)
	public String getMultiRoomGroupId() {
		return multiRoomGroupId;
	}

    @Restriction(maxValue = 64L, minValue = 0L)
	public String getMultiRoomGroupName() {
		return multiRoomGroupName;
	}
	
    @Restriction(maxValue = 32L, minValue = 1L)
	public String getMultiRoomGroupProtocol() {
		return multiRoomGroupProtocol;
	}

	/**
	 * Declares bounds 1 to 64 like most target device strings.
	 */
	@Restriction(maxValue = 64L, minValue = 1L)
	public String getPlayerOutput() {
		return playerOutput;
	}

    @Restriction(maxValue = 128L, minValue = 1L)
	public String getPreviousScreenId() {
		return previousScreenId;
	}

    @Restriction(maxValue = 32L, minValue = 1L)
	public String getTargetDeviceBluetoothAddress() {
		return targetDeviceBluetoothAddress;
	}

    @Restriction(maxValue = 64L, minValue = 1L)
	public String getTargetDeviceBluetoothHashValue() {
		return targetDeviceBluetoothHashValue;
	}

    /**
     * Declares maxSize 16 but no minSize, unlike the two supported-protocol lists, which state
     * minSize 0.
     */
    @Restriction(maxValue = 32L, minValue = 1L, maxSize = 16)
    public List<String> getTargetDeviceConnectedProtocols() {
		return targetDeviceConnectedProtocols;
	}

    @Restriction(maxValue = 16L, minValue = 1L)
	public String getTargetDeviceDestinationCode() {
		return targetDeviceDestinationCode;
	}

    @Restriction(maxValue = 64L, minValue = 1L)
	public String getTargetDeviceId() {
		return targetDeviceId;
	}

    /**
     * Range 0 to 1, matching the multi-room flag below.
     */
    @Restriction(maxValue = 1L, minValue = 0L)
	public Integer getTargetDeviceIsMultiChannelSupported() {
		return targetDeviceIsMultiChannelSupported;
	}

    @Restriction(maxValue = 1L, minValue = 0L)
	public Integer getTargetDeviceIsMultiRoomSupported() {
		return targetDeviceIsMultiRoomSupported;
	}

    @Restriction(maxValue = 64L, minValue = 1L)
	public String getTargetDeviceManufacturer() {
		return targetDeviceManufacturer;
	}

    @Restriction(maxValue = 64L, minValue = 1L)
	public String getTargetDeviceModelName() {
		return targetDeviceModelName;
	}

    /**
     * minSize 0 allows an empty list, unlike the group device lists, which declare at least 1.
     */
    @Restriction(maxValue = 32L, minValue = 1L, maxSize = 16, minSize = 0)
	public List<String> getTargetDeviceMultiChannelSupportedProtocols() {
		return targetDeviceMultiChannelSupportedProtocols;
	}

    @Restriction(maxValue = 32L, minValue = 1L, maxSize = 16, minSize = 0)
	public List<String> getTargetDeviceMultiRoomSupportedProtocols() {
		return targetDeviceMultiRoomSupportedProtocols;
	}

    /**
     * Lower bound 0, while the other target device strings declare 1.
     */
    @Restriction(maxValue = 64L, minValue = 0L)
	public String getTargetDeviceName() {
		return targetDeviceName;
	}

    @Restriction(maxValue = 64L, minValue = 1L)
	public String getTargetDeviceSerialNo() {
		return targetDeviceSerialNo;
	}

    @Restriction(maxValue = 32L, minValue = 1L)
	public String getTargetDeviceSoftwareVersion() {
		return targetDeviceSoftwareVersion;
	}

    @Restriction(maxValue = 64L, minValue = 1L)
	public String getTargetDeviceUuidOfDlnaMediaRenderer() {
		return targetDeviceUuidOfDlnaMediaRenderer;
	}

    @Restriction(maxValue = 64L, minValue = 1L)
	public String getTargetDeviceUuidOfDlnaMediaServer() {
		return targetDeviceUuidOfDlnaMediaServer;
	}

	/**
	 * Remaining setters follow the getters and are likewise plain assignments with no validation.
	 */
	public void setTargetDeviceModelName(String targetDeviceModelName) {
		this.targetDeviceModelName = targetDeviceModelName;
	}

	public void setTargetDeviceSerialNo(String targetDeviceSerialNo) {
		this.targetDeviceSerialNo = targetDeviceSerialNo;
	}

	public void setTargetDeviceManufacturer(String targetDeviceManufacturer) {
		this.targetDeviceManufacturer = targetDeviceManufacturer;
	}

	public void setTargetDeviceSoftwareVersion(String targetDeviceSoftwareVersion) {
		this.targetDeviceSoftwareVersion = targetDeviceSoftwareVersion;
	}

	public void setTargetDeviceDestinationCode(String targetDeviceDestinationCode) {
		this.targetDeviceDestinationCode = targetDeviceDestinationCode;
	}

	public void setTargetDeviceUuidOfDlnaMediaServer(String targetDeviceUuidOfDlnaMediaServer) {
		this.targetDeviceUuidOfDlnaMediaServer = targetDeviceUuidOfDlnaMediaServer;
	}

	public void setTargetDeviceUuidOfDlnaMediaRenderer(String targetDeviceUuidOfDlnaMediaRenderer) {
		this.targetDeviceUuidOfDlnaMediaRenderer = targetDeviceUuidOfDlnaMediaRenderer;
	}

	public void setTargetDeviceBluetoothAddress(String targetDeviceBluetoothAddress) {
		this.targetDeviceBluetoothAddress = targetDeviceBluetoothAddress;
	}

	public void setTargetDeviceBluetoothHashValue(String targetDeviceBluetoothHashValue) {
		this.targetDeviceBluetoothHashValue = targetDeviceBluetoothHashValue;
	}

	/**
	 * Group setters store the id, name and protocol independently; nothing keeps them consistent
	 * with the device list.
	 */
	public void setMultiRoomGroupId(String multiRoomGroupId) {
		this.multiRoomGroupId = multiRoomGroupId;
	}

	public void setMultiRoomGroupName(String multiRoomGroupName) {
		this.multiRoomGroupName = multiRoomGroupName;
	}

	public void setMultiRoomGroupProtocol(String multiRoomGroupProtocol) {
		this.multiRoomGroupProtocol = multiRoomGroupProtocol;
	}

	public void setMultiChannelGroupId(String multiChannelGroupId) {
		this.multiChannelGroupId = multiChannelGroupId;
	}

	public void setMultiChannelGroupName(String multiChannelGroupName) {
		this.multiChannelGroupName = multiChannelGroupName;
	}

	public void setMultiChannelGroupType(String multiChannelGroupType) {
		this.multiChannelGroupType = multiChannelGroupType;
	}

	public void setMultiChannelGroupProtocol(String multiChannelGroupProtocol) {
		this.multiChannelGroupProtocol = multiChannelGroupProtocol;
	}

	/**
	 * Last setter; playerOutput starts null and has no other writer.
	 */
	public void setPlayerOutput(String playerOutput) {
		this.playerOutput = playerOutput;
	}
	
}
