/*
 * Keeps a lock-guarded list of HTTP cookies filled from Set-Cookie and Set-Cookie2 response
 * headers. storeCookiesFromHeaders matches those header names ignoring case, parses each value
 * with HttpCookie.parse and hands each resulting cookie to addCookie. addCookie replaces an equal
 * stored cookie and keeps the new one unless its max age is zero. getCookies prunes expired
 * entries before returning a snapshot. Null header keys, null value lists, null values and
 * unparsable strings are logged and skipped rather than thrown.
 */
package com.draratro.mexi.orb.client;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class InsensitiveCookieStore {
    private static final String TAG = "InsensitiveCookieStore";

    private final List<HttpCookie> cookies;
    private final Lock lock;

    InsensitiveCookieStore() {
        cookies = new ArrayList<>();
        lock = new ReentrantLock(false);
    }

    void addCookie(HttpCookie cookie) {
        if (cookie == null) {
            throw new IllegalArgumentException("cookie is null");
        }

        lock.lock();
        try {
            // HttpCookie.equals compares name, domain and path, so this drops the earlier cookie
            // with the same identity and a new value replaces it instead of sitting beside it.
            cookies.remove(cookie);
            // A max age of zero means delete, so such a cookie only removes its stored match and
            // is never re-added; the default of -1 is kept.
            if (cookie.getMaxAge() != 0) {
                cookies.add(cookie);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Drops expired cookies under the lock before returning a read-only copy of the list.
     */
    List<HttpCookie> getCookies() {
        lock.lock();
        try {
            Iterator<HttpCookie> iter = cookies.iterator();
            while (iter.hasNext()) {
                HttpCookie cookie = iter.next();
                if (cookie.hasExpired()) {
                    iter.remove();
                }
            }
            // The copy is taken while the lock is held, so callers can iterate it without holding
            // the lock.
            return Collections.unmodifiableList(new ArrayList<>(cookies));
        } finally {
            lock.unlock();
        }
    }

    void storeCookiesFromHeaders(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            final String key = entry.getKey();
            if (key == null) {
                OrbLogger.warning(TAG, "Ignore illegal header key: null");
                continue;
            }
            final List<String> values = entry.getValue();
            if (values == null) {
                OrbLogger.warning(TAG, "Ignore illegal header value list: null");
                continue;
            }

            if (key.equalsIgnoreCase("Set-Cookie") || key.equalsIgnoreCase("Set-Cookie2")) {
                for (String value : values) {
                    if (value == null) {
                        OrbLogger.warning(TAG, "Ignore illegal header string: null");
                        continue;
                    }

                    List<HttpCookie> httpCookies = null;
                    try {
                        httpCookies = HttpCookie.parse(value);
                    }
                    catch (IllegalArgumentException e) {
                        OrbLogger.warningDetail(TAG, "Ignore illegal header string", value);
                        continue;
                    }

                    for (HttpCookie c : httpCookies) {
                        addCookie(c);
                    }
                }
            }
        }
    }

}
