/*
 * Holds the address of a native distribution-loader object; release deletes it at most once and
 * only when owned, and finalize calls release during garbage collection.
 */
package com.draratro.csx.enclave.client.distributionloader;

public class DistributionLoaderNg implements IDistributionLoaderNg {
	protected boolean memOwned;

	public DistributionLoaderNg(long pointer, boolean memoryOwned) {
		memOwned = memoryOwned;
		nativePointer = pointer;
	}

	public synchronized void release() {
		if (nativePointer != 0) {
			if (memOwned) {
				memOwned = false;
				IDistributionLoaderNgModuleJNI.delete_DistributionLoaderNg(nativePointer);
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
