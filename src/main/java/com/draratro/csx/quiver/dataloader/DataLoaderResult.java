/*
 * Exposes a loaded result as a file together with its version string.
 */
package com.draratro.csx.quiver.dataloader;

import java.io.File;

public interface DataLoaderResult {
    File getFile();

    String getVersion();
}
