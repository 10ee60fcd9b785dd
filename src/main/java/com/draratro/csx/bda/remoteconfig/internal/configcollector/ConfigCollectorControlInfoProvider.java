/*
 * Forwards each of its four getters to the Provider given at construction, supplying
 * ConfigCollectTask with its downloader, shared cache manager, settings and validator. Nothing is
 * cached here, so each call reaches the Provider again and sees whatever object it returns at that
 * moment.
 */
package com.draratro.csx.bda.remoteconfig.internal.configcollector;

import com.draratro.csx.bda.remoteconfig.RemoteConfigSettings;
import com.draratro.csx.bda.remoteconfig.RemoteConfigValidator;
import com.draratro.csx.bda.remoteconfig.internal.RemoteConfigObjectManager;
import com.draratro.csx.bda.remoteconfig.internal.downloadercore.Downloader;

public class ConfigCollectorControlInfoProvider {

    public static interface Provider {

        Downloader getDownloader();

        RemoteConfigObjectManager getObjectManager();

        RemoteConfigSettings getSettings();

        RemoteConfigValidator getValidator();
    }

    private final Provider provider;

    public ConfigCollectorControlInfoProvider(final Provider provider) {
        this.provider = provider;
    }

    public Downloader getDownloader() {
        return provider.getDownloader();
    }

    public RemoteConfigObjectManager getObjectManager() {
        return provider.getObjectManager();
    }

    public RemoteConfigSettings getSettings() {
        return provider.getSettings();
    }

    public RemoteConfigValidator getValidator() {
        return provider.getValidator();
    }
}
