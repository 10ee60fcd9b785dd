/*
 * Performs one synchronous HTTP POST of a UTF-8 request string and returns the response body. post
 * opens the connection through peerContext. writeRequest then sends the headers collected by
 * setHeader, setHeaderValues and setCookies, together with the body. openInputStream insists on
 * status 200, and readResponse with readBody decodes the body under a size limit. Every failure
 * surfaces as an HttpException carrying either the HTTP status code or a Status integer. Headers
 * must be set before post, and response headers can be read after it.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BlockingHttpClient {

	private static final String tag = BlockingHttpClient.class.getSimpleName();

	private final PeerContext peerContext;

	/**
	 * Used as the connect timeout; each post call supplies its own read timeout.
	 */
	private final int timeoutMillis;

	/**
	 * Header name to values; writeRequest joins each list into one header value.
	 */
	private final Map<String, List<String>> requestHeaders = new HashMap<String, List<String>>();
	/**
	 * Replaced by each post call, and null until that call receives a 200 response.
	 */
	private Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();

	BlockingHttpClient(PeerContext peerContext, int timeoutMillis) {
		this.peerContext = peerContext;
		this.timeoutMillis = timeoutMillis;
	}

	//
	// General methods
	//

	private static void writeRequest(URI uri, HttpURLConnection connection, String requestString,
			final Map<String, List<String>> requestHeaders, int connectTimeout, int readTimeout
			) throws HttpException {

		// encode request string for future use
		final byte[] b;
		try {
			// Encoded first so the fixed length below is the byte count, not the character count;
			// for example "é" is one char but two bytes.
			b = requestString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new UnsupportedOperationException("UTF-8 encoding must be supported.");
		}

		final String tag = BlockingHttpClient.tag;

		OrbLogger.verboseDetailAt(tag, uri, "ConnectTimeout", connectTimeout + "[msec]");
		OrbLogger.verboseDetailAt(tag, uri, "ReadTimeout", readTimeout + "[msec]");

		final StringBuilder builder = new StringBuilder();
		for (final Map.Entry<String, List<String>> e : requestHeaders.entrySet()) {
			builder.setLength(0);
			final int size = e.getValue().size();
			// Empty lists are skipped, so no header is sent for them.
			if (size == 0) {
				continue;
			} else if (size == 1) {
				builder.append(e.getValue().get(0));
			} else {
				// Values are joined with ';' for the header named exactly Cookie and with ','
				// otherwise; for example, Cookie [a=1, b=2] becomes a=1;b=2.
				final String sep = ("Cookie".equals(e.getKey())) ? ";" : ",";
				for (String v : e.getValue()) {
					if (0 != builder.length()) {
						builder.append(sep);
					}
					builder.append(v);
				}
			}

			final String key = e.getKey();
			final String value = builder.toString();
			OrbLogger.verboseDetailAt(BlockingHttpClient.tag, uri, "setRequestProperty", key + " " + value);
			connection.setRequestProperty(key, value);
		}
		try {
			connection.setRequestMethod("POST");
		} catch (ProtocolException e) {
			throw new UnsupportedOperationException("POST method must be supported.");
		}
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);

		connection.setDoOutput(true);
		// Must be set before getOutputStream; b.length is the exact body size the connection will
		// accept.
		connection.setFixedLengthStreamingMode(b.length);

		BufferedOutputStream outputStream = null;
		try {
			outputStream = new BufferedOutputStream(connection.getOutputStream());
			outputStream.write(b);
		} catch (SocketTimeoutException e) {
			OrbLogger.warningAt(tag, uri, "SocketTimeoutException during getOutputStream.");
			throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
		} catch (IOException e) {
			OrbLogger.exceptionAt(tag, uri, e);
			throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
		} catch (NullPointerException e) {
			OrbLogger.exceptionAt(tag, uri, e);
			throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
		} finally {
			try {
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				OrbLogger.exceptionAt(tag, uri, e);
			}
		}
	}

	private static InputStream openInputStream(URI uri, HttpURLConnection connection
			) throws HttpException {

		final int status;
		try {
			// getResponseCode blocks until the status line arrives, so a read timeout here becomes
			// RESPONSE_TIMEOUT rather than TRANSPORT_DISCONNECTED.
			status = connection.getResponseCode();
		} catch (SocketTimeoutException e) {
			OrbLogger.warningAt(tag, uri, "SocketTimeoutException during getResponseCode.");
			throw new HttpException(Status.RESPONSE_TIMEOUT.toInt());
		} catch (IOException e) {
			OrbLogger.exceptionAt(tag, uri, e);
			throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
		}

		// Any status other than 200, including other 2xx codes such as 204, is thrown with the raw
		// HTTP code rather than a Status value.
		if (status != HttpURLConnection.HTTP_OK) {
			OrbLogger.warningAt(tag, uri, "HTTP status code is not 200 OK: " + status);
			throw new HttpException(status);
		}

		final InputStream inputStream;
		try {
			inputStream = new BufferedInputStream(connection.getInputStream());
		} catch (SocketTimeoutException e) {
			OrbLogger.warningAt(tag, uri, "SocketTimeoutException during getInputStream.");
			throw new HttpException(Status.RESPONSE_TIMEOUT.toInt());
		} catch (IOException e) {
			OrbLogger.exceptionAt(tag, uri, e);
			throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
		}

		return inputStream;
	}

	private static String readBody(URI uri, BufferedReader reader, int maxLength) throws HttpException, IOException {

		final StringBuilder builder = new StringBuilder();
		final int bufferSize = 1024;
		final char[] buffer = new char[bufferSize];
		int count = 0;
		int size = 0;
		// size counts characters and is checked before appending; with maxLength 1500, a second
		// 1024-char read gives 2048 and throws, while a total of exactly maxLength is accepted.
		while (-1 != (count = reader.read(buffer, 0, bufferSize))) {
			size += count;

			if (size > maxLength) {
				OrbLogger.errorAt(tag, uri, "Text message too large > " + maxLength + " chars.");
				throw new HttpException(Status.ILLEGAL_RESPONSE.toInt());
			}

			builder.append(buffer, 0, count);
		}
		// An empty body yields null, which AsyncHttpClient reports as ILLEGAL_RESPONSE.
		final String body = (builder.length() == 0) ? null : builder.toString();

		return body;
	}

	private String readResponse (URI uri, InputStream inputStream
			) throws HttpException {

		String response = null;
		BufferedReader textInputStream = null;
		try {
			textInputStream = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			// The size limit is read from OrbGlobalSettings on every call.
			response = readBody(uri, textInputStream, OrbGlobalSettings.getMaxSize());

			OrbLogger.debugDetailAt(tag, uri, "ResponseBody", response);
		} catch (UnsupportedEncodingException e) {
			throw new UnsupportedOperationException("UTF-8 encoding must be supported.");
		} catch (IOException e) {
			OrbLogger.exceptionAt(tag, uri, e);
			throw new HttpException(Status.TRANSPORT_DISCONNECTED.toInt());
		} finally {
			try {
				// Closing the reader also closes the wrapped input stream.
				if (textInputStream != null) textInputStream.close();
			} catch (IOException e) {
				OrbLogger.exceptionAt(tag, uri, e);
			}
		}

		return response;
	}

	//
	// Get/Set HTTP headers
	//

	void setHeader(String key, String value) {
		final List<String> list = new ArrayList<String>();
		list.add(value);
		setHeaderValues(key, list);
	}

	void setHeaderValues(String key, List<String> value) {
		// Replaces any earlier list for the same key; the list is stored as given, not copied.
		requestHeaders.put(key, value);
	}

	Map<String, List<String>> getResponseHeaders() {
		return responseHeaders;
	}

	//
	// HTTP POST
	//

	String post(URL url, String requestString, int readTimeout) throws HttpException {

		InputStream inputStream = null;
		String response = null;
		// Reset first so a failed call never exposes the previous call's response headers.
		responseHeaders = null;

		final URI uri;
		try {
			uri = url.toURI();
		} catch (URISyntaxException e) {
			OrbLogger.exception(tag, e);
			throw new HttpException(Status.CLIENT_INTERNAL_ERROR.toInt());
		}

		// Open the connection.
		final URLConnection urlConnection;
		try {
			urlConnection = peerContext.getRawConnectionExposure().openConnection(url);
		} catch (IOException e) {
			OrbLogger.exceptionAt(tag, uri, e);
			// Any IOException while opening is reported as CLIENT_INTERNAL_ERROR, not as a
			// transport error.
			throw new HttpException(Status.CLIENT_INTERNAL_ERROR.toInt());
		}

		if (urlConnection instanceof HttpURLConnection) {
			final HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;

			// Called with the live header map just before writing, so any headers it adds to the
			// map are sent.
			peerContext.getRawConnectionExposure().addCustomHeaders(requestHeaders);

			// The connect timeout comes from the constructor and the read timeout from this call's
			// argument.
			writeRequest(uri, httpConnection, requestString, requestHeaders, timeoutMillis, readTimeout);

			try {
				inputStream = openInputStream(uri, httpConnection);

				// Read only after status 200 is confirmed, so on any earlier failure
				// responseHeaders stays null.
				responseHeaders = httpConnection.getHeaderFields();

				response = readResponse(uri, inputStream);
			} finally {
				try {
					if (inputStream != null) inputStream.close();
				} catch (IOException e) {
					OrbLogger.exceptionAt(tag, uri, e);
				}

				// When peerContext.isVerbose() is false the connection is disconnected after each
				// call; otherwise it is left open.
				if (!peerContext.isVerbose()) {
					httpConnection.disconnect();
				}
			}
		} else {
			OrbLogger.warningAt(tag, uri, "This is not a HttpURLConnection...");
			throw new HttpException(Status.ILLEGAL_ARGUMENT.toInt());
		}

		return response;
	}

	void setCookies(List<HttpCookie> cookies) {
		// Null or empty input leaves any existing Cookie header untouched.
		if (cookies == null || cookies.size() == 0) return;

		final StringBuilder builder = new StringBuilder();
		final List<String> cookieValues = new ArrayList<String>();
		for (HttpCookie cookie : cookies) {
			builder.setLength(0);
			// Only name=value is sent, so other cookie attributes are dropped.
			builder.append(cookie.getName());
			builder.append('=');
			builder.append(cookie.getValue());

			cookieValues.add(builder.toString());
		}

		// Replaces any Cookie list set earlier, and writeRequest joins these values with ';'.
		setHeaderValues("Cookie", cookieValues);
	}
}
