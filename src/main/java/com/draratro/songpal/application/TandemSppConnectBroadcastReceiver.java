/*
 * Relays connection broadcasts to AudioCompService by rebuilding each one as an explicit service
 * intent. The incoming action decides which service action is set and which extras are copied
 * across under the service's own key names. Any other action leaves intentComp unused and starts
 * nothing.
 */
package com.draratro.songpal.application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class TandemSppConnectBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both branches target this explicit component, so the service is started by class name
        // rather than resolved by action.
        ComponentName component = new ComponentName("com.draratro.songpal", "com.draratro.songpal.application.AudioCompService");
        Intent intentComp = new Intent();
        if (intent.getAction().equals("com.draratro.songpal.linkservice.spp_accept_connect") ||
                intent.getAction().equals("com.draratro.songpal.linkservice.spp_accept_connect")) {
            intentComp.setAction("com.draratro.songpal.TandemLinkServiceConnect");
            intentComp.setComponent(component);
            intentComp.putExtra("com.draratro.songpal.application.AudioCompService.TANDEM_INTENT_SOURCE_PAYLOAD", intent.getByteArrayExtra("com.draratro.songpal.source"));
            // The connect type falls back to -1 when the broadcast carries no tandemType extra.
            intentComp.putExtra("com.draratro.songpal.application.AudioCompService.TANDEM_INTENT_SOURCE_CONNECT_TYPE", intent.getIntExtra("com.draratro.songpal.tandemType", -1));
            intentComp.putExtra("com.draratro.songpal.application.AudioCompService.TANDEM_INTENT_SOURCE_CONNECT_DEV", intent.getStringExtra("com.draratro.songpal.tandemDev"));
            context.startService(intentComp);
        } else if (intent.getAction().equals("com.draratro.songpal.linkservice.dsappli_spp_accept_connect")) {
            intentComp.setAction("com.draratro.songpal.DSappliLinkServiceConnect");
            intentComp.putExtra("com.draratro.songpal.application.AudioCompService.TANDEM_INTENT_SOURCE_CONNECT_DEV", intent.getStringExtra("com.draratro.songpal.dsappliDev"));
            intentComp.setComponent(component);
            context.startService(intentComp);
        }
    }
}
