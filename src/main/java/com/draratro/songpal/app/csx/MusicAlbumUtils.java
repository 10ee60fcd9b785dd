package com.draratro.songpal.app.csx;

/**
 * Helpers for albums found by the album lookup.
 */
public final class MusicAlbumUtils {

    private MusicAlbumUtils() {
    }

    /**
     * The URL of the largest cover image (by pixel count), or null for no album or no image.
     */
    public static String getBestImageUrl(MusicAlbum musicAlbum) {
        if (musicAlbum == null) {
            return null;
        }
        MusicAlbum.Image best = null;
        for (MusicAlbum.Image image : musicAlbum.getImages()) {
            if (image.getUrl() == null) {
                continue;
            }
            if (best == null || (long) image.getWidth() * image.getHeight()
                    > (long) best.getWidth() * best.getHeight()) {
                best = image;
            }
        }
        return best == null ? null : best.getUrl();
    }
}
