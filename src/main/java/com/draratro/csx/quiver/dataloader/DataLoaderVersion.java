/*
 * Returns a fixed version string for the data loader.
 */
package com.draratro.csx.quiver.dataloader;

public class DataLoaderVersion {
    public static String getVersion() {
        return "5.1.3-sdp";
    }
}
