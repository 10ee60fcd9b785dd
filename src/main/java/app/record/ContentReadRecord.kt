/*
 * Holds a content id with its read count, latest read time and expiry, and compares records by all
 * four values.
 */
package app.record

/**
 * コンテンツ読了レコード
 */
class ContentReadRecord(
    /** content id */
    val videoId: String,
    /**
     * コンテンツを読み切った回数
     */
    var count: Int,
    /**
     * 直近コンテンツ読了日時
     */
    var latest: Long,
    /**
     * 期限
     */
    var expiry: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentReadRecord) return false

        return this.videoId == other.videoId
                && this.count == other.count
                && this.latest == other.latest
                && this.expiry == other.expiry
    }

    override fun hashCode(): Int {
        var result = videoId.hashCode()
        result = 31 * result + count
        // Each Long is folded into an Int by xoring its high 32 bits into the low ones, so latest
        // = 0x100000002 gives 0x100000003, and toInt keeps 3.
        result = 31 * result + (latest xor (latest ushr 32)).toInt()
        result = 31 * result + (expiry xor (expiry ushr 32)).toInt()
        return result
    }

    override fun toString(): String {
        return "SNCAdContentReadRecord(vid=$videoId, count=$count, latest=$latest, expiry=$expiry)"
    }
}
