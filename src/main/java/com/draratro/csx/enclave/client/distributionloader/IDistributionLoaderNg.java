/*
 * Declares no members beyond the common client interface for the distribution loader.
 */
package com.draratro.csx.enclave.client.distributionloader;

import com.draratro.csx.enclave.client.IClientApiNg;

public interface IDistributionLoaderNg extends IClientApiNg {

}
