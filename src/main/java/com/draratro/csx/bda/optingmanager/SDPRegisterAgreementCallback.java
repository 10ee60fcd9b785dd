package com.draratro.csx.bda.optingmanager;

/**
 * Callback used to receive the result of registering an agreement.
 */
public interface SDPRegisterAgreementCallback extends SDPOptingManagerSimpleCallback {
}
