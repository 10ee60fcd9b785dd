package com.draratro.prc.sdk.common;

import java.io.IOException;
import java.util.List;

/**
 * Fetcher of list.
 */
public interface ListFetcher {

    /**
     * Fetch values.
     *
     * @param key requesting key
     * @return Value list
     * @throws IOException if fetch fails
     */
    List<String> fetchList(final String key) throws IOException;
}
