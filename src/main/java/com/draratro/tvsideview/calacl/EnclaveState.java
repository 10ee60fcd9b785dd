package com.draratro.tvsideview.calacl;

/**
 * Where the enclave connection stands: released, on its way up, up, or on its way down.
 */
enum EnclaveState {
    RELEASED, INITIALIZING, INITIALIZED, RELEASING
}
