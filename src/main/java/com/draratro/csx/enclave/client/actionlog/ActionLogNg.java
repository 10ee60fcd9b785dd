package com.draratro.csx.enclave.client.actionlog;

public class ActionLogNg implements IActionLogNg {
	protected boolean memOwned;

	public ActionLogNg(long pointer, boolean memoryOwned) {
		memOwned = memoryOwned;
		nativePointer = pointer;
	}

	/**
	 * Frees the native object only when owned. Later calls, including finalize, do nothing.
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
