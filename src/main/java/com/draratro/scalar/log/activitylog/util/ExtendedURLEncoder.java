/*
 * Percent-encodes within a length limit, keeping letters, digits and " .-*_" unchanged as
 * java.net.URLEncoder does, with space becoming '+'. Charset.forName throws for an unknown charset
 * name.
 */
package com.draratro.scalar.log.activitylog.util;

import com.draratro.scalar.log.activitylog.luni.libcore.net.UriCodec;

import java.nio.charset.Charset;

public class ExtendedURLEncoder {
    static UriCodec codec = new UriCodec() {
        @Override
        protected boolean isSafeChar(char c) {
            return " .-*_".indexOf(c) != -1;
        }
    };

    public static String encode(String s, String charsetName, int maxLength, String ellipsis) {
        return codec.encodeWithEllipsis(s, Charset.forName(charsetName), maxLength, ellipsis);
    }
}
