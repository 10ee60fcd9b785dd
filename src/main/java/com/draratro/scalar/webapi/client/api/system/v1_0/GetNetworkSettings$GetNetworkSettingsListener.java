/*
 * Callback for GetNetworkSettings: onCompleted receives the parsed settings list, one entry per
 * object in the response.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

import java.util.List;

public interface GetNetworkSettings$GetNetworkSettingsListener extends BaseListener {
    void onCompleted(List list);
}
