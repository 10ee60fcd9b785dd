/*
 * Registers an M3U playlist file as a playlist entity. open looks up any stored entity by the
 * file's storage id and relative path, isOutdated compares the file's modification time with the
 * stored one, and save creates the entity if needed and rewrites its members. Saving first guesses
 * the text encoding from the raw bytes, then reads the file again with that encoding, skipping any
 * matched prefix, and turns each non-comment line into an absolute path. The playlistFile, entity,
 * charset and offset fields carry state between these steps, so open must be called before
 * isOutdated or save.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;
import androidx.core.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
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

class M3uRegistrar {
    private static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    private static final byte[] UTF16BE_BOM = {(byte) 0xFE, (byte) 0xFF};
    private static final byte[] UTF16LE_BOM = {(byte) 0xFF, (byte) 0xFE};

    /**
     * Checked in insertion order by detectBom; the first prefix that matches the start of the file
     * decides the charset and how many bytes readFile skips.
     */
    private static final List<Pair<byte[], Charset>> charsetBoms = new ArrayList<>();

    static {
        charsetBoms.add(new Pair<byte[], Charset>(UTF8_BOM, Charset.forName("UTF-8")));
        charsetBoms.add(new Pair<byte[], Charset>(UTF16BE_BOM, Charset.forName("UTF-16BE")));
        charsetBoms.add(new Pair<byte[], Charset>(UTF16LE_BOM, Charset.forName("UTF-16LE")));
    }

    private final Context context;
    private PlaylistEntity entity;
    private File playlistFile;
    private Charset charset;
    private int offset = 0;

    M3uRegistrar(final Context context) {
        this.context = context;
    }

    /**
     * Returns how many bytes of input decode with charset: the buffer's limit minus the bytes
     * reported as malformed or unmappable. The position is restored afterwards so the next
     * candidate sees the same data.
     */
    private int countDecodable(final ByteBuffer input, final Charset charset) {
        final CharBuffer out = CharBuffer.allocate(8192);
        final int saved = input.position();
        final CharsetDecoder decoder = charset.newDecoder();
        int undecodable = 0;
        do {
            final int pos = input.position();
            final CoderResult r = decoder.decode(input, out, true);
            if (r.isError()) {
                undecodable += r.length();
                // The undecodable bytes are skipped so decoding resumes after them.
                input.position(input.position() + r.length());
            } else if (pos == input.position()) {
                // No bytes consumed and no error means nothing more can be decoded, so the loop
                // stops instead of repeating forever.
                break;
            } else if (r == CoderResult.OVERFLOW) {
                // The decoded characters are never used, so on overflow out is rewound and reused
                // rather than grown.
                out.position(0);
            } else {
                break;
            }
        } while (input.position() < input.limit());
        input.position(saved);

        // Example: a 100-byte file with 4 malformed bytes under UTF-8 gives 96.
        return input.limit() - undecodable;
    }

    /**
     * Reads the start of in for each known prefix and restores the position after every read, so
     * the buffer is unchanged whether or not one matches. On a match it records that charset, with
     * the prefix length as offset.
     */
    private boolean detectBom(final ByteBuffer in) {
        final int saved = in.position();
        for (Pair<byte[], Charset> e : charsetBoms) {
            final byte[] bom = e.first;
            if (in.remaining() >= bom.length) {
                final byte[] buf = new byte[bom.length];
                in.get(buf, 0, bom.length);
                in.position(saved);
                if (Arrays.equals(buf, bom)) {
                    setCharset(e.second, bom.length);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Chooses a fallback charset from the default locale's language, with Chinese split by
     * country: Taiwan gets Big5, any other country EUC-CN. A language not listed gives null, which
     * detectCharset skips.
     */
    private Charset defaultCharset() {
        final Charset charset;
        final Locale locale = Locale.getDefault();
        final String lang = locale.getLanguage();
        final String country = locale.getCountry();
        if (lang.equals(new Locale("en").getLanguage()) ||
                lang.equals(new Locale("de").getLanguage()) ||
                lang.equals(new Locale("es").getLanguage()) ||
                lang.equals(new Locale("fr").getLanguage()) ||
                lang.equals(new Locale("it").getLanguage()) ||
                lang.equals(new Locale("pt").getLanguage()) ||
                lang.equals(new Locale("nl").getLanguage())) {
            charset = Charset.forName("windows-1252");
        } else if (lang.equals(new Locale("ru").getLanguage())) {
            charset = Charset.forName("windows-1251");
        } else if (lang.equals(new Locale("ja").getLanguage())) {
            charset = Charset.forName("windows-932");
        } else if (lang.equals(new Locale("zh").getLanguage())) {
            if (Locale.TAIWAN.getCountry().equals(country)) {
                charset = Charset.forName("Big5");
            } else {
                charset = Charset.forName("EUC-CN");
            }
        } else if (lang.equals(new Locale("ko").getLanguage())) {
            charset = Charset.forName("EUC-KR");
        } else if (lang.equals(new Locale("pl").getLanguage())) {
            charset = Charset.forName("iso-8859-2");
        } else if (lang.equals(new Locale("tr").getLanguage())) {
            charset = Charset.forName("iso-8859-9");
        } else {
            charset = null;
        }

        return charset;
    }

    private void setCharset(final Charset charset, final int offset) {
        this.charset = charset;
        this.offset = offset;
    }

    /**
     * Returns false only if the file cannot be read or no candidate decodes a single byte. A
     * matching prefix wins outright; otherwise UTF-8 and then the locale fallback are scored by
     * countDecodable.
     */
    private boolean detectCharset() {
        final ByteBuffer in = readBuffer();
        if (in == null) {
            return false;
        }

        // check BOM first
        if (detectBom(in)) {
            return true;
        }

        final Charset[] candCharsets = new Charset[]{Charset.forName("UTF-8"), defaultCharset()};
        int maxCount = 0;
        Charset maxCharset = null;
        for (Charset cs : candCharsets) {
            if (cs == null) continue;
            final int count = countDecodable(in, cs);
            // A candidate that decodes every byte is taken at once, so UTF-8 wins when both do.
            // Example: 100 bytes with 4 invalid as UTF-8 but none as windows-1252 scores UTF-8 96,
            // then windows-1252 100, which is chosen. A strictly greater count is needed to
            // replace the best, so ties keep UTF-8.
            if (count == in.remaining()) {
                setCharset(cs, 0);
                return true;
            } else if (count > maxCount) {
                maxCount = count;
                maxCharset = cs;
            }
        }
        if (maxCharset != null) {
            setCharset(maxCharset, 0);
            return true;
        }

        return false;
    }

    /**
     * Reads the whole file into memory. Returns null if the file cannot be opened or read.
     */
    private ByteBuffer readBuffer() {
        ByteBuffer ret = null;
        FileChannel ch = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(playlistFile);
            ch = fis.getChannel();
            // The buffer is sized to the whole file up front; the loop reads until the channel
            // reports end of stream or the buffer is full, and flip then exposes exactly the bytes
            // read.
            ret = ByteBuffer.allocate((int) ch.size());
            while (ch.read(ret) != -1 && ret.remaining() > 0) ;
            ret.flip();
        } catch (IOException ignore) {
            ret = null;
        } finally {
            try {
                if (ch != null) {
                    ch.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignore) {
            }
        }

        return ret;
    }

    /**
     * Collects one absolute path per playlist entry. Lines are trimmed, and those starting with
     * '#' or shorter than 3 characters are dropped, which also keeps the charAt(1) and charAt(2)
     * checks in range.
     */
    private List<String> readLines(final BufferedReader in) throws IOException {
        final List<String> ret = new ArrayList<>();
        while (true) {
            final String line = in.readLine();
            if (line == null)
                break;
            final String l = line.trim();
            if (l.length() >= 3 && l.charAt(0) != '#') {
                final String storage = StorageInfo.getInstance(context).findStorageRoot(playlistFile);
                String entry = l;
                final char ch = l.charAt(0);
                // Examples: '/Music/a.mp3' becomes the storage root plus '/Music/a.mp3';
                // 'C:\Music\a.mp3' drops the drive letter and also ends as root plus
                // '/Music/a.mp3' after the slash replacement; 'a.mp3' is resolved against the
                // playlist's own folder.
                if (ch == '/' || ch == '\\') {
                    entry = storage + entry;
                } else if (Character.isLetter(ch) && l.charAt(1) == ':' && l.charAt(2) == '\\') {
                    entry = storage + l.substring(2);
                } else {
                    entry = playlistFile.getParent() + "/" + entry;
                }
                entry = entry.replace("\\", "/");
                ret.add(entry);
            }
        }

        return ret;
    }

    private List<String> readFile(final Charset charset) {
        List<String> ret = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader r = null;
        try {
            fis = new FileInputStream(playlistFile);
            // Skips the prefix matched by detectBom one byte at a time so it is not decoded into
            // the first line.
            for (int i = 0; i < offset; ++i) {
                fis.read();
            }
            isr = new InputStreamReader(fis, charset);
            r = new BufferedReader(isr);

            // On IOException ret stays null, which syncMembers treats as failure.
            ret = readLines(r);
        } catch (IOException e) {
        } finally {
            try {
                if (r != null) {
                    r.close();
                } else if (isr != null) {
                    isr.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignored) {
            }
        }

        return ret;
    }

    /**
     * Replaces the entity's members with the file's lines, each turned into a storage id and
     * relative path pair only when the entity asks for that position.
     */
    private boolean syncMembers() {
        final List<String> lines = readFile(charset);
        if (lines == null) return false;

        final StorageInfo storage = StorageInfo.getInstance(context);

        return entity.setMembers(new PlaylistEntity.Members() {
            @Override
            int size() {
                return lines.size();
            }

            @Override
            Pair<String, String> getEntry(int position) {
                final String path = lines.get(position);
                final File file = new File(path);
                return new Pair<String, String>(
                        storage.getUuidForFile(file), storage.getRelativePath(file));
            }
        }, false);
    }

    /**
     * True only when an entity exists and the file was modified after the date stored in it; with
     * no entity it is false.
     */
    boolean isOutdated() {
        return !(entity == null || !StorageUtil.isModifiedAfter(playlistFile, entity.getDateModified()));

    }

    /**
     * Sets the file that every other method works on and loads any entity already stored for it.
     * It returns false, before entity is touched, when the storage id or relative path cannot be
     * found.
     */
    boolean open(final File file) {
        playlistFile = file;
        final String vid = StorageInfo.getInstance(context).getUuidForFile(playlistFile);
        final String hid = StorageInfo.getInstance(context).getRelativePath(playlistFile);
        if (vid == null || hid == null) {
            return false;
        }
        entity = PlaylistEntity.loadByPath(context, vid, hid);

        return true;
    }

    boolean save() {
        if (entity == null) {
            final String mimeType = MediaFile.getMimeType(playlistFile.getPath());
            final String vid = StorageInfo.getInstance(context).getUuidForFile(playlistFile);
            final String hid = StorageInfo.getInstance(context).getRelativePath(playlistFile);
            entity = PlaylistEntity.newM3u(context, mimeType, vid, hid);
            if (entity == null) return false;

        }

        // Charset detection must come before syncMembers because readFile depends on charset and
        // offset.
        if (!detectCharset())
            return false;
        if (!syncMembers())
            return false;

        // The added date is set only on the first save, while the modified date follows the file
        // on every save and is what isOutdated compares against.
        if (entity.getDateAdded() == 0)
            entity.setDateAdded(System.currentTimeMillis());
        entity.setDateModified(playlistFile.lastModified());

        return entity.save();
    }
}
