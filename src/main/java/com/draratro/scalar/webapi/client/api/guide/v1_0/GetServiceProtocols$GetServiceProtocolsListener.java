/*
 * A callback for getServiceProtocols; onCompleted receives a list of protocol name Strings.
 */
package com.draratro.scalar.webapi.client.api.guide.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

import java.util.List;

public interface GetServiceProtocols$GetServiceProtocolsListener extends BaseListener {

    void onCompleted(List list);
}
