/*
 * Reads the type A service list, in which bare service type names share a single base URL. Each
 * service URL joins that base URL and the name, inserting a slash only when the base lacks one.
 */
package com.draratro.scalar.webapi.lib.ddparser;

import java.util.List;

class ParserTypeA extends ScalarInfoParser {

    @Override
    void parseServices(XmlElement root, DescriptionContent.Builder builder) throws NotFoundException, UnsupportedDescriptionException {
        // root is the device element passed in by ScalarInfoParser.parse, not the document root.
        final XmlElement deviceInfo = root.getChild("av:X_ScalarWebAPI_DeviceInfo");
        final String version = deviceInfo.getChild("av:X_ScalarWebAPI_Version").getText();
        if (!version.equals("1.0")) {
            // Currently only "1.0" is supported.
            throw new UnsupportedDescriptionException("Unknown ScalarWebAPI_Version: " + version);
        }
        final XmlElement actionListContainer = deviceInfo.getChild("av:X_ScalarWebAPI_ServiceList");
        final List<XmlElement> actionLists = actionListContainer.getChildren("av:X_ScalarWebAPI_ServiceType");
        if (actionLists.size() == 0) {
            throw new UnsupportedDescriptionException("No Scalar Web API service definition.");
        }
        // Service URLs are built from the common base URL
        final String url = deviceInfo.getChild("av:X_ScalarWebAPI_BaseURL").getText();
        for (XmlElement lst : actionLists) {
            final String service = lst.getText();
            // Example: base a/b with service c gives a/b/c, and base a/b/ gives the same a/b/c.
            final String actionListUrl = url + (url.endsWith("/") ? "" : "/") + service;
            builder.addService(new ServiceInfo(service, actionListUrl));
        }
    }
}
