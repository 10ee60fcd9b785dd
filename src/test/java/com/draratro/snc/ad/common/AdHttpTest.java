/*
 * Runs the ad SDK's HTTP fetching against a loopback HttpServer with three paths: one serving a
 * 12x7 red PNG and counting its hits, one serving plain text, and one answering 404 with no body.
 * The server is started fresh on a free port before each test and stopped after it. The tests
 * cover ImageUtil's batch image loading and HttpGetTask's success, HTTP failure and I/O failure
 * callbacks. Native graphics mode gives Bitmap real pixels, so the decoded image's size and colour
 * can be checked.
 */
package com.draratro.snc.ad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.draratro.snc.ad.exception.AdException;
import com.draratro.snc.ad.exception.SNCAdError;
import com.draratro.snc.ad.param.SNCAdErrorResponse;
import com.draratro.snc.ad.param.SNCAdLoadParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import app.http.AdRequester;
import app.http.HttpGetTask;

/**
 * The ad SDK fetches an ad's images and texts over HTTP (from a loopback server here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdHttpTest {

    private HttpServer server;
    private byte[] png;
    /**
     * Counts requests to /img, so the test can tell that skipped URLs never reached the server.
     */
    private final AtomicInteger imageRequests = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // The odd 12x7 size lets the test tell width from height, and the red fill gives it a
        // pixel to check after decoding.
        Bitmap bitmap = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();

        // Port 0 takes any free port, and url() reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/img", exchange -> {
            imageRequests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.createContext("/text", exchange -> {
            byte[] bytes = "hello ad".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(bytes);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void adImagesAreFetchedByUrl() throws Exception {
        SNCAdLoadParams loadParams = new SNCAdLoadParams().setTimeout(5000);
        // The null and empty URLs are skipped: the map has 2 entries and the server sees 2
        // requests, one per real URL.
        Map<String, Bitmap> images = ImageUtil.INSTANCE.loadImages(loadParams,
                url("/img?a"), url("/img?b"), null, "");

        assertEquals(2, images.size());
        assertEquals(12, images.get(url("/img?a")).getWidth());
        assertEquals(7, images.get(url("/img?b")).getHeight());
        assertEquals(Color.RED, images.get(url("/img?a")).getPixel(3, 3));
        assertEquals(2, imageRequests.get());
    }

    @Test
    public void textIsNotAnImageAndFailuresCarryTheirError() throws Exception {
        SNCAdLoadParams loadParams = new SNCAdLoadParams().setTimeout(5000);
        // A text body cannot be decoded as an image, so the load fails. The failure surfaces as an
        // ExecutionException whose cause is an AdException with the HTTP GET failure error.
        try {
            ImageUtil.INSTANCE.loadImages(loadParams, url("/text"));
            fail();
        } catch (ExecutionException e) {
            assertEquals(SNCAdError.SNCADERR_HTTP_GET_FAILURE, ((AdException) e.getCause()).getError());
        }

        final String[] text = new String[1];
        final SNCAdErrorResponse[] error = new SNCAdErrorResponse[1];
        // Each callback stores into a one-element array, so later runs overwrite the earlier
        // result and the checks read the newest one.
        AdRequester.ResponseCallback callback = new AdRequester.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                text[0] = response;
            }

            @Override
            public void onError(SNCAdErrorResponse e) {
                error[0] = e;
            }
        };
        // run() is called directly, so the task runs on this thread and the callback has fired
        // before the assertions.
        new HttpGetTask(new AdRequester(), url("/text"), callback, 5000, 5000, true, false).run();
        assertEquals("hello ad", text[0]);
        assertNull(error[0]);

        // The 404 reaches onError with the GET failure code, not onSuccess.
        new HttpGetTask(new AdRequester(), url("/missing"), callback, 5000, 5000, true, false).run();
        assertEquals(SNCAdError.SNCADERR_HTTP_GET_FAILURE.getCode(), error[0].getCode());

        // Once the server is stopped, the connection cannot be made, which turns into the I/O
        // exception error instead of the HTTP failure error.
        server.stop(0);
        new HttpGetTask(new AdRequester(), url("/text"), callback, 5000, 5000, true, false).run();
        assertEquals(SNCAdError.SNCADERR_HTTP_GET_IO_EXCEPTION.getCode(), error[0].getCode());
        // The error's string form begins with its code, 3002, followed by a colon.
        assertTrue(error[0].toString().startsWith("3002:"));
    }
}
