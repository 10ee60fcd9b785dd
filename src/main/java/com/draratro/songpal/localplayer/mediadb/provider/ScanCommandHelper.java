/*
 * Helpers for a media scan that writes to the player media provider. DBEntry records a stored
 * row's URI and modification time, plus a mark flag that the caller sets and reads.
 * MediaMetadataBuilder turns a file into provider ContentValues from SpMetaParser tags, with
 * fallbacks to a title, artist or album set on the builder and to the file's base name.
 * ApplyBatchExecutor sends lists of provider operations to one background thread and waits for the
 * previous list to finish before queuing the next.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ScanCommandHelper {

    /**
     * Snapshot of one stored row: its content URI and modification time, plus a mark flag that
     * starts false.
     */
    static class DBEntry {
        final Uri uri;
        final long dateModified;
        boolean marked = false;

        DBEntry(Uri uri, long dateModified) {
            this.uri = uri;
            this.dateModified = dateModified;
        }

        /**
         * The row id is the URI's last path segment parsed as a number. parseId returns -1 when
         * there is no such segment and throws when it is not numeric.
         */
        long getRowId() {
            return ContentUris.parseId(uri);
        }

        void setMarked(boolean marked) {
            this.marked = marked;
        }

        boolean isMarked() {
            return marked;
        }
    }

    /**
     * A title, artist or album set here overrides the matching tag; while it stays null, the tag
     * value is used.
     */
    static class MediaMetadataBuilder {
        private static final String TAG = "ScanCommandHelper$MediaMetadataBuilder";
        private String title;
        private String artist;
        private String album;
        /**
         * All reading columns go through this one factory, so replacing it changes every reading
         * written, plus reading_type.
         */
        private KanaConverterUtil.ReadingInfoFactory readingInfoFactory =
                new KanaConverterUtil.ReadingInfoFactory(null);

        void setTitle(String title) {
            this.title = title;
        }

        void setArtist(String artist) {
            this.artist = artist;
        }

        void setAlbum(String album) {
            this.album = album;
        }

        void setReadingInfoFactory(KanaConverterUtil.ReadingInfoFactory readingInfoFactory) {
            this.readingInfoFactory = readingInfoFactory;
        }

        /**
         * Returns the row values for a file, or null when a non-DSD file reports a sampling rate
         * above Integer.MAX_VALUE. Format and MIME type come from the path alone, so they are
         * stored even when tag parsing fails.
         */
        ContentValues buildContentValues(File file) {
            final String path = file.getPath();

            // ファイルフォーマット情報(MediaFile)からタグの有無にかかわらず設定可能な情報を作成する
            final MediaFile.Format ft = MediaFile.getFormat(path);
            final int format = ft.getCode();
            final String mimeType = MediaFile.getMimeType(path);

            SpMetaParser metadataParser = null;
            try {
                try {
                    metadataParser = new SpMetaParser();
                    metadataParser.open(path);
                    // An empty title set on the builder still falls back to the base name, because
                    // the emptiness check runs after the choice between builder value and tag.
                    String title = this.title != null ? this.title
                            : metadataParser.getString(SpMetaParser.MetaType.TITLE);
                    if (TextUtils.isEmpty(title)) {
                        title = MediaFile.getBaseName(path);
                    }
                    // Unlike title, artist and album get no fallback and may be stored null or
                    // empty.
                    String artist = this.artist != null ? this.artist
                            : metadataParser.getString(SpMetaParser.MetaType.ARTIST);
                    String album = this.album != null ? this.album
                            : metadataParser.getString(SpMetaParser.MetaType.ALBUM);
                    String albumArtist = metadataParser.getString(SpMetaParser.MetaType.ALBUM_ARTIST);
                    String genre = metadataParser.getString(SpMetaParser.MetaType.GENRE);
                    String composer = metadataParser.getString(SpMetaParser.MetaType.COMPOSER);
                    // 再生時間
                    Long duration = metadataParser.getLong(SpMetaParser.MetaType.DURATION);
                    // 年
                    Long year = metadataParser.getLong(SpMetaParser.MetaType.YEAR);
                    // A missing year is treated like a value below 1, so the year column always
                    // gets a number, for example 0 becomes -1.
                    if (year == null || year < 1) {
                        // 年が1未満の場合は不正な値とみなし-1を設定
                        year = -1L;
                    }
                    // トラックNo.
                    Long trackNo = metadataParser.getLong(SpMetaParser.MetaType.TRACK_NO);
                    // Disc No.
                    Long discNo = metadataParser.getLong(SpMetaParser.MetaType.DISC_NO);
                    // コーデック
                    Long codecType = metadataParser.getLong(SpMetaParser.MetaType.CODEC);
                    // MQA FLAC is stored under the plain FLAC code, so the codec column never
                    // holds the MQA FLAC code.
                    if (codecType != null && codecType == MediaFile.Codec.MQA_FLAC.getCode()) {
                        codecType = (long) MediaFile.Codec.FLAC.getCode();
                    }
                    // サンプリング周波数
                    Long samplingRate = metadataParser.getLong(SpMetaParser.MetaType.SAMPLING_RATE);
                    // The check is skipped for DSD, so a DSD rate above Integer.MAX_VALUE is
                    // stored as read. A null codec counts as non-DSD.
                    if ((codecType == null || codecType != MediaFile.Codec.DSD.getCode()) && samplingRate != null
                            && samplingRate > Integer.MAX_VALUE) {
                        // DSD以外でサンプリング周波数がInteger.MAX_VALUEを超過する場合は
                        // 対応していないファイルとしてnullを返す
                        return null;
                    }
                    // ビットあたりサンプルサイズ
                    Long bitsPerSample = metadataParser.getLong(SpMetaParser.MetaType.BITS_PER_SAMPLE);
                    // ビットレート(kbps)
                    Long bitrate = metadataParser.getLong(SpMetaParser.MetaType.BITRATE);
                    // SpMetaParserが返したkbpsをbpsに変換
                    bitrate = bitrate != null ? Long.valueOf(bitrate * 1000) : bitrate;
                    // チャネル数
                    Long channel = metadataParser.getLong(SpMetaParser.MetaType.CHANNEL);
                    // コンピレーションフラグ
                    boolean isCompilation =
                            metadataParser.getBoolean(SpMetaParser.MetaType.IS_COMPILATION, false);
                    // ビデオコーデック
                    Long videoCodec = metadataParser.getLong(SpMetaParser.MetaType.VIDEO_CODEC);

                    // Nullable values are put as they are, so missing tags become explicit nulls
                    // in the row rather than absent keys.
                    ContentValues values = new ContentValues();
                    values.put("format", format);
                    values.put("mime_type", mimeType);
                    // タグ情報から設定可能な情報を追加する
                    values.put("title", title);
                    values.put("artist", artist);
                    values.put("album", album);
                    values.put("album_artist", albumArtist);
                    values.put("genre", genre);
                    values.put("composer", composer);
                    // Each reading uses the tag's own reading string when there is one. The
                    // boolean is true for artist, album artist and composer, and genre has no tag
                    // reading.
                    values.put("reading_type",
                            readingInfoFactory.getConverterKind());
                    readingInfoFactory.createReadingInfo(title,
                            metadataParser.getString(SpMetaParser.MetaType.TITLE_READING), false)
                            .putTitleReading(values);
                    readingInfoFactory.createReadingInfo(artist,
                            metadataParser.getString(SpMetaParser.MetaType.ARTIST_READING), true)
                            .putArtistReading(values);
                    readingInfoFactory.createReadingInfo(album,
                            metadataParser.getString(SpMetaParser.MetaType.ALBUM_READING), false)
                            .putAlbumReading(values);
                    readingInfoFactory.createReadingInfo(albumArtist,
                            metadataParser.getString(SpMetaParser.MetaType.ALBUM_ARTIST_READING), true)
                            .putAlbumArtistReading(values);
                    readingInfoFactory.createReadingInfo(composer,
                            metadataParser.getString(SpMetaParser.MetaType.COMPOSER_READING), true)
                            .putComposerReading(values);
                    readingInfoFactory.createReadingInfo(genre, false).putGenreReading(values);
                    values.put("duration", duration);
                    values.put("year", year);
                    values.put("track", trackNo);
                    values.put("disc", discNo);
                    // 独自カラムに解析結果を追加
                    values.put("codec", codecType);
                    values.put("samplingrate", samplingRate);
                    values.put("bitspersample", bitsPerSample);
                    values.put("bitrate", bitrate);
                    values.put("channel", channel);
                    values.put("start_time", 0);
                    values.put("is_compilation",
                            isCompilation ? 1 : 0);
                    // is_video is 1 only when the parser accepts the video codec value as valid.
                    values.put("is_video",
                            metadataParser.isValidValue(videoCodec) ? 1 : 0);
                    final String coverArtState;
                    // When embedded art is present the column gets the literal "TMP" rather than a
                    // hash; otherwise it is set to null explicitly.
                    if (metadataParser.hasData(SpMetaParser.MetaType.ALBUM_ART)) {
                        coverArtState = "TMP";
                    } else {
                        coverArtState = null;
                    }

                    if (coverArtState != null) {
                        values.put("contain_cover_art_hash",
                                coverArtState);
                    } else {
                        values.putNull("contain_cover_art_hash");
                    }
                    values.put("total_tracks",
                            metadataParser.getLong(SpMetaParser.MetaType.TOTAL_TRACKS));
                    values.put("total_discs",
                            metadataParser.getLong(SpMetaParser.MetaType.TOTAL_DISCS));

                    return values;
                } catch (RuntimeException e) {
                    // エラーが起きた場合は最低限の情報を格納する
                    SpLog.debug(TAG, String.format("parse error occurred: %s", file.getPath()));
                    // Only a RuntimeException reaches here. This row keeps the format, the MIME
                    // type and a base-name title with its reading, ignores any title set on the
                    // builder and leaves out every tag-derived column.
                    ContentValues values = new ContentValues();
                    values.put("format", format);
                    values.put("mime_type",
                            mimeType);
                    String title = MediaFile.getBaseName(path);
                    values.put("title", title);
                    values.put("reading_type",
                            readingInfoFactory.getConverterKind());
                    readingInfoFactory.createReadingInfo(title, null, false).putTitleReading(values);
                    return values;
                }
            } finally {
                // The finally block closes the parser on the normal, null and fallback returns
                // alike. The null check covers a constructor that threw.
                if (metadataParser != null) {
                    metadataParser.close();
                }
            }
        }
    }

    /**
     * Runs provider batches on one worker thread with an unbounded queue; pendingTask keeps the
     * last submitted batch so the next call can wait for it.
     */
    static class ApplyBatchExecutor {
        private static final String TAG = "ScanCommandHelper$ApplyBatchExecutor";

        private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ApplyBatchThreadFactory());
        private FutureTask<Boolean> pendingTask;

        /**
         * Each runnable is wrapped in a new Thread left at default settings.
         */
        private static class ApplyBatchThreadFactory implements ThreadFactory {
            @Override
            public Thread newThread(final Runnable runnable) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                    }
                });
            }
        }

        /**
         * applyBatchをバックグランドで実行する
         */
        boolean applyBatch(
                final Context context, final ArrayList<ContentProviderOperation> operations) {
            // Returns true once the batch is queued, not when it succeeds. The caller's list goes
            // to the worker, which clears it only after a successful apply, so the caller must not
            // change it until the batch finishes.
            SpLog.debug(TAG, "applyBatch: size = " + operations.size());
            // An empty list returns at once and does not wait for the previous batch.
            if (operations.isEmpty()) {
                return true;
            }

            // 前回のapplyBatchの完了を待機する
            if (!waitForPendingBatch()) {
                // If waiting for the previous batch is interrupted or that batch threw, this batch
                // is not queued.
                return false;
            }

            Callable<Boolean> callable = new Callable<Boolean>() {

                @Override
                public Boolean call() {
                    return runBatch();
                }

                Boolean runBatch() {
                    try {
                        // All operations go to the provider under this authority in one call.
                        context.getContentResolver().applyBatch(
                                "com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia",
                                operations);
                        // The list is cleared only on success, so after a logged failure it still
                        // holds the operations.
                        operations.clear();

                        return true;
                    } catch (Exception e) {
                        SpLog.logException(TAG, "applyBatch failed", e);
                        return false;
                    }
                }
            };

            // 別スレッドで実行
            pendingTask = new FutureTask<>(callable);
            // The previous task has already finished at this point, so with one caller at most one
            // batch is queued or running at a time.
            executor.execute(pendingTask);

            return true;
        }

        /**
         * Lets a batch already submitted finish and then ends the worker thread.
         */
        void shutdown() {
            // Queued work still runs, but this does not block; call waitForPendingBatch first to
            // wait until it is done.
            executor.shutdown();
        }

        /**
         * Blocks until the last submitted batch completes. It returns true at once when none was
         * submitted or it is already done, and also when that batch returned false; only the
         * exception paths return false.
         */
        boolean waitForPendingBatch() {
            if (pendingTask != null && !pendingTask.isDone()) {
                try {
                    pendingTask.get();
                    return true;

                } catch (InterruptedException |ExecutionException e) {
                    SpLog.logException(TAG, "", e);
                    return false;
                }
            }

            return true;
        }
    }
}
