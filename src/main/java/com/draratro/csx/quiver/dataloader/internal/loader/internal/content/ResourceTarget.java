package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import java.io.File;

/**
 * The temporary file a resource's data is written to: its URL's file name in the download
 * directory, with ".part" added.
 */
public class ResourceTarget {
    private final File file;

    public ResourceTarget(String directory, String fileUrl) {
        String path = fileUrl;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        this.file = new File(directory, path.substring(path.lastIndexOf('/') + 1) + ".part");
    }

    public File getFile() {
        return file;
    }
}
