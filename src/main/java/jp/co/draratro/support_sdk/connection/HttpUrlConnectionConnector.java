/*
 * Implements Connector over HttpURLConnection, using TLS 1.2 with the platform's default trust
 * store. connect stores the server and request, opens the connection with automatic redirects
 * turned off and sets the timeouts. The write methods then send either a JSON body or a
 * URL-encoded form body. getResponseStream checks the status code itself: it follows a 302, and
 * every response to a GetTutorialRequest, through the Location header. Other 3xx codes that carry
 * a Location are thrown as ServerRedirectException, and any other non-200 status becomes a
 * ServerException built from the error body.
 */
package jp.co.draratro.support_sdk.connection;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.co.draratro.support_sdk.api.ServerException;
import jp.co.draratro.support_sdk.api.ServerRedirectException;
import jp.co.draratro.support_sdk.request.GetTutorialRequest;
import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.server.Server;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpUrlConnectionConnector implements Connector {

    /**
     * In milliseconds, used as both the connect and the read timeout for the main connection and
     * for a manually followed redirect.
     */
    private static final int TIMEOUT = 5000;
    /**
     * Set by connect; every other method except getUrl assumes connect has already run.
     */
    HttpURLConnection connection;
    Request request;
    Server server;

    @Override
    public void connect(Server server, Request request) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        this.server = server;
        this.request = request;
        // The path is appended as it is, so the base URL and the path must supply any slash that
        // separates them.
        String urlString = server.getBaseUrl() + request.getPath();
        URL url = new URL(urlString);
        // openConnection reads the server field, which is why that field is assigned above, before
        // this call.
        connection = openConnection(url);
        connection.setRequestMethod(request.getMethod());
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
    }

    @Override
    public void writeBody(String json) throws IOException {
        OutputStream outputStream = null;
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Sent as a separate "charset" header, not as a parameter of Content-Type.
            connection.setRequestProperty("charset", "UTF-8");
            // setDoOutput(true) must come before getOutputStream so that the connection accepts a
            // request body.
            outputStream = connection.getOutputStream();
            outputStream.write(json.getBytes("UTF-8"));
        } finally {
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    @Override
    public void writeFormFields(Map<String, String> fields) {
        try {
            OutputStream os = null;
            try {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                // The fields are written in the map's iteration order.
                for(Map.Entry<String, String> entry : fields.entrySet()) {
                    list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                connection.setDoOutput(true);
                os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // Content-Type is not set here, so the connection's default applies.
                writer.write(buildQueryString(list));
                writer.flush();
                writer.close();
                os.close();
            } finally {
                if(os != null) {
                    try {
                        os.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        } catch (IOException e) {
            // Connector.writeFormFields declares no checked exceptions, so the IOException is
            // rethrown unchecked through sneakyThrow rather than wrapped.
            throw sneakyThrow(e);
        }
    }

    @Override
    public InputStream getResponseStream() throws IOException {
        int status_code = connection.getResponseCode();
        // Tutorial requests follow Location whatever the status code. The redirect is opened as a
        // plain URLConnection with the same timeouts, and its stream is returned without any
        // status check.
        if((request instanceof GetTutorialRequest) || status_code == HttpURLConnection.HTTP_MOVED_TEMP) {
            String redirectUrl = connection.getHeaderField("Location");
            URL url = new URL(redirectUrl);
            URLConnection redirectConnection = url.openConnection();
            redirectConnection.setConnectTimeout(TIMEOUT);
            redirectConnection.setReadTimeout(TIMEOUT);
            return redirectConnection.getInputStream();
        }
        // Here the status is never 302, so this throws for 300, 301, 303, 304, 305 and 307 when a
        // Location header is present.
        checkRedirect();
        // A 3xx response without a Location header also ends up here and is reported as a
        // ServerException.
        if (status_code != HttpURLConnection.HTTP_OK) {
            InputStream stream = connection.getErrorStream();
            throw buildServerException(status_code, stream);
        }
        return connection.getInputStream();
    }

    @Override
    public URL getUrl() {
        // Null until connect has created the connection.
        if(connection != null) {
            return connection.getURL();
        }
        return null;
    }

    HttpURLConnection openConnection(URL url) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        factory.init((KeyStore) null);
        sslContext.init(null, factory.getTrustManagers(), new SecureRandom());
        HttpURLConnection connection;
        // When the server reports itself available, the TLS factory is installed as the
        // process-wide default, so it also affects later HttpsURLConnections. Otherwise it is set
        // only on this connection, and the cast then requires an https URL.
        if(server.isAvailable()) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            connection = (HttpURLConnection) url.openConnection();
        } else {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
            httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection = httpsConnection;
        }
        // Redirects are turned off so that 3xx responses reach getResponseStream and checkRedirect
        // instead of being followed silently.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    static class NullTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    abstract class ServerHostnameVerifier implements HostnameVerifier {
    }

    /**
     * Turns an error body such as {"error": "..."} into a ServerException carrying that message.
     * With no stream, or when decoding or parsing fails with a runtime exception, the message is a
     * generic one built from the status, such as "HTTP error 404 occurred.".
     */
    ServerException buildServerException(int status_code, InputStream stream) {
        if(stream == null) {
            return new ServerException(status_code, "HTTP error " + status_code + " occurred.");
        }
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(stream, "UTF-8");
            ServerError error = new Gson().fromJson(reader, ServerError.class);
            return new ServerException(status_code, error.getMessage());
        } catch (UnsupportedEncodingException e) {
            return new ServerException(status_code, "HTTP error " + status_code + " occurred.");
        } catch (JsonSyntaxException e) {
            return new ServerException(status_code, "HTTP error " + status_code + " occurred.");
        } catch (RuntimeException e) {
            return new ServerException(status_code, "HTTP error " + status_code + " occurred.");
        } finally {
            // Both the reader and the underlying stream are closed, whichever path was taken
            // above.
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
            try {
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Joins the pairs as name=value separated by '&', with each part URL-encoded as UTF-8. For
     * example, [("q","a b"),("n","1")] gives "q=a+b&n=1", and an empty list gives "".
     */
    String buildQueryString(List<NameValuePair> parameters) {
        try {
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            for(NameValuePair parameter : parameters) {
                if(first) {
                    first = false;
                } else {
                    builder.append("&");
                }
                builder.append(URLEncoder.encode(parameter.getName(), "UTF-8")).append("=").append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
            return builder.toString();
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    void checkRedirect() throws IOException {
        int status_code = connection.getResponseCode();
        // Covers 300 through 307 except 306. For example, a 301 with a Location header throws,
        // while a 301 without one returns normally.
        if (status_code >= 300 && status_code <= 307 && status_code != 306) {
            String redirectUrl = connection.getHeaderField("Location");
            if(redirectUrl != null) {
                throw new ServerRedirectException(status_code, redirectUrl);
            }
        }
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

}
