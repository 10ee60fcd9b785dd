package com.draratro.csx.enclave.client.account.information;

import com.draratro.csx.enclave.client.IClientApiNg;

import org.json.JSONObject;

/**
 * Client API that returns application property and service claim data as JSON, through one-element
 * output arrays.
 */
public interface IAccountInformationNg extends IClientApiNg {
	/**
	 * Get information of application
	 * 
	 * @param props
	 *            receives the property data of the application
	 * @param serviceClaim
	 *            receives the service claim data of the application
	 * @return result code of the native call
	 */
	public int getApplicationProperty(JSONObject[] props, JSONObject[] serviceClaim);
}
