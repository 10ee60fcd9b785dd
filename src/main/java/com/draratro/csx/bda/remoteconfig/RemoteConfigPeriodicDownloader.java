/*
 * Empty interface; RemoteConfigClient.createPeriodicDownloader declares it as its return type but
 * always throws UnsupportedOperationException instead.
 */
package com.draratro.csx.bda.remoteconfig;

public interface RemoteConfigPeriodicDownloader {
}
