/*
 * Lists user id kinds; getValue returns each label, for example "DeviceID" for DEVICE_ID.
 */
package com.draratro.csx.bda.format.actionlog;

public enum UidType implements EnumBase {
	CSXGID("CSXGID"),
	DEVICE_ID("DeviceID"),
	ANONYMOUS("Anonymous"), 
	CSXGUID("CSXGUID");
	
	private String value;
	
	private UidType(String value) {
		this.value = value;
	}		

	@Override
	public String getValue() {
		return value;
	}
}
