package com.draratro.songpal.scalar;

import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.orb.client.appcontrol.AppcontrolClient;
import com.draratro.mexi.orb.client.audio.AudioClient;
import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.mexi.orb.client.guide.GuideClient;
import com.draratro.mexi.orb.client.illumination.IlluminationClient;
import com.draratro.mexi.orb.client.system.SystemClient;

import java.net.URI;

/**
 * The web API services.
 * Each service has one web API client.
 */
public enum Service {
    /**
     * Each webName must equal the Web API's own name, because fromWebName compares it exactly and
     * case-sensitively.
     */
    AUDIO ("audio", AudioClient.class),
    AV_CONTENT("avContent", AvcontentClient.class),
    GUIDE("guide", GuideClient.class),
    ILLUMINATION("illumination", IlluminationClient.class),
    SYSTEM("system", SystemClient.class),
    APP_CONTROL("appControl", AppcontrolClient.class),

    /**
     * A special service, that can be used when identify service from variety of name scheme fails.
     */
    UNDEFINED("undefined", UndefinedClient.class);

    private final String webName;
    private final Class<? extends OrbClient> clientClass;

    Service(String webName, Class<? extends OrbClient> clientClass) {
        this.webName = webName;
        this.clientClass = clientClass;
    }

    /**
     * Identify Service object from name defined by Web API. E.g. avContent.
     * @return Service object for the given name. If cannot identify the name, UNDEFINED Service is returned.
     */
    public static Service fromWebName(String webName) {
        // An unknown or null name returns UNDEFINED instead of throwing.
        for (Service serviceEnum : Service.values()) {
            if (serviceEnum.webName.equals(webName)) return serviceEnum;
        }
        return Service.UNDEFINED;
    }
    public String getWebName() {
        return webName;
    }

    /**
     * Every constant except UNDEFINED needs a case here. UNDEFINED throws
     * UnsupportedOperationException, so no holder can create a client for it.
     */
    OrbClient createClient(URI uri, SessionContext sc) {
        OrbClient client;
        switch (this) {
            case AUDIO:
                client = new AudioClient(uri, sc);
                break;
            case AV_CONTENT:
                client = new AvcontentClient(uri, sc);
                break;
            case GUIDE:
                client = new GuideClient(uri, sc);
                break;
            case ILLUMINATION:
                client = new IlluminationClient(uri, sc);
                break;
            case SYSTEM:
                client = new SystemClient(uri, sc);
                break;
            case APP_CONTROL:
                client = new AppcontrolClient(uri, sc);
                break;
            default:
                throw new UnsupportedOperationException("Not implemented: " + this);
        }
        return client;
    }
}
