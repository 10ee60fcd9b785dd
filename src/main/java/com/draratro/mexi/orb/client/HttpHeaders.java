package com.draratro.mexi.orb.client;

import java.util.Locale;

final class HttpHeaders {

	static boolean isAllowedHeader(String key) {
		if (key == null) return false;

		// Compared in lower case, as header names are case-insensitive.
		switch (key.toLowerCase(Locale.US)) {
			// Cookie and authorization headers are never allowed, and neither is a null key;
			// Locale.US keeps lowercasing independent of the default locale.
			case "set-cookie" :
			case "set-cookie2" :
			case "authorization" :
			case "cookie" :
				return false;
			default:
				return true;
		}
	}
}
