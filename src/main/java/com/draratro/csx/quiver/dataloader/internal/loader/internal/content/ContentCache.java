/*
 * Keeps a group's content in a per-group subdirectory of a fixed folder in the app's files
 * directory; clear deletes that subdirectory and everything in it.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import android.content.Context;

import com.draratro.csx.quiver.core.common.util.FileUtil;

import java.io.File;

/**
 * The group's store in the app's private files: the metadata lists last loaded.
 */
public class ContentCache implements ContentStore {
    private final File directory;

    public ContentCache(Context context, String groupName) {
        // The path is only computed here; nothing is created.
        this.directory = new File(new File(context.getFilesDir(), "com.draratro.csx.quiver.dataloader.content"), groupName);
    }

    public File getDirectory() {
        return directory;
    }

    @Override
    public boolean clear() {
        return FileUtil.deleteRecursively(directory);
    }
}
