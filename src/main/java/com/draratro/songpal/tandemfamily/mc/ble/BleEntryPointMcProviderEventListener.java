/*
 * Receives the providers' results: Mc creation and closing, inherited from SessionHandler, plus
 * the outcomes of a connection attempt. These are cancellation, a missing MC service
 * (onMtuFailed), insufficient authentication, a GATT failure with its non-null error, and other
 * bad conditions.
 */
package com.draratro.songpal.tandemfamily.mc.ble;

import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.mc.Mc;

/**
 * BleEntryPointMcProvider の処理の結果を受け取るリスナーインターフェース
 */
public interface BleEntryPointMcProviderEventListener extends SessionHandler<Mc> {

    @Override
    void onEntryPointCreated(final Mc entryPoint);

    @Override
    void onEntryPointClosed(final Mc entryPoint);

    void onConnectionCancelled(final String identifier);

    void onMtuFailed(final String identifier);

    void onInsufficientAuthentication(String identifier);

    /**
     * 疎通失敗時に呼び出す
     * @param identifier 失敗したセッションの示すデバイスID
     */

    void onConnectFailed(final String identifier, final GattError gattError);

    void onBadCondition(final String identifier);

}
