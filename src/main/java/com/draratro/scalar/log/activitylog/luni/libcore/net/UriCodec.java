/*
 * Percent-encodes strings for URLs, with a subclass choosing extra unchanged characters through
 * isSafeChar. ASCII letters, digits and safe characters are copied, and a safe space becomes '+'.
 * Each run of other characters is converted to the charset's bytes, and each byte is written as
 * '%' plus its hex form. encodeWithEllipsis also stops before a length limit and ends the cut
 * output with an encoded ellipsis.
 */
package com.draratro.scalar.log.activitylog.luni.libcore.net;

import com.draratro.scalar.log.activitylog.luni.java.lang.IntegralToString;

import java.nio.charset.Charset;

public abstract class UriCodec {
    private static void appendEncodedBytes(StringBuilder builder, String s, Charset charset) {
        for (byte b : s.getBytes(charset)) {
            appendPercentByte(builder, b);
        }
    }

    private static void appendPercentByte(StringBuilder builder, byte b) {
        builder.append('%');
        builder.append(byteToHex(b, true));
    }

    public static String byteToHex(byte i, boolean upperCase) {
        return IntegralToString.byteToHexString(i, upperCase);
    }

    /**
     * last marks where the current run of characters needing encoding starts, so the run is
     * converted in one piece and surrogate pairs stay whole. With ExtendedURLEncoder's safe set,
     * "é/" in UTF-8 becomes %C3%A9%2F.
     */
    private void appendEncoded(StringBuilder builder, String s, Charset charset, boolean keepPercentEscapes) {
        if (s == null) {
            throw new NullPointerException("s == null");
        }
        int last = -1;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || ((c >= 'A' && c <= 'Z') || ((c >= '0' && c <= '9') || isSafeChar(c) || (keepPercentEscapes && c == '%')))) {
                if (last != -1) {
                    appendEncodedBytes(builder, s.substring(last, i), charset);
                    last = -1;
                }
                if (keepPercentEscapes && c == '%') {
                    builder.append(s, i, Math.min(i + 3, s.length()));
                    i += 2;
                } else if (c == ' ') {
                    builder.append('+');
                } else {
                    builder.append(c);
                }
            } else if (last == -1) {
                last = i;
            }
            i++;
        }
        // A run that reaches the end of the string is never flushed inside the loop, so it is
        // written here.
        if (last != -1) {
            appendEncodedBytes(builder, s.substring(last, s.length()), charset);
        }
    }

    /**
     * maxLength bounds the whole builder's length, and room for the encoded ellipsis is kept
     * before each character. The ellipsis is added only when input is cut, so a string that fits
     * ends without it. With a nonempty input and maxLength not above the encoded ellipsis length,
     * only the ellipsis is written.
     */
    private void appendEncodedWithEllipsis(StringBuilder builder, String s, Charset charset, boolean keepPercentEscapes, int maxLength, String ellipsis) {
        if (s == null) {
            throw new NullPointerException("s == null");
        } else if (ellipsis == null) {
            throw new NullPointerException("ellipsis == null");
        } else if (ellipsis.length() > 4) {
            throw new IllegalArgumentException("ellipsis.length() > 4");
        } else {
            String encodedEllipsis = encode(ellipsis, charset);
            int ellipsisLength = encodedEllipsis.length();
            for (int i = 0; i < s.length(); i++) {
                // Example: maxLength 10, ellipsis "..." and 7 characters written give 10 - 7 - 3 =
                // 0, so "..." is appended and the output is exactly 10 long.
                if ((maxLength - builder.length()) - ellipsisLength <= 0) {
                    builder.append(encodedEllipsis);
                    return;
                }
                char c = s.charAt(i);
                if ((c >= 'a' && c <= 'z') || ((c >= 'A' && c <= 'Z') || ((c >= '0' && c <= '9') || isSafeChar(c) || (keepPercentEscapes && c == '%')))) {
                    if (keepPercentEscapes && c == '%') {
                        if (((maxLength - builder.length()) - ellipsisLength) - 3 < 0) {
                            builder.append(encodedEllipsis);
                            return;
                        } else {
                            builder.append(s, i, Math.min(i + 3, s.length()));
                            i += 2;
                        }
                    } else if (c == ' ') {
                        builder.append('+');
                    } else {
                        builder.append(c);
                    }
                } else {
                    int beforeAppendLength = builder.length();
                    // Encodes one whole code point (two chars for a surrogate pair) and undoes it
                    // on overrun. With maxLength 10, "..." and 5 characters written, "é" adds
                    // %C3%A9 to reach 11; since 10 - 11 - 3 < 0, those six characters are deleted
                    // and "..." follows, giving 8.
                    int charCount = Character.charCount(s.codePointAt(i));
                    appendEncodedBytes(builder, s.substring(i, i + charCount), charset);
                    i += charCount - 1;
                    if ((maxLength - builder.length()) - ellipsisLength < 0) {
                        builder.delete(beforeAppendLength, builder.length());
                        builder.append(encodedEllipsis);
                        return;
                    }
                }
            }
        }
    }

    protected abstract boolean isSafeChar(char c);

    public final String encode(String s, Charset charset) {
        StringBuilder builder = new StringBuilder(s.length() + 16);
        appendEncoded(builder, s, charset, false);
        return builder.toString();
    }

    public final String encodeWithEllipsis(String s, Charset charset, int maxLength, String ellipsis) {
        StringBuilder builder = new StringBuilder(s.length() + 16);
        appendEncodedWithEllipsis(builder, s, charset, false, maxLength, ellipsis);
        return builder.toString();
    }
}
