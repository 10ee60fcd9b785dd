/*
 * Loads, hashes, thumbnails and prunes cover art for the local media database. Embedded art in
 * audio files is read first with SpMetaParser and, failing that, with MediaMetadataRetriever;
 * loadBitmap and generateThumbnail both rely on getEmbeddedArt, while image files are decoded
 * straight from disk. generateThumbnail measures the image, works out a power-of-two sample size
 * and hands either the raw embedded bytes or a decoded bitmap to writeThumbnail. Thumbnails live
 * in the cover_art_thumbs folder from getThumbsDir, and deleteUnreferencedThumbnails keeps only
 * files whose names equal a hash stored in one of three provider tables. sha1Hex and fileSha1
 * produce 40-character lowercase hex digests.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.songpal.localplayer.util.FileUtil;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Util methods for managing cover art.
 *
 */
final class CoverArtUtil {

    private static final String TAG = CoverArtUtil.class.getSimpleName();

    /**
     * Opens the file, decodes it and closes the stream in finally on every path. With null options
     * a plain decode is done. A missing file gives null. When options.inJustDecodeBounds is set,
     * BitmapFactory returns null and fills only the out fields of options.
     */
    private static Bitmap decodeFile(File file, BitmapFactory.Options options) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            if (options == null) {
                return BitmapFactory.decodeStream(fis);
            } else {
                return BitmapFactory.decodeStream(fis, null, options);
            }
        } catch (FileNotFoundException e) {
            SpLog.error(TAG, e.getMessage(), e);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    SpLog.error(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Paths that MediaFile reports as audio are decoded from their embedded art, and any other
     * path is treated as an image file on disk. The result is null when no art is found, the bytes
     * cannot be decoded or the file is missing.
     */
    static Bitmap loadBitmap(String path) {
        Bitmap bitmap;
        if (MediaFile.isAudioFile(path)) {
            byte[] coverArt = getEmbeddedArt(path);
            if (coverArt == null) {
                SpLog.warn(TAG, "failed parse: " + path);
                return null;
            }

            bitmap = null;
            try {
                // decodeByteArray returns null rather than throwing for data it cannot decode, so
                // null can also come back through this return.
                bitmap = BitmapFactory.decodeByteArray(coverArt, 0, coverArt.length);
                return bitmap;
            } catch (Exception e) {
                SpLog.error(TAG, e.getMessage(), e);
                return null;
            }
        } else {
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                SpLog.info(TAG, "not exist file: " + path);
                return null;
            }

            bitmap = decodeFile(file, null);

            return bitmap;
        }
    }

    /**
     * Delete unreferenced cover art thumbnails.
     *
     * @param context Context
     */
    static synchronized void deleteUnreferencedThumbnails(Context context) {
        SpLog.debug(TAG, "deleteUnreferencedCoverArtThumbnails()");

        // Gathers every non-empty hash from folder jackets, media and party guest media. Duplicate
        // entries do no harm because the list is only searched with contains.
        List<String> cachedCoverArtHashes = queryHashes(context, PlayerMediaStore.Audio.FolderJackets.getUri(false), "hash", "hash IS NOT NULL", null, null);
        cachedCoverArtHashes.addAll(queryHashes(context, PlayerMediaStore.Audio.Media.getContentUri(false), "contain_cover_art_hash", "contain_cover_art_hash IS NOT NULL", null, null));
        cachedCoverArtHashes.addAll(queryHashes(context, PlayerMediaStore.Audio.PartyGuestMedia.getUri(), "contain_cover_art_hash", "contain_cover_art_hash IS NOT NULL", null, null));

        final String coverArtThumbnailsDirPath = getThumbsDir(context);
        File coverArtThumbnailsDir = new File(coverArtThumbnailsDirPath);
        // list() returns null when the folder does not exist or cannot be read, and then nothing
        // is deleted.
        String[] coverArtThumbnails = coverArtThumbnailsDir.list();
        if (coverArtThumbnails == null) {
            return;
        }

        for (String thumbFilename : coverArtThumbnails) {
            // The interrupt flag is checked once per file, so a cancelled task stops early and
            // leaves the remaining files unchecked.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            File thumbFile = new File(coverArtThumbnailsDirPath, thumbFilename);
            // Subfolders and files that cannot be written are skipped and never deleted.
            if (!thumbFile.exists() || !thumbFile.isFile() || !thumbFile.canWrite()) {
                continue;
            }

            // The match is on the exact file name, so a thumbnail survives only if some table
            // holds a hash string identical to its name.
            if (!cachedCoverArtHashes.contains(thumbFilename)) {
                if (!thumbFile.delete()) {
                    SpLog.warn(TAG, "file can't delete:" + thumbFile.getPath());
                }
            }
        }
    }

    /**
     * Only the one hash column is projected. A null cursor gives an empty list, and to the caller
     * an empty list means no file in the thumbnail folder is referenced by that table.
     */
    private static List<String> queryHashes(Context context, Uri uri, String hashColumn, String selection, String[] selectionArgs, String sortOrder) {
        List<String> hashes = new ArrayList<>();
        Cursor c = context.getContentResolver().query(uri, new String[]{hashColumn}, selection, selectionArgs, sortOrder);
        if (c == null) {
            return hashes;
        }

        try {
            while (c.moveToNext()) {
                String hash = c.getString(c.getColumnIndexOrThrow(hashColumn));
                if (TextUtils.isEmpty(hash)) {
                    continue;
                }
                hashes.add(hash);
            }
        } finally {
            c.close();
        }
        return hashes;
    }

    /**
     * Returns the album art from SpMetaParser when it reports ALBUM_ART. When it has no art or
     * throws, the method falls through to MediaMetadataRetriever, whose getEmbeddedPicture gives
     * null if there is no picture. Null is returned when both sources fail.
     */
    static byte[] getEmbeddedArt(String filePath) {
        SpMetaParser metaParser = new SpMetaParser();
        try {
            metaParser.open(filePath);
            if (metaParser.hasData(SpMetaParser.MetaType.ALBUM_ART)) {
                return metaParser.getAlbumArt();
            }
        } catch (Exception ex) {
            // ignore and fallback to the MediaMetadataRetriever class
            SpLog.info(TAG, ex.getMessage(), ex);
        } finally {
            // Runs even after the return above, so the parser is closed on every path.
            metaParser.close();
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return retriever.getEmbeddedPicture();
        } catch (Exception ex) {
            SpLog.debug(TAG, ex.getMessage(), ex);
        } finally {
            try {
                // release is reached on every path, including after the successful return, so the
                // retriever's native resources are freed.
                retriever.release();
            } catch (IOException ex) {
                SpLog.debug(TAG, ex.getMessage(), ex);
            }
        }

        return null;
    }

    /**
     * A failed mkdirs is only logged. writeThumbnail also creates missing parent folders itself.
     */
    static void createCoverArtDir(Context context) {
        File dir = new File(getThumbsDir(context));
        if (!dir.exists() && !dir.mkdirs()) {
            SpLog.warn(TAG, "cannot create " + dir);
        }
    }

    /**
     * Built from the app's internal files folder, the platform separator and the fixed folder name
     * cover_art_thumbs.
     */
    static String getThumbsDir(Context context) {
        return context.getFilesDir().getPath() + File.separator + "cover_art_thumbs";
    }

    /**
     * Signum 1 makes BigInteger read the 20-byte digest as a positive number. %040x pads the hex
     * back to 40 digits. For example, a digest starting 0x00 0x1a gives only 38 digits from
     * BigInteger, and the padding restores the leading "00". Null input gives null.
     */
    static String sha1Hex(byte[] data) {
        if (data == null) {
            return null;
        }

        String hct;
        try {
            hct = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
        } catch (NoSuchAlgorithmException ex) {
            SpLog.error(TAG, "no such algorithm", ex);
            return null;
        }
        return hct;
    }

    /**
     * Reads the whole file into memory. If the read fails, data stays null and so the hash is
     * null.
     */
    static String fileSha1(File file) {
        byte[] data = null;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            SpLog.error(TAG, e.getMessage(), e);
        }

        return sha1Hex(data);
    }

    /**
     * Thumbnailing takes two passes. The first decode reads only the bounds and picks a sample
     * size. Image files are always re-encoded. Embedded art is re-encoded only when it must be
     * downsampled; otherwise its original bytes are copied unchanged.
     */
    static void generateThumbnail(String audioPath, String thumbnailPath) {
        Bitmap bitmap = null;
        byte[] coverArt = null;
        boolean fullSizeForContinuousTone = false;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only mode fills outWidth and outHeight without allocating pixels, so large art
        // can be measured cheaply.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        boolean isImageFile = MediaFile.isImageFile(audioPath);
        if (!isImageFile) {
            coverArt = getEmbeddedArt(audioPath);
        }
        if (!isImageFile) {
            if (coverArt == null) {
                return;
            }
            try {
                BitmapFactory.decodeByteArray(coverArt, 0, coverArt.length, options);
            } catch (Exception e) {
                SpLog.warn(TAG, "failed getting options, maybe broken image", e);
            }
        } else {
            File sourceFile = FileUtil.toFile(audioPath);
            decodeFile(sourceFile, options);
        }

        final int MAX_IMAGE_SIZE = 1280;
        // Halves both sides and doubles the sample size until neither side exceeds 1280. For
        // example, 3000x2000 becomes 1500x1000 at size 2, then 750x500 at size 4, so the art is
        // decoded at a quarter of its size.
        while ((options.outHeight > MAX_IMAGE_SIZE) || (options.outWidth > MAX_IMAGE_SIZE)) {
            options.outHeight = options.outHeight / 2;
            options.outWidth = options.outWidth / 2;
            options.inSampleSize *= 2;
        }

        // Re-encode as RGB_565 when the source is an image file or has to be downsampled;
        // otherwise the embedded art is written as it is.
        if (isImageFile || options.inSampleSize > 1) {
            // Turning bounds mode off makes the next decode return pixels. RGB_565 uses 2 bytes
            // per pixel and has no alpha. The flag tells writeThumbnail to JPEG-compress the
            // bitmap instead of copying coverArt.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            fullSizeForContinuousTone = true;
        }

        // Decode the image with created options above
        if (isImageFile) {
            // If this decode fails, bitmap stays null and writeThumbnail writes nothing.
            bitmap = decodeFile(FileUtil.toFile(audioPath), options);
        } else {
            if (fullSizeForContinuousTone) {
                bitmap = BitmapFactory.decodeByteArray(coverArt, 0, coverArt.length, options);
                try {
                    // getConfig is null when the bitmap's internal format is not a public config.
                    // The bitmap is then copied to RGB_565, and the original is recycled only when
                    // a separate copy was returned.
                    if (bitmap != null && bitmap.getConfig() == null) {
                        Bitmap rgb565Copy = bitmap.copy(Bitmap.Config.RGB_565, false);
                        if (rgb565Copy != null && rgb565Copy != bitmap) {
                            bitmap.recycle();
                            bitmap = rgb565Copy;
                        }
                    }
                } catch (Exception e) {
                    SpLog.error(TAG, e.getMessage(), e);
                    return;
                }
            }
        }

        try {
            // On the copy path, bitmap is still null and coverArt is written byte for byte,
            // keeping the embedded art's own format.
            writeThumbnail(fullSizeForContinuousTone, thumbnailPath, coverArt, bitmap);
        } catch (IOException e) {
            SpLog.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Reads the file in 1024-byte chunks until read returns -1. Any exception is logged and gives
     * null.
     */
    private static byte[] readFileBytes(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {
            SpLog.error(TAG, ex.getMessage(), ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    SpLog.error(TAG, ex.getMessage(), ex);
                }
            }
        }
        return null;
    }

    /**
     * Returns without writing when the source its mode needs is missing, when the path has no
     * parent folder or when that folder cannot be created. Copy mode writes coverArt exactly.
     * Re-encode mode writes JPEG at quality 85.
     */
    private static void writeThumbnail(boolean fullSizeForContinuousTone, String thumbnailPath, byte[] coverArt, Bitmap bitmap) throws IOException {
        // Nothing to write
        if (fullSizeForContinuousTone && bitmap == null) {
            return;
        } else if (!fullSizeForContinuousTone && (coverArt == null)) {
            return;
        }

        File thumbnailFile = new File(thumbnailPath);
        File thumbnailParent = thumbnailFile.getParentFile();
        if (thumbnailParent != null) {
            if (!thumbnailParent.exists()) {
                if (!thumbnailParent.mkdirs()) {
                    return;
                }
            }
        } else {
            return;
        }

        OutputStream thumbOut = null;
        try {
            thumbOut = new FileOutputStream(thumbnailFile);
            final int COMPRESSION_QUALITY = 85;
            if (!fullSizeForContinuousTone) {
                thumbOut.write(coverArt);
            } else {
                // A failed compress is turned into an IOException, which generateThumbnail catches
                // and logs.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, thumbOut)) {
                    throw new IOException("failed to compress bitmap");
                }
            }
        } finally {
            try {
                if (thumbOut != null) {
                    thumbOut.close();
                }
            } catch (IOException ex) {
                SpLog.error(TAG, ex.getMessage(), ex);
            }
        }
    }
}
