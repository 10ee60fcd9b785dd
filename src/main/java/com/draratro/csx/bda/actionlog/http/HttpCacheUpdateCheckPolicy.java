package com.draratro.csx.bda.actionlog.http;

/**
 * To indicate how to handle HTTP errors while checking cache updates.<br/>
 * <br/>キャッシュ更新チェック時のHTTPエラーを処理するためのポリシーを表すEnum<br/>
 */
public enum HttpCacheUpdateCheckPolicy {

    /**
     * Returns cache if the check failed.<br/>
     * キャッシュチェックが失敗した場合、キャッシュを返す。<br/>
    */
    RETURN_CACHE_ON_ERROR(com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy.RETURN_CACHE_ON_ERROR),
    /**
    * Aborts if an exception occurs while checking cache updates.<br/>
    * <br/>キャッシュチェックにおいて例外が発生した場合、処理を中止する。<br/>
    */
    ABORT_ON_ERROR(com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy.ABORT_ON_ERROR);

    /**
     * Each constant wraps the matching quiver core policy, which getQuiverPolicy hands out.
     */
    private final com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy quiverPolicy;

    private HttpCacheUpdateCheckPolicy(final com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy p) {
        quiverPolicy = p;
    }

    public com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy getQuiverPolicy() {
        return quiverPolicy;
    }

    /**
     * Anything other than RETURN_CACHE_ON_ERROR maps to "AbortOnError", so a new constant would
     * need its own branch here.
     */
    public String getPolicyName() {
        if (quiverPolicy == com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy.RETURN_CACHE_ON_ERROR) {
            return "ReturnCacheOnError";
        } else {
            // HttpCacheUpdateCheckPolicy.ABORT_ON_ERROR
            return "AbortOnError";
        }
    }
}
