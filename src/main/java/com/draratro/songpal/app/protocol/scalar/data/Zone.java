/*
 * Holds one output zone of a device, identified by its URI, with a power status that stays
 * UNDEFINED until set, and a label. Equality and hashing use only the URI. isZone1 and isZone4
 * compare the URI's full string form.
 */
package com.draratro.songpal.app.protocol.scalar.data;

import java.net.URI;

public class Zone {
    private final String name;
    private final URI uri;
    private PowerStatus powerStatus = PowerStatus.UNDEFINED;
    private String label;

    public Zone(String name, URI uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public PowerStatus getPowerStatus() {
        return powerStatus;
    }

    public URI getUri() {
        return uri;
    }

    public boolean isZone4() {
        return "extOutput:zone?zone=4".equals(uri.toString());
    }

    public boolean isZone1() {
        return "extOutput:zone?zone=1".equals(uri.toString());
    }

    @Override
    public boolean equals(Object o) {
        // Two zones with the same URI are equal even if their names differ, consistent with
        // hashCode.
        return !(o == null || !(o instanceof Zone)) && uri.equals(((Zone) o).uri);
    }

    public void setPowerStatus(PowerStatus powerStatus) {
        this.powerStatus = powerStatus;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
