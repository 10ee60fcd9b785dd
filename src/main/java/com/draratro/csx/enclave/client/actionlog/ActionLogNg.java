/*
 * Forwards action-log calls (adding an entry, turning upload on or off, uploading) to a native
 * object by its address and returns the native result codes.
 */
package com.draratro.csx.enclave.client.actionlog;

public class ActionLogNg implements IActionLogNg {
	protected boolean memOwned;

	public ActionLogNg(long pointer, boolean memoryOwned) {
		memOwned = memoryOwned;
		nativePointer = pointer;
	}

	@Override
	public int addActionLog(String actionLog) {
		return IActionLogNgModuleJNI.ActionLogNg_addActionLog(nativePointer, this, actionLog);
	}

	@Override
	public int enableUpload() {
		return IActionLogNgModuleJNI.ActionLogNg_enableUpload(nativePointer, this);
	}

	@Override
	public int disableUpload() {
		return IActionLogNgModuleJNI.ActionLogNg_disableUpload(nativePointer, this);
	}

	@Override
	public int upload() {
		return IActionLogNgModuleJNI.ActionLogNg_upload(nativePointer, this);
	}

	/**
	 * Zeroing the pointer makes later calls, including the one from finalize, do nothing; clearing
	 * memOwned first means the native object is deleted at most once, and a non-owning wrapper
	 * only forgets the address.
	 */
	public synchronized void release() {
		if (nativePointer != 0) {
			if (memOwned) {
				memOwned = false;
				IActionLogNgModuleJNI.delete_ActionLogNg(nativePointer);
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
