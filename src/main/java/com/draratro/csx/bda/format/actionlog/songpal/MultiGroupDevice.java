/*
 * A mutable description of a device in a group: setters store each value and annotated getters
 * expose it with Restriction limits. No getter is marked required, so any field may stay null, and
 * every field is null until its setter runs. Subclasses inherit every field and getter unchanged.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.Restriction;

import java.util.List;

public class MultiGroupDevice {
		private String deviceId;
		private String deviceName;
		private String modelName;
		private String serialNo;
		private String manufacturer;
		private String softwareVersion;
		private String destinationCode;
		private String uuidOfDlnaMediaServer;
		private String uuidOfDlnaMediaRenderer;
		private String bluetoothAddress;
		private String bluetoothHashValue;
		/**
		 * Lists are held by reference: the setters assign the caller's list without copying it, so
		 * later edits to that list show through the getters.
		 */
		private List<String>  connectedProtocols;
		/**
		 * These flags are Integers rather than booleans; their getters declare the range 0 to 1,
		 * and null is still allowed because none of them is required.
		 */
		private Integer isMultiRoomSupported;
		private Integer isMultiChannelSupported;
		private List<String>  multiRoomSupportedProtocols;
		private List<String>  multiChannelSupportedProtocols;
		private Integer isMasterDevice;
		
		public void setIsMultiRoomSupported(Integer isMultiRoomSupported) {
			this.isMultiRoomSupported = isMultiRoomSupported;
		}

		public void setConnectedProtocols(List<String> connectedProtocols) {
			this.connectedProtocols = connectedProtocols;
		}

		public void setIsMultiChannelSupported(Integer isMultiChannelSupported) {
			this.isMultiChannelSupported = isMultiChannelSupported;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public void setMultiRoomSupportedProtocols(List<String> multiRoomSupportedProtocols) {
			this.multiRoomSupportedProtocols = multiRoomSupportedProtocols;
		}

		public void setIsMasterDevice(Integer isMasterDevice) {
			this.isMasterDevice = isMasterDevice;
		}

		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}

		public void setMultiChannelSupportedProtocols(List<String> multiChannelSupportedProtocols) {
			this.multiChannelSupportedProtocols = multiChannelSupportedProtocols;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}

		public void setSerialNo(String serialNo) {
			this.serialNo = serialNo;
		}
		
		public void setManufacturer(String manufacturer) {
			this.manufacturer = manufacturer;
		}

		public void setSoftwareVersion(String softwareVersion) {
			this.softwareVersion = softwareVersion;
		}

		public void setDestinationCode(String destinationCode) {
			this.destinationCode = destinationCode;
		}

		public void setUuidOfDlnaMediaServer(String uuidOfDlnaMediaServer) {
			this.uuidOfDlnaMediaServer = uuidOfDlnaMediaServer;
		}

		public void setUuidOfDlnaMediaRenderer(String uuidOfDlnaMediaRenderer) {
			this.uuidOfDlnaMediaRenderer = uuidOfDlnaMediaRenderer;
		}
		
		public void setBluetoothAddress(String bluetoothAddress) {
			this.bluetoothAddress = bluetoothAddress;
		}

		public void setBluetoothHashValue(String bluetoothHashValue) {
			this.bluetoothHashValue = bluetoothHashValue;
		}

	    /**
	     * String getters each carry a minValue and maxValue pair; the upper bound varies between
	     * 16, 32 and 64 from field to field.
	     */
	    @Restriction(maxValue=32, minValue=1)
		public String getBluetoothAddress() {
			return bluetoothAddress;
		}
		
	    @Restriction(maxValue=64, minValue=1)
		public String getBluetoothHashValue() {
			return bluetoothHashValue;
		}
		
	    /**
	     * No minSize is given here, so the Restriction default of 0 applies, the same bound the
	     * other two list getters state explicitly. maxSize caps the list at 16 entries.
	     */
	    @Restriction(maxValue=32, minValue=1, maxSize=16)
		public List<String> getConnectedProtocols() {
			return connectedProtocols;
		}

	    @Restriction(maxValue=16, minValue=1)
		public String getDestinationCode() {
			return destinationCode;
		}

	    @Restriction(maxValue=64, minValue=1)
		public String getDeviceId() {
			return deviceId;
		}

	    /**
	     * This is the only string getter whose lower bound is 0; every other string getter here
	     * uses 1.
	     */
	    @Restriction(maxValue=64, minValue=0)
		public String getDeviceName() {
			return deviceName;
		}

	    /**
	     * The three flag getters share the 0 to 1 range, so a value such as 2 falls outside the
	     * declared bounds.
	     */
	    @Restriction(maxValue=1, minValue=0)
		public Integer getIsMasterDevice() {
			return isMasterDevice;
		}

	    @Restriction(maxValue=1, minValue=0)
		public Integer getIsMultiChannelSupported() {
			return isMultiChannelSupported;
		}

	    @Restriction(maxValue=1, minValue=0)
		public Integer getIsMultiRoomSupported() {
			return isMultiRoomSupported;
		}

	    @Restriction(maxValue=64, minValue=1)
		public String getManufacturer() {
			return manufacturer;
		}

	    @Restriction(maxValue=64, minValue=1)
		public String getModelName() {
			return modelName;
		}

	    /**
	     * Both kinds of limit are given: the value bounds 1 to 32 and a list size from 0 to 16
	     * entries.
	     */
	    @Restriction(maxValue=32, minValue=1, maxSize=16, minSize=0)
		public List<String> getMultiChannelSupportedProtocols() {
			return multiChannelSupportedProtocols;
		}

	    @Restriction(maxValue=32, minValue=1, maxSize=16, minSize=0)
		public List<String> getMultiRoomSupportedProtocols() {
			return multiRoomSupportedProtocols;
		}

	    @Restriction(maxValue=32, minValue=1)
		public String getSerialNo() {
			return serialNo;
		}

	    @Restriction(maxValue=32, minValue=1)
		public String getSoftwareVersion() {
			return softwareVersion;
		}

	    @Restriction(maxValue=64, minValue=1)
		public String getUuidOfDlnaMediaRenderer() {
			return uuidOfDlnaMediaRenderer;
		}

	    @Restriction(maxValue=64, minValue=1)
		public String getUuidOfDlnaMediaServer() {
			return uuidOfDlnaMediaServer;
		}
	}
