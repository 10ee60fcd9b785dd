/*
 * Declares no members of its own beyond the shared client interface.
 */
package com.draratro.csx.enclave.client.metafront;

import com.draratro.csx.enclave.client.IClientApiNg;

public interface IMetaFrontNg extends IClientApiNg {

}
