/*
 * Guesses the text encoding of a file. It reads the whole file into memory, then checks for a
 * byte-order mark. If none matches, it decodes the bytes with UTF-8 and with charsets chosen from
 * the default locale. The first charset that decodes every byte wins; otherwise the one that
 * decodes the most bytes is used. The result pairs the charset with the length of any mark found,
 * so callers can skip those leading bytes.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import androidx.core.util.Pair;

import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class CharsetDetector {
    /**
     * Each marker is paired with its charset in the static block and tested in list order: UTF-8,
     * then UTF-16BE, then UTF-16LE.
     */
    private static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    private static final byte[] UTF16BE_BOM = {(byte) 0xFE, (byte) 0xFF};
    private static final byte[] UTF16LE_BOM = {(byte) 0xFF, (byte) 0xFE};
    private static final List<Pair<byte[], Charset>> boms = new ArrayList<>();

    static {
        Charset charsetUtf8 = Charset.forName("UTF-8");
        boms.add(new Pair<byte[], Charset>(UTF8_BOM, charsetUtf8));
        Charset charsetUtf16be = Charset.forName("UTF-16BE");
        boms.add(new Pair<byte[], Charset>(UTF16BE_BOM, charsetUtf16be));
        Charset charsetUtf16le = Charset.forName("UTF-16LE");
        boms.add(new Pair<byte[], Charset>(UTF16LE_BOM, charsetUtf16le));
    }

    /**
     * bomLength is the number of leading marker bytes, and 0 when the charset was picked by trial
     * decoding.
     */
    static class TextCharset {
        Charset charset;
        int bomLength;

        TextCharset(Charset charset, int bomLength) {
            this.charset = charset;
            this.bomLength = bomLength;
        }
    }

    /**
     * Returns null when the file cannot be read, or when no candidate decodes a single byte.
     */
    static TextCharset detect(File file) {
        ByteBuffer inputBuffer = readFile(file);
        if (inputBuffer == null) {
            return null;
        }

        TextCharset textCharset = matchBom(inputBuffer);
        if (textCharset != null) {
            return textCharset;
        }

        Charset[] localeCharsets = getLocaleCharsets();

        // n is UTF-8 plus the locale charsets, so a Japanese locale gives 4, an English one 2, and
        // an unlisted locale 1.
        int n = 1; // for requisite charset
        if (localeCharsets != null) {
            n += localeCharsets.length;
        }
        Charset[] charsets = new Charset[n];
        // When the first locale charset is the same object that forName returns for iso-2022-jp,
        // the locale charsets go first and UTF-8 last. Otherwise UTF-8 is tried first. Since the
        // first full decode returns at once, this order decides which charset wins for text that
        // both decode, such as pure ASCII.
        if (localeCharsets != null && localeCharsets[0] == Charset.forName("iso-2022-jp")) {
            System.arraycopy(localeCharsets, 0, charsets, 0, n - 1);
            charsets[n - 1] = Charset.forName("UTF-8");
        } else {
            charsets[0] = Charset.forName("UTF-8");
            if (n > 1) {
                System.arraycopy(localeCharsets, 0, charsets, 1, n - 1);
            }
        }

        // maxCount starts at 0, so a charset must decode at least one byte to become the fallback.
        int maxCount = 0;
        Charset bestCharset = null;
        for (int i = 0; i < n; i++) {
            Charset c = charsets[i];
            if (c == null) {
                continue;
            }
            int decodableCount = countDecodable(inputBuffer, c);
            // An empty file hits this at once with a count of 0, so the first candidate is
            // returned.
            if (decodableCount == inputBuffer.remaining()) {
                return new TextCharset(c, 0);
            }
            if (decodableCount > maxCount) {
                maxCount = decodableCount;
                bestCharset = c;
            }
        }

        if (bestCharset != null) {
            return new TextCharset(bestCharset, 0);
        }
        return null;
    }

    /**
     * Peeks at the leading bytes without consuming them. Markers longer than the data are skipped,
     * and the position is restored after every comparison.
     */
    private static TextCharset matchBom(ByteBuffer inputBuffer) {
        int startIndex = inputBuffer.position();
        for (Pair<byte[], Charset> bomPair : boms) {
            byte[] bom = bomPair.first;
            if (inputBuffer.remaining() < bom.length) {
                continue;
            }
            byte[] inBom = new byte[bom.length];
            inputBuffer.get(inBom, 0, bom.length);
            ((Buffer) inputBuffer).position(startIndex);
            if (Arrays.equals(inBom, bom)) {
                return new TextCharset(bomPair.second, bom.length);
            }
        }
        return null;
    }

    /**
     * Maps only the language, plus the country for Chinese, to candidate charsets. Any other
     * language gives null, which leaves UTF-8 as the only candidate.
     */
    private static Charset[] getLocaleCharsets() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();

        if (lang.equals(DeprecatedApiSupportUtil.createLocale("en").getLanguage())
                || lang.equals(DeprecatedApiSupportUtil.createLocale("de").getLanguage())
                || lang.equals(DeprecatedApiSupportUtil.createLocale("es").getLanguage())
                || lang.equals(DeprecatedApiSupportUtil.createLocale("fr").getLanguage())
                || lang.equals(DeprecatedApiSupportUtil.createLocale("it").getLanguage())
                || lang.equals(DeprecatedApiSupportUtil.createLocale("pt").getLanguage())
                || lang.equals(DeprecatedApiSupportUtil.createLocale("nl").getLanguage())) {
            return new Charset[]{Charset.forName("windows-1252")};
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("ru").getLanguage())) {
            return new Charset[]{Charset.forName("windows-1251")};
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("ja").getLanguage())) {
            return new Charset[]{Charset.forName("iso-2022-jp"), Charset.forName("windows-932"), Charset.forName("EUC-JP")};
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("zh").getLanguage())) {
            // Only the Taiwan country code selects Big5; every other Chinese locale uses EUC-CN.
            if (Locale.TAIWAN.getCountry().equals(country)) {
                return new Charset[]{Charset.forName("Big5")};
            } else {
                return new Charset[]{Charset.forName("EUC-CN")};
            }
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("ko").getLanguage())) {
            return new Charset[]{Charset.forName("EUC-KR")};
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("pl").getLanguage())) {
            return new Charset[]{Charset.forName("iso-8859-2")};
        } else if (lang.equals(DeprecatedApiSupportUtil.createLocale("tr").getLanguage())) {
            return new Charset[]{Charset.forName("iso-8859-9")};
        }
        return null;
    }

    /**
     * Loads the whole file into a buffer sized from the channel and flipped for reading. Any
     * IOException yields null.
     */
    private static ByteBuffer readFile(File file) {
        FileInputStream in = null;
        FileChannel ch = null;
        ByteBuffer inputBuffer = null;
        try {
            in = new FileInputStream(file);
            ch = in.getChannel();
            long size = ch.size();
            inputBuffer = ByteBuffer.allocate((int) size);
            // Reads until end of file or until the buffer is full, since one read may return fewer
            // bytes than asked for.
            while (ch.read(inputBuffer) != -1) {
                if (inputBuffer.remaining() <= 0) {
                    break;
                }
            }
            ((Buffer) inputBuffer).flip();
        } catch (IOException e) {
            inputBuffer = null;
        } finally {
            try {
                if (ch != null) {
                    ch.close();
                } else if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return inputBuffer;
    }

    /**
     * Counts bytes the charset accepts as the buffer limit minus the total length of malformed or
     * unmappable runs. For example, 100 bytes with 3 bad ones give 97. The input position is
     * restored at the end so every candidate sees the same bytes.
     */
    private static int countDecodable(ByteBuffer inputBuffer, Charset charset) {
        int errorLength = 0;
        // Decoded characters are thrown away, so a fixed 8192-char buffer is reused by rewinding
        // it on overflow.
        CharBuffer outputBuffer = CharBuffer.allocate(8192);
        int startIndex = inputBuffer.position();
        CharsetDecoder decoder = charset.newDecoder();

        CoderResult result;
        do {
            int oldPosition = inputBuffer.position();
            result = decoder.decode(inputBuffer, outputBuffer, true);
            // Erroneous bytes are skipped; any other call that consumes no input ends the loop,
            // so it cannot spin on the same bytes.
            if (result.isError()) {
                errorLength += result.length();
                ((Buffer) inputBuffer).position(inputBuffer.position() + result.length());
            } else if (oldPosition == inputBuffer.position()) { // no more input
                break;
            } else if (result.equals(CoderResult.OVERFLOW)) {
                ((Buffer) outputBuffer).position(0);
            } else {
                break;
            }
        } while (inputBuffer.position() < inputBuffer.limit());
        ((Buffer) inputBuffer).position(startIndex);
        // Measured from the limit, so this equals remaining() in detect only while the position is
        // at 0 when detect runs.
        int decodableCount = inputBuffer.limit() - errorLength;
        return decodableCount;
    }
}
