package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderContext;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.util.DirectoryUtil;

import java.io.File;

/**
 * The directory a resource is downloaded into before it is verified and moved to the cache.
 */
public class ResourceLocation {
    private final File file;

    public ResourceLocation(String groupName, File baseDirectory, LoaderContext context) {
        this.file = new File(DirectoryUtil.TempDir.get(baseDirectory, groupName), DirectoryUtil.toDirectoryName(context.getId()));
    }

    public File getFile() {
        return file;
    }
}
