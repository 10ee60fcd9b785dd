/*
 * Wraps a device description that offers a ContentDirectory service, exposing its metadata and a
 * CdsClient bound to that service. createIfSupported is the only way to build one and returns null
 * when the service is absent. The client's timeouts are taken from Upnp's static settings at
 * construction. Identity, for both equals and hashCode, is the description's udn.
 */
package com.draratro.songpal.upnp;

import com.draratro.songpal.upnp.client.SoapOptions;
import com.draratro.songpal.upnp.client.cds.CdsClient;
import com.draratro.songpal.upnp.device.DescriptionContent;
import com.draratro.songpal.upnp.device.DeviceIcon;
import com.draratro.songpal.upnp.device.ServiceType;
import com.draratro.songpal.upnp.device.SongPalLink;
import com.draratro.songpal.util.ArgsCheck;

import java.util.List;

public class Dms {

    private final DescriptionContent content;
    private final CdsClient cdsClient;

    private Dms(DescriptionContent content) {
        ArgsCheck.notNull(
                content,
                content.findService(ServiceType.ServiceClass.CONTENT_DIRECTORY));
        this.content = content;

        // Timeouts are read once here, so a later Upnp.setConnectTimeout or setReadTimeout does
        // not affect this client.
        SoapOptions options = new SoapOptions.Builder()
                .connectTimeout(Upnp.getConnectTimeout())
                .readTimeout(Upnp.getReadTimeout())
                .build();
        cdsClient = new CdsClient(content.findService(ServiceType.ServiceClass.CONTENT_DIRECTORY), options);
    }

    /**
     * Returns null rather than throwing when there is no ContentDirectory service, so callers must
     * check the result.
     */
    public static Dms createIfSupported(DescriptionContent content) {
        if (content.findService(ServiceType.ServiceClass.CONTENT_DIRECTORY) == null) {
            return null;
        }
        return new Dms(content);
    }

    public CdsClient getCdsClient() {
        return cdsClient;
    }

    public DescriptionContent getContent() {
        return this.content;
    }

    public List<DeviceIcon> getIcons() {
        return content.icons;
    }

    public String getFriendlyName() {
        return content.serialNumber;
    }

    /**
     * Two Dms objects are equal when their descriptions share a udn, even if they hold different
     * description instances; hashCode uses the same udn, keeping the two consistent for hash-based
     * collections.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Dms)) {
            return false;
        }
        return ((Dms) o).content.udn.equals(content.udn);
    }

    public String getModelName() {
        return content.serialNumber;
    }

    /**
     * Removes every "uuid:" occurrence, e.g. "uuid:abcd" becomes "abcd".
     */
    public String getUdn() {
        return content.udn.replace("uuid:", "");
    }

    /**
     * Returns whether the device has an enabled SongPal link.
     * @return true if the link is present and enabled, false otherwise.
     */
    public boolean isSongPalLinked() {
        SongPalLink songPalLink = content.songPalLink;
        return songPalLink != null && songPalLink.isEnabled();
    }

    @Override
    public int hashCode() {
        return content.udn.hashCode();
    }
}
