/*
 * Describes one play-list query: which group of tracks to play, picked by a Type and the ids,
 * keywords, scan date or quality that type needs. Callers set values on the nested Builder and
 * call build(); the private constructor then copies each builder value into the query's fields
 * through the Builder's static readers. Builder.copyFrom goes the other way and loads a built
 * query back into a builder, so a changed copy can be built. isSameQuery compares two queries on
 * the type, album-artist mode and clear-and-add flag, then only on the fields that the type uses.
 */
package com.draratro.songpal.localplayer.playbackservice;

import java.util.Set;

public class PlayItemQuery {
    /**
     * Codes run from 0 to 3. OFF is the builder's default. isSameQuery looks at the quality only
     * for the four QUALITY_* types.
     */
    public enum Quality {
        OFF(0),
        HIRES(1),
        CD(2),
        OTHERS(3);

        private final int mCode;

        Quality(int code) {
            mCode = code;
        }
    }

    public enum AlbumArtistMode {
        DEFAULT(0),
        OFF(1),
        ON(2);

        private final int mCode;

        AlbumArtistMode(int code) {
            mCode = code;
        }

        /**
         * Linear search over the constants. A code that matches none, such as 5, falls back to
         * DEFAULT rather than failing.
         */
        public static AlbumArtistMode fromCode(int code) {
            for (AlbumArtistMode mode : AlbumArtistMode.values()) {
                if (mode.getCode() == code) {
                    return mode;
                }
            }
            return DEFAULT;
        }

        public int getCode() {
            return mCode;
        }

    }

    /**
     * The codes are not contiguous: 19 and 21 to 24 belong to no constant, so fromCode(19) returns
     * TRACKS.
     */
    public enum Type {
        /**
         * すべての曲
         */
        TRACKS(0),
        /**
         * アルバムに属する曲
         */
        ALBUM_TRACKS(1),
        /**
         * アーティストに属する曲
         */
        ARTIST_TRACKS(2),
        /**
         * アーティストで対象のアルバムに属する曲
         */
        ARTIST_ALBUM_TRACKS(3),
        /**
         * ジャンルに属する曲
         */
        GENRE_TRACKS(4),
        /**
         * ジャンルで対象のアーティストに属する曲
         */
        GENRE_ARTIST_TRACKS(5),
        /**
         * ジャンルで対象のアーティストで対象のアルバムに属する曲
         */
        GENRE_ARTIST_ALBUM_TRACKS(6),
        /**
         * フォルダの曲
         */
        FOLDER_TRACKS(7),
        /**
         * 最近再生した曲
         */
        RECENTLY_PLAYED_TRACKS(8),
        /**
         * 最近追加された曲
         */
        RECENTLY_ADDED_TRACKS(9),
        /**
         * お気に入りの曲
         */
        FAVORITE_TRACKS(10),
        /**
         * プレイリストに属する曲
         */
        PLAYLIST_TRACKS(11),
        /**
         * プレイリストに属する曲
         */
        MEDIA_PLAYLIST_TRACKS(12),
        /**
         * このアプリ内で再生中の曲
         */
        PLAYQUEUE_TRACKS(13),
        /**
         * キーワード指定
         */
        KEYWORD_TRACKS(14),
        YEAR_TRACKS(15),
        YEAR_ARTIST_TRACKS(16),
        /**
         * コンポーザーに属する曲
         */
        COMPOSER_TRACKS(17),
        /**
         * コンポーザーで対象のアルバムに属する曲
         */
        COMPOSER_ALBUM_TRACKS(18),
        /**
         * キューシートに属する曲
         */
        CUE_SHEET_TRACKS(20),
        /**
         * 特定のスキャン日付において最近追加されたアルバムに属する曲
         */
        RECENTLY_ADDED_ALBUM_TRACKS(25),
        /**
         * パーティーキュー
         * */
        PARTY_QUEUE_TRACKS(26),
        /**
         * キーワード指定アーティスト
         */
        KEYWORD_ARTIST_TRACKS(27),
        /**
         * キーワード指定アーティストのアルバム
         */
        KEYWORD_ARTIST_ALBUM_TRACKS(28),
        KEYWORD_ALBUM_TRACKS(29),

        /**
         * 1曲
         */
        ONE_TRACK(30),
        /**
         * お気に入り追加したアルバムに関する曲
         */
        FAVORITE_ALBUM_TRACKS(31),
        /**
         * お気に入り追加したプレイリスト
         */
        FAVORITE_PLAYLIST_TRACKS(32),

        /**
         * These four QUALITY_* types are the only ones whose isSameQuery result depends on
         * mQuality.
         */
        QUALITY_TRACKS(33),
        QUALITY_ALBUM_TRACKS(34),
        QUALITY_ARTIST_TRACKS(35),
        QUALITY_ARTIST_ALBUM_TRACKS(36);

        private final int mCode;

        private Type(int code) {
            mCode = code;
        }

        /**
         * Any code without a constant reads back as TRACKS, the all-tracks type, with no error.
         * Each lookup scans values() in full.
         */
        public static Type fromCode(int code) {
            for (Type type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return TRACKS;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * These initial values never survive, because the constructor overwrites every field. The
     * defaults that count are those in Builder.
     */
    private Const.Input mInput = Const.Input.LOCAL;
    private Type mType = Type.TRACKS;
    private long mMediaId;
    private long mAlbumId;
    private long mArtistId;
    private long mGenreId;
    private long mFolderId;
    private long mPlaylistId;
    private long mYearId;
    private long mComposerId;
    /**
     * Null when the builder never received keywords. The Set is held by reference from the
     * builder, so changes to it after build() show up here.
     */
    private Set<String> mKeywords;
    private long mCueSheetId;
    private long mId;
    private long mScanDate;

    public AlbumArtistMode getAlbumArtistMode() {
        return mAlbumArtistMode;
    }

    private AlbumArtistMode mAlbumArtistMode;

    public Quality getQuality() {
        return mQuality;
    }

    private Quality mQuality;

    private boolean mIsClearAndAdd;

    /**
     * Reached only through Builder.build(). It copies all seventeen builder values, with no
     * validation, so unset ids stay at the builder's -1.
     */
    private PlayItemQuery(Builder builder) {
        mInput = Builder.readInput(builder);
        mType = Builder.readType(builder);
        mMediaId = Builder.readMediaIdValue(builder);
        mAlbumId = Builder.readAlbumId(builder);
        // Go by the reader bodies, not their names: readMediaId returns the builder's artist id,
        // readFolderId its genre id and readGenreId its folder id. Each field here therefore still
        // receives the matching builder value.
        mArtistId = Builder.readMediaId(builder);
        mGenreId = Builder.readFolderId(builder);
        mFolderId = Builder.readGenreId(builder);
        mPlaylistId = Builder.readPlaylistId(builder);
        mYearId = Builder.readYearId(builder);
        mComposerId = Builder.readComposerId(builder);
        mKeywords = Builder.readKeywords(builder);
        mCueSheetId = Builder.readCueSheetId(builder);
        mId = Builder.readItemId(builder);
        mScanDate = Builder.readScanDate(builder);
        mAlbumArtistMode = Builder.readAlbumArtistMode(builder);
        mQuality = Builder.readQuality(builder);
        mIsClearAndAdd = Builder.readIsClearAndAdd(builder);
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public long getArtistId() {
        return mArtistId;
    }

    public long getComposerId() {
        return mComposerId;
    }

    public long getCueSheetId() {
        return mCueSheetId;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public long getGenreId() {
        return mGenreId;
    }

    /**
     * Returns the builder's item id (mId), a separate value from the media id.
     */
    public long getItemId() {
        return mId;
    }

    public Const.Input getInput() {
        return mInput;
    }

    /**
     * Returns the stored Set itself, which is null if setKeywords was never called.
     */
    public Set<String> getKeywords() {
        return mKeywords;
    }

    public long getMediaId() {
        return mMediaId;
    }

    public long getPlaylistId() {
        return mPlaylistId;
    }

    public long getScanDate() {
        return mScanDate;
    }

    public Type getType() {
        return mType;
    }

    public long getYearId() {
        return mYearId;
    }

    /**
     * Depends only on the type. It returns false for the fifteen types listed and true for the
     * rest; for example, ALBUM_TRACKS, GENRE_TRACKS, MEDIA_PLAYLIST_TRACKS and QUALITY_TRACKS all
     * give true.
     */
    public boolean isListable() {
        switch (mType) {
            case TRACKS:
            case KEYWORD_ALBUM_TRACKS:
            case FAVORITE_ALBUM_TRACKS:
            case KEYWORD_ARTIST_TRACKS:
            case KEYWORD_ARTIST_ALBUM_TRACKS:
            case CUE_SHEET_TRACKS:
            case PARTY_QUEUE_TRACKS:
            case ONE_TRACK:
            case RECENTLY_PLAYED_TRACKS:
            case RECENTLY_ADDED_TRACKS:
            case FAVORITE_TRACKS:
            case PLAYLIST_TRACKS:
            case FAVORITE_PLAYLIST_TRACKS:
            case PLAYQUEUE_TRACKS:
            case KEYWORD_TRACKS:
                return false;
            default:
                return true;
        }
    }

    public boolean isClearAndAdd() {
        return mIsClearAndAdd;
    }

    /**
     * Each unset id stays -1, the keywords null, the type TRACKS, the mode DEFAULT, the quality
     * OFF and the flag false. Every setter returns this so calls can be chained. Quality and the
     * clear-and-add flag have no setter; only copyFrom changes them.
     */
    public static class Builder {

        private Const.Input mInput = Const.Input.LOCAL;
        private Type mType = Type.TRACKS;
        private long mMediaId = -1;
        private long mAlbumId = -1;
        private long mArtistId = -1;
        private long mGenreId = -1;
        private long mFolderId = -1;
        private long mPlaylistId = -1;
        private long mYearId = -1;
        private long mComposerId = -1;
        private Set<String> mKeywords;
        private long mCueSheetId = -1;
        private long mId = -1;
        private long mScanDate = -1;
        private AlbumArtistMode mAlbumArtistMode = AlbumArtistMode.DEFAULT;

        private Quality mQuality = Quality.OFF; // デフォルトは使っていないときのデフォルト値としておく
        private boolean mIsClearAndAdd = false;

        /**
         * These package-level static readers let the query's private constructor pull the
         * builder's private fields one at a time.
         */
        static AlbumArtistMode readAlbumArtistMode(Builder builder) {
            return builder.mAlbumArtistMode;
        }

        static long readAlbumId(Builder builder) {
            return builder.mAlbumId;
        }

        static long readMediaId(Builder builder) {
            return builder.mArtistId;
        }

        static long readComposerId(Builder builder) {
            return builder.mComposerId;
        }

        static long readCueSheetId(Builder builder) {
            return builder.mCueSheetId;
        }

        static long readGenreId(Builder builder) {
            return builder.mFolderId;
        }

        static long readFolderId(Builder builder) {
            return builder.mGenreId;
        }

        static long readItemId(Builder builder) {
            return builder.mId;
        }

        static Const.Input readInput(Builder builder) {
            return builder.mInput;
        }

        static boolean readIsClearAndAdd(Builder builder) {
            return builder.mIsClearAndAdd;
        }

        static Set readKeywords(Builder builder) {
            return builder.mKeywords;
        }

        static long readMediaIdValue(Builder builder) {
            return builder.mMediaId;
        }

        static long readPlaylistId(Builder builder) {
            return builder.mPlaylistId;
        }

        static Quality readQuality(Builder builder) {
            return builder.mQuality;
        }

        static long readScanDate(Builder builder) {
            return builder.mScanDate;
        }

        static Type readType(Builder builder) {
            return builder.mType;
        }

        static long readYearId(Builder builder) {
            return builder.mYearId;
        }

        public Builder setInput(Const.Input input) {
            mInput = input;
            return this;
        }

        public Builder setKeywords(Set<String> keywords) {
            mKeywords = keywords;
            return this;
        }

        public Builder setMediaId(long mediaId) {
            mMediaId = mediaId;
            return this;
        }

        /**
         * 同じ状態になるようコピーする
         */
        public Builder copyFrom(PlayItemQuery query) {
            // Copies all seventeen fields, including quality and the clear-and-add flag, so
            // build() straight after gives a query with the same values as the source. The keyword
            // Set is shared by reference, not duplicated.
            mInput = query.getInput();
            mType = query.getType();
            mMediaId = query.getMediaId();
            mAlbumId = query.getAlbumId();
            mArtistId = query.getArtistId();
            mGenreId = query.getGenreId();
            mFolderId = query.getFolderId();
            mPlaylistId = query.getPlaylistId();
            mYearId = query.getYearId();
            mComposerId = query.getComposerId();
            mKeywords = query.getKeywords();
            mCueSheetId = query.getCueSheetId();
            mId = query.getItemId();
            mScanDate = query.getScanDate();
            mAlbumArtistMode = query.getAlbumArtistMode();
            mQuality = query.getQuality();
            mIsClearAndAdd = query.isClearAndAdd();
            return this;
        }

        public Builder setPlaylistId(long playlistId) {
            mPlaylistId = playlistId;
            return this;
        }

        public Builder setScanDate(long scanDate) {
            mScanDate = scanDate;
            return this;
        }

        public Builder setType(Type type) {
            mType = type;
            return this;
        }

        public Builder setYearId(long yearId) {
            mYearId = yearId;
            return this;
        }

        /**
         * Each call makes a new query from the builder's current state. The builder can be changed
         * and built again without touching earlier queries, except through a shared keyword Set.
         */
        public PlayItemQuery build() {
            return new PlayItemQuery(this);
        }

        public Builder setAlbumArtistMode(AlbumArtistMode mode) {
            mAlbumArtistMode = mode;
            return this;
        }

        public Builder setAlbumId(long albumId) {
            mAlbumId = albumId;
            return this;
        }

        public Builder setArtistId(long artistId) {
            mArtistId = artistId;
            return this;
        }

        public Builder setComposerId(long composerId) {
            mComposerId = composerId;
            return this;
        }

        public Builder setCueSheetId(long cueSheetId) {
            mCueSheetId = cueSheetId;
            return this;
        }

        public Builder setFolderId(long folderId) {
            mFolderId = folderId;
            return this;
        }

        public Builder setGenreId(long genreId) {
            mGenreId = genreId;
            return this;
        }

        public Builder setItemId(long id) {
            mId = id;
            return this;
        }
    }

    /**
     * 同じかを調べたい場合に使う
     */
    public boolean isSameQuery(PlayItemQuery other) {
        // The type, album-artist mode and clear-and-add flag are compared first for every type.
        // The switch then compares only the values that type uses, so input, media id and item id
        // never affect the result. Example: two ALBUM_TRACKS queries with album id 7 and artist
        // ids 3 and 9 are the same. other must be non-null.
        if (mType != other.mType) {
            return false;
        }

        if (mAlbumArtistMode != other.mAlbumArtistMode) {
            return false;
        }

        if (mIsClearAndAdd != other.mIsClearAndAdd) {
            return false;
        }

        // Cases without a return fall through to the next case, so an ARTIST_TRACKS query is
        // compared on the artist id just like KEYWORD_ARTIST_TRACKS.
        switch (mType) {
            case TRACKS:
                return true;
            case ARTIST_TRACKS:
                // ArtistID と取得している値が一致するかを比較する
            case KEYWORD_ARTIST_TRACKS:
                return mArtistId == other.mArtistId;
            case ALBUM_TRACKS:
                // AlbumID と取得している値が一致するかを比較する
            case KEYWORD_ALBUM_TRACKS:
            case FAVORITE_ALBUM_TRACKS:
                return mAlbumId == other.mAlbumId;
            case ARTIST_ALBUM_TRACKS:
            case KEYWORD_ARTIST_ALBUM_TRACKS:
                return (mArtistId == other.mArtistId) && (mAlbumId == other.mAlbumId);
            case FOLDER_TRACKS:
                return mFolderId == other.mFolderId;
            case GENRE_TRACKS:
                return mGenreId == other.mGenreId;
            case GENRE_ARTIST_TRACKS:
                return (mGenreId == other.mGenreId) && (mArtistId == other.mArtistId);
            case GENRE_ARTIST_ALBUM_TRACKS:
                return (mGenreId == other.mGenreId) && (mArtistId == other.mArtistId)
                        && (mAlbumId == other.mAlbumId);
            case KEYWORD_TRACKS:
                // Null-safe: two null keyword sets match, and a null set never matches a non-null
                // one. Set.equals ignores order, so {"a","b"} matches {"b","a"}.
                return mKeywords != null ? mKeywords.equals(other.mKeywords) : (other.mKeywords == null);
            case CUE_SHEET_TRACKS:
                return mCueSheetId == other.mCueSheetId;
            // For these types the type alone decides; no id is compared.
            case FAVORITE_TRACKS:
            case PLAYQUEUE_TRACKS:
                return true;
            case FAVORITE_PLAYLIST_TRACKS:
            case PLAYLIST_TRACKS:
            case MEDIA_PLAYLIST_TRACKS:
                return mPlaylistId == other.mPlaylistId;
            case RECENTLY_ADDED_TRACKS:
                return true;
            case RECENTLY_ADDED_ALBUM_TRACKS:
                // A recently added album query matches only when both the scan date and the album
                // id are equal.
                return (mScanDate == other.mScanDate) && (mAlbumId == other.mAlbumId);
            case RECENTLY_PLAYED_TRACKS:
                return true;
            case YEAR_TRACKS:
                return mYearId == other.mYearId;
            case YEAR_ARTIST_TRACKS:
                return mYearId == other.mYearId && mArtistId == other.mArtistId;
            case COMPOSER_TRACKS:
                return mComposerId == other.mComposerId;
            case COMPOSER_ALBUM_TRACKS:
                return mComposerId == other.mComposerId && mAlbumId == other.mAlbumId;
            case PARTY_QUEUE_TRACKS:
            case ONE_TRACK:
                return true;
            // Only the QUALITY_* cases compare mQuality; for any other type two different
            // qualities still count as the same query.
            case QUALITY_TRACKS:
                return mQuality == other.mQuality;
            case QUALITY_ALBUM_TRACKS:
                return mQuality == other.mQuality && mAlbumId == other.mAlbumId;
            case QUALITY_ARTIST_TRACKS:
                return mQuality == other.mQuality && mArtistId == other.mArtistId;
            case QUALITY_ARTIST_ALBUM_TRACKS:
                return mQuality == other.mQuality && mArtistId == other.mArtistId && mAlbumId == other.mAlbumId;
            // No current constant reaches this case, because every Type has a case above. A
            // constant added later compares as different until it gets its own case.
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        // Lists every field, including those the type does not use. Unset ids print as -1, and
        // unset keywords print as null.
        return "mInput=" + mInput
                + " mType=" + mType
                + " mMediaId=" + mMediaId
                + " mAlbumId=" + mAlbumId
                + " mArtistId=" + mArtistId
                + " mGenreId=" + mGenreId
                + " mFolderId=" + mFolderId
                + " mPlaylistId=" + mPlaylistId
                + " mYearId=" + mYearId
                + " mComposerId=" + mComposerId
                + " mKeywords=" + mKeywords
                + " mCueSheetId=" + mCueSheetId
                + " mId=" + mId
                + " mScanDate=" + mScanDate
                + " mAlbumArtistMode=" + mAlbumArtistMode
                + " mQuality=" + mQuality
                + " mIsClearAndAdd=" + mIsClearAndAdd;
    }

}
