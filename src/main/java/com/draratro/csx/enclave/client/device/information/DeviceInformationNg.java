/*
 * Holds the address of a native device-information object; release deletes it only when this
 * wrapper owns it, then zeroes the address so later calls, including the one from finalize, do
 * nothing.
 */
package com.draratro.csx.enclave.client.device.information;

public class DeviceInformationNg implements IDeviceInformationNg {
	protected boolean memOwned;

	public DeviceInformationNg(long pointer, boolean memoryOwned) {
		memOwned = memoryOwned;
		nativePointer = pointer;
	}

	public synchronized void release() {
		if (nativePointer != 0) {
			if (memOwned) {
				memOwned = false;
				IDeviceInformationNgModuleJNI.delete_DeviceInformationNg(nativePointer);
			}

			nativePointer = 0;
		}
	}

	@Override
	protected void finalize() {
		release();
	}

	private long nativePointer;
}
