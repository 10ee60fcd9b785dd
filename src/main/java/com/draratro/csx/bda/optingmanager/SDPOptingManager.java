package com.draratro.csx.bda.optingmanager;

import java.util.Map;

/**
 * Interface for managing the agreements of users with opting.
 *
 */
public interface SDPOptingManager {

    /**
     * Request for updating matching information.
     *
     * @param agreementId  Identifier of agreement.
     * @param attributes   Things you want to agree (the attribute information of the user is required).
     * @param callbackParam User defined callback for HTTP/Register/Update agreement request.
     */
    void updateMatchingInfo(String agreementId, Map<String, String> attributes,
                            SDPUpdateMatchingInfoCallback callbackParam);

    /**
     * Request for registering "OPT OUT" agreement.
     *
     * @param agreementId   Identifier of agreement.
     * @param agreementTime Requested date time of HTTP/Register/Update agreement.(millisecond)
     * @param attributes    Things you want to agree (the attribute information of the user is required).
     * @param callbackParam User defined callback for HTTP/Register/Update agreement request.
     */
    void registerOptOut(String agreementId, long agreementTime,
                        Map<String, String> attributes, SDPRegisterAgreementCallback callbackParam);


    /**
     * Request for get agreement info.
     *
     * @param agreementId   Identifier of agreement.
     * @param callbackParam User defined callback for HTTP/Get agreement request.
     */
    void getAgreementInfo(String agreementId, SDPGetAgreementInfoCallback callbackParam);

    /**
     * Request for registering "OPT IN" agreement.
     *
     * @param agreementId   Identifier of agreement.
     * @param agreementTime Requested date time of HTTP/Register/Update agreement.(millisecond)
     * @param attributes    Things you want to agree (the attribute information of the user is required).
     * @param callbackParam User defined callback for HTTP/Register/Update agreement request.
     */
    void registerOptIn(String agreementId, long agreementTime,
                       Map<String, String> attributes, SDPRegisterAgreementCallback callbackParam);
}
