/*
 * Lists three Alexa voice command services, each carrying the service name string that
 * getServiceName returns.
 */
package com.draratro.songpal.app.controller.alexa;

public enum AlexaVoiceCommandService {
    ALEXA("alexa"),
    ALEXA_MRM("alexaMRM"),
    ALEXA_360RA("alexa360ra");

    private final String serviceName;

    AlexaVoiceCommandService(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
