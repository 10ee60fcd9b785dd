package com.draratro.tvsideview.calacl;

import com.draratro.csx.enclave.client.IEnclaveWrapperNg;

/**
 * Listener to notify the events of Enclave lifecycle.<br>
 * The list of the events and their occurrence orders are as follows (* means optional): <br>
 * <ol>
 *     <li>onInitialized</li>
 *     <li>onReleasing *</li>
 * </ol>
 */
public interface LifeCycleListener {
    /**
     * このメソッドは、EnclaveSystemが使用可能になるたびに呼び出される。<br>
     */
    void onInitialized(IEnclaveWrapperNg wrapper);

    /**
     * 初期化済みの状態でrelease()を呼び出すと呼ばれる
     */
    void onReleasing();
}
