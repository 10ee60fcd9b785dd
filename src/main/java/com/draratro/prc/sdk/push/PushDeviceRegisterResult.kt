package com.draratro.prc.sdk.push

/**
 * The outcome of a register, unregister or update request, handed to
 * [PushDeviceRegister.OnCompleteListener].
 */
enum class PushDeviceRegisterResult {
    /** The request was done. */
    SUCCESS,
    /** The PRC server answered with a status other than 200. */
    SERVER_ERROR,
    /** The PRC server could not be reached. */
    NETWORK_ERROR,
    /** The request URL could not be made. */
    GENERATE_URL_ERROR,
    /** The request signature could not be made. */
    GENERATE_SIGNATURE_ERROR,
    /** No registration token could be got. */
    GET_REGISTRATION_TOKEN_ERROR,
    /** The request does not fit the state, such as unregistering before a token is known. */
    ILLEGAL_STATE_ERROR,
    /** The device is not registered yet. */
    NOT_REGISTERED_ERROR
}
