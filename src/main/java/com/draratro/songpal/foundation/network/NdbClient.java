/*
 * Asks a networked device for its Bluetooth A2DP address over HTTP. fetchA2dpAddress sends a GET
 * for /ndb on port 41824 of the given host, with a timeout argument of 5000. It parses the XML
 * reply and takes the id of the first protocol element whose type is a2dp-bluetooth.
 * formatMacAddress then turns that 12-character id into colon-separated form. An HttpException is
 * logged; that case, a reply with no match and an id of the wrong length all give null.
 */
package com.draratro.songpal.foundation.network;

import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.meta.XMLParser;
import com.draratro.songpal.upnp.meta.XMLTagItem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.network.HttpClient;
import com.draratro.songpal.util.network.HttpException;

import java.util.List;
import java.util.Locale;

/**
 * Client for Device for Ndb retrieval
 */
public class NdbClient {

    public static final String logTag = NdbClient.class.getSimpleName();
    private static String formatMacAddress(final String in) {
        if (in == null || in.length() != 12) {
            return null;
        }
        StringBuilder result = new StringBuilder(in);
        final int bytes = 6;
        for (int i = 0; i < (bytes - 1); ++i) {
            // Each insert position accounts for the colons already added: the positions 2, 5, 8,
            // 11 and 14 turn "0123456789AB" into "01:23:45:67:89:AB".
            result.insert((i + 1) * 3 - 1, ":");
        }
        return result.toString();
    }

    public static String fetchA2dpAddress(final String ipAddress) {
        String urlPrefix = String.format(
                Locale.US, "http://%s:%d/ndb", ipAddress, 41824 /* 0xa360 */);
        HttpClient cl = new HttpClient(Upnp.getNetworkBinder());

        try {
            String body = cl.httpGet(urlPrefix, 5000);
            XMLTagItem root = XMLParser.parseWithoutNamespaces(body);
            //e.g.
            //<protocol type="a2dp-bluetooth" profile="PV_1" >
            //    <id>XXXXXXXXXXXX</id>
            //</protocol>
            List<XMLTagItem> protocolList = root.getChildrenNamed("protocol");
            for(XMLTagItem item : protocolList) {
                if ("a2dp-bluetooth".equals(item.getAttribute("type",null))) {
                    return formatMacAddress(item.getChild("id").getText());
                }
            }
        } catch (HttpException e) {
            SpLog.logException(logTag, e);
        }
        return null;
    }
}
