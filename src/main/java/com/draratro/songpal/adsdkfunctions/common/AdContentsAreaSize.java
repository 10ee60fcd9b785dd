package com.draratro.songpal.adsdkfunctions.common;

/**
 * Size of the area the information contents are shown in, in pixels. 0 by 0 means not given.
 */
public class AdContentsAreaSize {

    private final int width;

    private final int height;

    public AdContentsAreaSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
