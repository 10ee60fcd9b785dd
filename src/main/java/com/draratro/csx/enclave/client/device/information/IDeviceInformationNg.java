/*
 * Marker interface for device information that adds nothing to the client interface.
 */
package com.draratro.csx.enclave.client.device.information;

import com.draratro.csx.enclave.client.IClientApiNg;

public interface IDeviceInformationNg extends IClientApiNg {

}
