/*
 * Owns or borrows a native object by address; release deletes it only when owned, zeroes the
 * address, and is called again by finalize.
 */
package com.draratro.csx.enclave.client.metafront;

public class MetaFrontNg implements IMetaFrontNg {
	protected boolean memOwned;

	public MetaFrontNg(long pointer, boolean memoryOwned) {
		memOwned = memoryOwned;
		nativePointer = pointer;
	}

	public synchronized void release() {
		if (nativePointer != 0) {
			if (memOwned) {
				memOwned = false;
				IMetaFrontNgModuleJNI.delete_MetaFrontNg(nativePointer);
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
