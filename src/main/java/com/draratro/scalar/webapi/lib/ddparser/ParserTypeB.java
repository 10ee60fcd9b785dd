/*
 * Reads the type B service list, in which each service element carries its own type name and
 * action list URL; the stored URL joins the two with a slash only when the URL lacks one.
 */
package com.draratro.scalar.webapi.lib.ddparser;

import java.util.List;

class ParserTypeB extends ScalarInfoParser {

    @Override
    void parseServices(XmlElement root, DescriptionContent.Builder builder) throws NotFoundException, UnsupportedDescriptionException {
        final XmlElement deviceInfo = root.getChild("av:X_ScalarWebAPI_DeviceInfo");
        String version = deviceInfo.getChild("av:X_ScalarWebAPI_Version").getText();
        if (!version.equals("1.0")) {
            // Currently only "1.0" is supported.
            throw new UnsupportedDescriptionException("Unknown ScalarWebAPI_Version: " + version);
        }
        final XmlElement actionListContainer = deviceInfo.getChild("av:X_ScalarWebAPI_ServiceList");
        // Type A lists ServiceType children directly, so a type A document yields zero entries
        // here and is rejected below.
        final List<XmlElement> actionLists = actionListContainer.getChildren("av:X_ScalarWebAPI_Service");
        if (actionLists.size() == 0) {
            throw new UnsupportedDescriptionException("No Scalar Web API service definition.");
        }
        // Each service carries its own action list URL
        for (XmlElement lst : actionLists) {
            // A service missing either child throws NotFoundException, which
            // ScalarInfoParser.parse turns into UnsupportedDescriptionException for the whole
            // document.
            final String service = lst.getChild("av:X_ScalarWebAPI_ServiceType").getText();
            final String url = lst.getChild("av:X_ScalarWebAPI_ActionList_URL").getText();
            final String actionListUrl = url + (url.endsWith("/") ? "" : "/") + service;
            builder.addService(new ServiceInfo(service, actionListUrl));
        }
    }
}
