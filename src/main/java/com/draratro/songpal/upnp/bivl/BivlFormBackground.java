/*
 * Holds a background element's text; parse copies it without checking the element name, unlike the
 * other item parsers.
 */
package com.draratro.songpal.upnp.bivl;

public class BivlFormBackground extends BivlFormItem {
    private String text;

    public static BivlFormBackground parse(BivlItem item) {
        BivlFormBackground background = new BivlFormBackground();
        background.text = item.getText();
        return background;
    }
}
