/*
 * Callback for GetInterfaceInformation: onCompleted receives the InterfaceInfo parsed from a
 * successful response.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.InterfaceInfo;

public interface GetInterfaceInformation$GetInterfaceInfoListener extends BaseListener {
    void onCompleted(InterfaceInfo interfaceInfo);
}
