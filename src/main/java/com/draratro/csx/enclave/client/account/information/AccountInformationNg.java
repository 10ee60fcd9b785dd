/*
 * Wraps a native account-information object by its address and returns its application property
 * and service claim as JSON. release deletes the native object only when this wrapper owns it, and
 * finalize calls release.
 */
package com.draratro.csx.enclave.client.account.information;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInformationNg implements IAccountInformationNg {
	protected boolean memOwned;

	public AccountInformationNg(long pointer, boolean memoryOwned) {
		memOwned = memoryOwned;
		nativePointer = pointer;
	}

	@Override
	public int getApplicationProperty(JSONObject[] props, JSONObject[] serviceClaim) {
		// Native code fills these one-element out-arrays; a slot left null leaves the caller's
		// array untouched, and text that is not valid JSON stores null.
		String[] jp = new String[1], jc = new String[1];
		try {
			return IAccountInformationNgModuleJNI.AccountInformationNg_getApplicationProperty(nativePointer, this, jp, jc);
		} finally {
			if (jp[0] != null) {
				try {
					props[0] = new JSONObject(jp[0]);
				} catch (JSONException e) {
					props[0] = null;
				}
			}

			if (jc[0] != null) {
				try {
					serviceClaim[0] = new JSONObject(jc[0]);
				} catch (JSONException e) {
					serviceClaim[0] = null;
				}
			}
		}
	}

	public synchronized void release() {
		if (nativePointer != 0) {
			if (memOwned) {
				memOwned = false;
				IAccountInformationNgModuleJNI.delete_AccountInformationNg(nativePointer);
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
