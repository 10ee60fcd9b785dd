/*
 * Runs every task synchronously on the calling thread by overriding the policy's execute.
 */
package com.draratro.songpal.app.protocol.scalar;

import com.draratro.mexi.orb.client.android.OrbAndroidDefaultPolicy;

public class ClientPolicy extends OrbAndroidDefaultPolicy {

    @Override
    protected void execute(Runnable task) {
        task.run();
    }

}
