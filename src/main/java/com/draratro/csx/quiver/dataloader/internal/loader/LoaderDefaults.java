/*
 * Shared default charset, cache update-check policy and CRL check policy for loaders. The class is
 * abstract so it cannot be created directly; it only holds these constants.
 */
package com.draratro.csx.quiver.dataloader.internal.loader;

import com.draratro.csx.quiver.core.http.CrlCheckPolicy;
import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class LoaderDefaults {
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    public static final HttpCacheUpdateCheckPolicy DEFAULT_UPDATE_CHECK_POLICY = HttpCacheUpdateCheckPolicy.RETURN_CACHE_ON_ERROR;
    public static final CrlCheckPolicy DEFAULT_CRL_CHECK_POLICY = CrlCheckPolicy.NO_CHECK;
}
