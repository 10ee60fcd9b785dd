/*
 * Declares a download contract whose single method takes a Uri and an int policy and returns a
 * Response or throws IOException. ResponseException keeps the given code plus a flag derived from
 * that policy, and Response wraps a non-null stream with a cache flag and a content length.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface Downloader {
    Response a(Uri uri, int networkPolicy) throws IOException;

    class ResponseException extends IOException {
        final boolean e;
        final int f;

        public ResponseException(String message, int networkPolicy, int code) {
            super(message);
            // Only the flag computed from the policy is kept, not the raw policy int.
            this.e = NetworkPolicy.a(networkPolicy);
            this.f = code;
        }
    }

    class Response {
        final InputStream a;
        final Bitmap b;
        final boolean c;
        final long d;

        public Response(InputStream stream, boolean fromCache, long contentLength) {
            // The null check lets c() callers read the stream without checking for null.
            if (stream == null) {
                throw new IllegalArgumentException("Stream may not be null.");
            }
            this.a = stream;
            this.b = null;
            this.c = fromCache;
            // contentLength is stored without range checks, so zero or negative values reach b()
            // unchanged.
            this.d = contentLength;
        }

        /** Returns the response stream. */
        public InputStream c() {
            return a;
        }

        /** Always null for stream responses. */
        @Deprecated
        public Bitmap a() {
            return b;
        }

        /** Returns the content length passed to the constructor. */
        public long b() {
            return d;
        }
    }
}
