/*
 * Fills in a renderer's Upnp object with capability data, but only when its description lists an
 * AVTransport service. load downloads and parses that service's SCPD and attaches it to the
 * service. It then asks the CmsClient for protocol info and the McClient for multichannel
 * capability, and stores each result on the same Upnp object. Each step catches and logs its own
 * failures, so a failed step does not stop the later ones. The network calls return their results
 * directly, so they block the calling thread.
 */
package com.draratro.songpal.foundation.upnp;

import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.avt.model.ProtocolInfo;
import com.draratro.songpal.upnp.client.cms.CmsClient;
import com.draratro.songpal.upnp.client.cms.GetProtocolInfoResponse;
import com.draratro.songpal.upnp.client.multichannel.McClient;
import com.draratro.songpal.upnp.client.multichannel.MultiChannelCapability;
import com.draratro.songpal.upnp.client.multichannel.X_GetCapabilityResponse;
import com.draratro.songpal.upnp.device.ServiceDescription;
import com.draratro.songpal.upnp.device.ServiceType;
import com.draratro.songpal.upnp.device.UnsupportedDescriptionException;
import com.draratro.songpal.upnp.device.UpnpService;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.network.HttpClient;
import com.draratro.songpal.util.network.HttpException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class RendererCapabilityLoader {

    private static final String TAG = RendererCapabilityLoader.class.getSimpleName();

    public static void load(Upnp upnp) {
       // Without an AVTransport service, nothing is fetched or set.
       UpnpService service = upnp.getDescription().findService(ServiceType.ServiceClass.AVTRANSPORT);
        if (service != null) {
            try {
                HttpClient sdClient = new HttpClient();
                // A failed download or parse leaves the service without a description, and the
                // action calls below still run.
                String sdXml = sdClient.httpGet(service.scpdUrl, 5000);
                ServiceDescription sd = ServiceDescription.parseString(sdXml);
                service.setServiceDescription(sd);
            } catch (HttpException e) {
                SpLog.warn(TAG, "Failed to get sd: " + service.scpdUrl);
                SpLog.logException(TAG, e);
            } catch (IOException | XmlPullParserException | UnsupportedDescriptionException e) {
                SpLog.logException(TAG, e);
            }

            CmsClient client = upnp.getCmsClient();
            if (client != null) {
                try {
                    GetProtocolInfoResponse proto = client.getProtocolInfo();
                    // On an action error, the flag records whether the HTTP status was 403; on
                    // success, the sink list is parsed into protocol infos.
                    if (proto.isError()) {
                        upnp.setFlagEnabled(proto.getHttpStatus() == 403);
                    } else {
                        upnp.setProtocolInfos(ProtocolInfo.parseList(proto.getSink()));
                    }
                } catch (UpnpActionException e) {
                    SpLog.logException(TAG, e);
                }
            }

            McClient mcClient = upnp.getMcClient();
            if (mcClient != null) {
                try {
                    X_GetCapabilityResponse response = mcClient.getCapability();

                    if (response.isError()) {
                        // Both error branches write the same flag, so an error here replaces any
                        // value the protocol-info step set.
                        upnp.setFlagEnabled(response.getHttpStatus() == 403);
                    } else {
                        upnp.setMultiChannelCapability(new MultiChannelCapability(response));
                    }
                } catch (UpnpActionException e) {
                    SpLog.logException(TAG, e);
                }
            }
        }
    }
}
