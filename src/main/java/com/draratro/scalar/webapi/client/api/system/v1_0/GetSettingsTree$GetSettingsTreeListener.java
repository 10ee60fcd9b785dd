/*
 * Callback for GetSettingsTree: onCompleted receives the top-level SettingVertex nodes, each
 * holding its own children.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.SettingVertex;

import java.util.List;

public interface GetSettingsTree$GetSettingsTreeListener extends BaseListener {
    void onCompleted(List<SettingVertex> list);
}
