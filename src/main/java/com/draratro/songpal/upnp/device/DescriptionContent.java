/*
 * Holds the fields read from a UPnP device description, built either through Builder or through
 * parse, which hands the XML to DDParser and then records the URL the document came from. Service
 * lookups scan this device's upnpServices list, and the has* checks and isStrModel build on them
 * to classify the device into a LagacyType. For media renderers of a recognised legacy type,
 * getRendererService synthesises a ContentDirectory service whose endpoints sit on the description
 * URL's host, so that URL must have been set by parse first.
 */
package com.draratro.songpal.upnp.device;

import com.draratro.songpal.util.ArgsCheck;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents DeviceDescription instance which contains details about UPnP device.
 */
public class DescriptionContent {
    /**
     * Exact, case-sensitive model names that classify a device as BDV_FY14 whatever services it
     * offers; a null modelName matches none of them.
     */
    private static final Set<String> supportedModels = new HashSet<String>() {{
        add("BDV-N9200WL");
        add("BDV-N9200W");
        add("BDV-N7200WL");
        add("BDV-N7200W");
        add("BDV-NF7220");
        add("BDV-N5200W");
        add("HT-IV300");
    }};
    /**
     * Result of getLegacyType; UNKNOWN means no legacy service is synthesised.
     */
    public enum LagacyType {
        BDV_FY14,
        STR_FY14,
        PAS_FY14,
        UNKNOWN
    }

    /**
     * The URL is stored only after DDParser succeeds, so a parse failure leaves no instance.
     * getHost later reads this URL to build legacy service endpoints.
     */
    public static DescriptionContent parse(String url, Reader xmlReader)
            throws UnsupportedDescriptionException, IOException, XmlPullParserException {
        DDParser ddParser = new DDParser(url);
        DescriptionContent dc = ddParser.parse(xmlReader);
        dc.descriptionUrl = url;
        return dc;
    }

    /**
     * Rejects a null URL or null content up front through ArgsCheck, then parses the whole string
     * as the description document.
     */
    public static DescriptionContent parseString(String url, String xmlContent)
            throws UnsupportedDescriptionException, IOException, XmlPullParserException {
        ArgsCheck.notNull(url, xmlContent);
        return parse(url, new StringReader(xmlContent));
    }

    /**
     * Every scalar field starts null and every list starts as an empty list, so a built instance
     * has empty rather than null lists for anything not set; the list setters reject null.
     */
    public static class Builder {
        private String udn;
        private DeviceType deviceType;
        private String manufacturer;
        private String friendlyName;
        private String modelDescription;
        private String serialNumber;
        private String modelName;
        private String modelUrl;
        private String presentationUrl;
        private String manufacturerUrl;
        private String upc;
        private String productUrl;
        private String baseUrl;
        private String description;
        private String productId;

        private SongPalLink songPalLink;
        private List<ServiceInfo> services = new ArrayList<>();
        private List<UpnpService> upnpServices = new ArrayList<>();
        private List<DeviceIcon> icons = new ArrayList<>();
        private List<DescriptionContent> children = new ArrayList<>();


        /**
         * The list is kept by reference, not copied, so later changes by the caller show through
         * the unmodifiable view made in the constructor.
         */
        public Builder setIcons(List<DeviceIcon> icons) {
            ArgsCheck.notNull(icons);
            this.icons = icons;
            return this;
        }

        public Builder setUpc(String upc) {
            this.upc = upc;
            return this;
        }

        public Builder setProductUrl(String productUrl) {
            this.productUrl = productUrl;
            return this;
        }

        public Builder setPresentationUrl(String presentationUrl) {
            this.presentationUrl = presentationUrl;
            return this;
        }

        public Builder setModelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder setModelUrl(String modelUrl) {
            this.modelUrl = modelUrl;
            return this;
        }

        public Builder setManufacturerUrl(String manufacturerUrl) {
            this.manufacturerUrl = manufacturerUrl;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setServices(List<ServiceInfo> services) {
            ArgsCheck.notNull(services);
            this.services = services;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setUpnpServices(List<UpnpService> upnpServices) {
            ArgsCheck.notNull(upnpServices);
            this.upnpServices = upnpServices;
            return this;
        }

        public Builder setSongPalLink(SongPalLink songPalLink) {
            ArgsCheck.notNull(songPalLink);
            this.songPalLink = songPalLink;
            return this;
        }

        public Builder setUdn(String udn) {
            this.udn = udn;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        /**
         * The builder's lists are wrapped, not copied, so a builder reused after build shares them
         * with the instance it built.
         */
        public DescriptionContent build() {
            return new DescriptionContent(this);
        }

        public Builder setFriendlyName(String name) {
            this.friendlyName = name;
            return this;
        }

        public Builder setModelDescription(String modelDescription) {
            this.modelDescription = modelDescription;
            return this;
        }

        public Builder setDeviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setChildren(List<DescriptionContent> children) {
            ArgsCheck.notNull(children);
            this.children = children;
            return this;
        }

        public Builder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }
    }

    public final String udn;
    public final DeviceType deviceType;
    public final String manufacturer;
    public final String friendlyName;
    public final String modelDescription;
    public final String serialNumber;
    public final String modelName;
    public final String modelUrl;
    public final String presentationUrl;
    public final String manufacturerUrl;
    public final String upc;
    public final String productUrl;
    public final String baseUrl;
    public final String description;
    public final String productId;
    public final List<ServiceInfo> services;
    public final List<DeviceIcon> icons;
    public final SongPalLink songPalLink;
    public final List<UpnpService> upnpServices;
    public final List<DescriptionContent> children;
    /**
     * Set only by parse, after construction, which is why it is not final; an instance from
     * Builder.build keeps null here.
     */
    private String descriptionUrl;

    /**
     * Scalar fields are taken as they are; each list is wrapped in an unmodifiable view so callers
     * cannot add or remove entries through this object.
     */
    private DescriptionContent(Builder builder) {
        this.udn = builder.udn;
        this.deviceType = builder.deviceType;
        this.manufacturer = builder.manufacturer;
        this.friendlyName = builder.friendlyName;
        this.modelDescription = builder.modelDescription;
        this.serialNumber = builder.serialNumber;
        this.modelName = builder.modelName;
        this.modelUrl = builder.modelUrl;
        this.presentationUrl = builder.presentationUrl;
        this.manufacturerUrl = builder.manufacturerUrl;
        this.upc = builder.upc;
        this.productUrl = builder.productUrl;
        this.baseUrl = builder.baseUrl;
        this.description = builder.description;
        this.productId = builder.productId;
        this.songPalLink = builder.songPalLink;
        this.services = Collections.unmodifiableList(builder.services);
        this.icons = Collections.unmodifiableList(builder.icons);
        this.upnpServices = Collections.unmodifiableList(builder.upnpServices);
        this.children = Collections.unmodifiableList(builder.children);
    }

    /**
     * Returns the first entry of this device's own upnpServices, in list order, whose parsed class
     * matches; children are not searched, entries with a null serviceType are skipped, and null
     * means none matched.
     */
    public UpnpService findService(ServiceType.ServiceClass serviceClass) {
        for (UpnpService s : upnpServices) {
            if (s.serviceType != null && s.serviceType.serviceClass == serviceClass) return s;
        }
        return null;
    }

    /**
     * Returns null unless the device class is MEDIA_RENDERER and getLegacyType finds a legacy
     * type; otherwise the result is a ContentDirectory service built from fixed paths rather than
     * from the description.
     */
    public UpnpService getRendererService() {
        if (deviceType.deviceClass != DeviceType.DeviceClass.MEDIA_RENDERER) {
            return null;
        }
        if (!isLegacyDevice()) {
            return null;
        }

        return buildLegacyService();
    }

    private UpnpService buildLegacyService() {
        switch (getLegacyType()) {
        case STR_FY14:
        case PAS_FY14:
            // Locale.ENGLISH keeps the port digits in ASCII whatever the default locale is.
            String base_url = String.format(Locale.ENGLISH, "http://%s:%d",
                    getHost(), 8000);
            UpnpService.Builder builder = new UpnpService.Builder();
            builder.setServiceType(new ServiceType("urn:schemas-upnp-org:service:ContentDirectory:1"));
            builder.setServiceId("urn:upnp-org:serviceId:ContentDirectory");
            builder.setScpdUrl(base_url + "/ContentDirectory_desc.xml");
            builder.setControlUrl(base_url + "/ContentDirectory_ctrl");
            builder.setEventSubUrl(base_url + "/ContentDirectory_evt");
            return builder.build();
        case BDV_FY14:
            String url = String.format(Locale.ENGLISH, "http://%s:%d",
                    getHost(), 64321);
            UpnpService.Builder builder1 = new UpnpService.Builder();
            builder1.setServiceType(new ServiceType("urn:schemas-upnp-org:service:ContentDirectory:1"));
            builder1.setServiceId("urn:upnp-org:serviceId:ContentDirectory");
            builder1.setScpdUrl(url + "/ContentDirectorySCPDMS.xml");
            builder1.setControlUrl(url + "/upnp/control/ContentDirectory");
            builder1.setEventSubUrl(url + "/upnp/control/ContentDirectory");
            return builder1.build();
        case UNKNOWN:
        default:
            return null;
        }
    }

    /**
     * Host part of the description URL without its port, or null when that URL cannot be parsed;
     * callers append their own port.
     */
    public String getHost() {
        try {
            URL url = new URL(this.descriptionUrl);
            return url.getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Checks run in a fixed order and the first hit wins: the model list, then isStrModel, then
     * the tandem service. A device with a tandem service whose model name starts with "STR" is
     * therefore STR_FY14, while the same service under any other name gives PAS_FY14.
     */
    public LagacyType getLegacyType() {
        if (supportedModels.contains(modelName)) {
            return LagacyType.BDV_FY14;
        }

        if (isStrModel()) {
            return LagacyType.STR_FY14;
        }

        if (hasTandem()) return LagacyType.PAS_FY14;

        return LagacyType.UNKNOWN;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    /**
     * True when any child device offers the CIS service; otherwise true only when this device
     * itself offers the tandem service and its model name starts with "STR".
     */
    public boolean isStrModel() {
        for (DescriptionContent child : children) {
            if (child.findService(ServiceType.ServiceClass.CIS) != null) {
                return true;
            }
        }

        return hasTandem() && modelName.startsWith("STR");
    }

    /**
     * True for every LagacyType except UNKNOWN.
     */
    public boolean isLegacyDevice() {
        switch(getLegacyType()) {
        case BDV_FY14:
        case STR_FY14:
        case PAS_FY14:
            return true;
        default:
            return false;
        }
    }

    public boolean hasMultiChannel() {
        return findService(ServiceType.ServiceClass.MULTI_CHANNEL) != null;
    }

    public boolean hasGroup() {
        return findService(ServiceType.ServiceClass.GROUP) != null;
    }

    public boolean hasScalar() {
        return findService(ServiceType.ServiceClass.SCALAR) != null;
    }

    /**
     * Used both by isStrModel and by getLegacyType, where it is the deciding check for PAS_FY14.
     */
    public boolean hasTandem() {
        return findService(ServiceType.ServiceClass.TANDEM) != null;
    }
}
