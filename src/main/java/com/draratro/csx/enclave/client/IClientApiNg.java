package com.draratro.csx.enclave.client;

/**
 * Base of the client APIs an Enclave SDK instance hands out through getApi.
 */
public interface IClientApiNg {
}
