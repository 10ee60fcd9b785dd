package com.draratro.tvsideview.calacl;

/**
 * Work submitted to EnclaveAcl; it runs only after initialization, holding one semaphore permit.
 */
public interface EnclaveTask {
    /**
     * このオブジェクトが保持する処理を行う
     */
    void run();
}
