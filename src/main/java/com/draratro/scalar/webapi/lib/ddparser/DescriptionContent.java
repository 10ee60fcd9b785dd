/*
 * Immutable result of parsing a device description: three identity strings, sets of icons and
 * services, and the source XML text. Instances come only from the package-private Builder, which
 * ScalarInfoParser fills through chained setters and add calls before build wraps both sets in
 * unmodifiable views.
 */
package com.draratro.scalar.webapi.lib.ddparser;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class DescriptionContent {

    public final String udn;
    public final String modelName;
    public final String friendlyName;
    public final Set<IconInfo> icons;
    public final Set<ServiceInfo> services;
    public final String source;

    private DescriptionContent(String source, String udn, String modelName, String friendlyName, Set<IconInfo> icons, Set<ServiceInfo> services) {
        this.source = source;
        this.udn = udn;
        this.modelName = modelName;
        this.friendlyName = friendlyName;
        // unmodifiableSet wraps the builder's set instead of copying it, so another addIcon or
        // addService on the same builder would show through here.
        this.icons = Collections.unmodifiableSet(icons);
        this.services = Collections.unmodifiableSet(services);
    }

    static class Builder {

        private final String source;
        /**
         * These three stay null unless their setter runs, so the matching public fields may be
         * null.
         */
        private String udn;
        private String modelName;
        private String friendlyName;
        private final Set<IconInfo> icons = new HashSet<IconInfo>();
        /**
         * ServiceInfo does not override equals, so two services with the same name and url are
         * both kept.
         */
        private final Set<ServiceInfo> services = new HashSet<ServiceInfo>();

        Builder(String source) {
            this.source = source;
        }

        Builder addIcon(IconInfo icon) {
            icons.add(icon);
            return this;
        }

        Builder addService(ServiceInfo service) {
            services.add(service);
            return this;
        }

        DescriptionContent build() {
            return new DescriptionContent(source, udn, modelName, friendlyName, icons, services);
        }

        Builder setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        Builder setModelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        Builder setUdn(String udn) {
            this.udn = udn;
            return this;
        }
    }
}
