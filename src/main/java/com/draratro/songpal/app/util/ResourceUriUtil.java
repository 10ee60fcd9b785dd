package com.draratro.songpal.app.util;

import android.content.ContentResolver;
import android.net.Uri;

import com.draratro.songpal.app.SongPal;

import java.net.URI;
import java.util.List;

public class ResourceUriUtil {

    /**
     * Read when the class is initialised, so SongPal.getContext() must be ready before the first
     * use of this class.
     */
    private static final String packageName = SongPal.getContext().getPackageName();

    public static URI createResourceUri(int resourceId) {
        if (resourceId == 0) {
            return null;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
        builder.authority(packageName);
        builder.appendPath(Integer.toString(resourceId));

        return URI.create(builder.toString());
    }

    public static int parseResourceId(URI resourceUri) {
        if (resourceUri == null) {
            return 0;
        }

        Uri uri = Uri.parse(resourceUri.toString());

        if (!uri.getScheme().equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
            return 0;
        }

        String authority = uri.getAuthority();
        if (!authority.equals(packageName)) {
            return 0;
        }

        List<String> path = uri.getPathSegments();
        if (path.size() != 1) {
            return 0;
        }

        // A single non-numeric segment throws NumberFormatException instead of returning 0.
        return Integer.parseInt(path.get(0));
    }
}
