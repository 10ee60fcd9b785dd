package com.draratro.csx.quiver.dataloader.internal.loader.internal.util;

import android.content.Context;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderContext;

import java.io.File;

/**
 * Where a loader group keeps its HTTP cache, its downloads in progress and its cached resources.
 */
public final class DirectoryUtil {
    private DirectoryUtil() {
    }

    /**
     * A directory name for a resource id (its URL): the characters a file name cannot hold become '_'.
     */
    public static String toDirectoryName(String id) {
        return id.replaceAll("[^-0-9A-Za-z_.]", "_");
    }

    public static File resolveCacheDirectory(String cacheDirectory, String groupName, LoaderContext context) {
        return new File(new File(cacheDirectory, groupName), toDirectoryName(context.getId()));
    }

    public static final class HttpCacheDir {
        private HttpCacheDir() {
        }

        public static File get(Context context, String groupName) {
            return new File(new File(context.getCacheDir(), "com.draratro.csx.quiver.dataloader.http"), groupName);
        }
    }

    public static final class TempDir {
        private TempDir() {
        }

        public static File get(File baseDirectory, String groupName) {
            return new File(new File(baseDirectory, groupName), ".tmp");
        }
    }
}
