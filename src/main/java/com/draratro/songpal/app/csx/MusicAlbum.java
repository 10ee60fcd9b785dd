/*
 * Immutable album lookup result. The constructor copies the given image list, so later changes to
 * the caller's list do not show, and getImages hands out only a read-only view of that copy.
 */
package com.draratro.songpal.app.csx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An album found by the album lookup: its names and the cover images offered for it, each with
 * its size in pixels.
 */
public class MusicAlbum {

    /**
     * Width and height are stored as given; nothing checks them.
     */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final String artist;
    private final String album;
    private final List<Image> images;

    public MusicAlbum(String artist, String album, List<Image> images) {
        this.artist = artist;
        this.album = album;
        // A null list becomes the shared empty list, so getImages never returns null.
        this.images = images == null ? Collections.<Image>emptyList() : new ArrayList<>(images);
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public List<Image> getImages() {
        // Any attempt to change the returned view throws UnsupportedOperationException.
        return Collections.unmodifiableList(images);
    }
}
