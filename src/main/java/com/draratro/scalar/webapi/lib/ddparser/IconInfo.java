package com.draratro.scalar.webapi.lib.ddparser;

/**
 * One icon of a device's iconList: mime type, URL, width, height and colour depth. Two icons with
 * the same five values are the same icon.
 */
public class IconInfo {
    public final String mimetype;
    public final String url;
    public final int width;
    public final int height;
    public final int depth;

    IconInfo(String mimetype, String url, int width, int height, int depth) {
        this.mimetype = mimetype;
        this.url = url;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IconInfo)) return false;
        IconInfo other = (IconInfo) o;
        return width == other.width && height == other.height && depth == other.depth
                && (mimetype == null ? other.mimetype == null : mimetype.equals(other.mimetype))
                && (url == null ? other.url == null : url.equals(other.url));
    }

    @Override
    public int hashCode() {
        int h = mimetype == null ? 0 : mimetype.hashCode();
        h = 31 * h + (url == null ? 0 : url.hashCode());
        h = 31 * h + width;
        h = 31 * h + height;
        return 31 * h + depth;
    }
}
