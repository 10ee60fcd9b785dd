/*
 * Adapts a function URI, such as an external input or a media source, to the app's FunctionSource
 * interface. Both factories derive the Function.Type from the URI text and keep the URI, and the
 * URI text serves as the id. The type then drives the source type, navigation style, function name
 * and availability, and the URI's port query supplies the index.
 */
package com.draratro.songpal.app.protocol.scalar.data;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.util.SpLog;

import java.net.URI;
import java.net.URISyntaxException;

public class ScalarCoreFunction implements FunctionSource {
    private static final String TAG = ScalarCoreFunction.class.getSimpleName();

    final Function.Type type;
    final URI uri;

    private ScalarCoreFunction(final Function.Type type, final URI uri) {
        this.type = type;
        this.uri = uri;
    }

    /**
     * Parses the string itself, so malformed text throws URISyntaxException; fromUri takes a URI
     * that is already parsed and skips this step.
     */
    public static ScalarCoreFunction create(final String uri) throws URISyntaxException {
        Function.Type type = Function.Type.fromUri(uri);
        return new ScalarCoreFunction(type, new URI(uri));
    }

    public static ScalarCoreFunction fromUri(final URI uri) {
        final Function.Type type = Function.Type.fromUri(uri.toString());
        return new ScalarCoreFunction(type, uri);
    }

    @Override
    public String getId() {
        return uri.toString();
    }

    // Returns the first parsable "port=" query value of the URI, or -1.
    public int getPort() {
        final String uri = this.uri.toString();
        int separated = uri.indexOf("?");
        if (separated == -1) {
            return -1;
        }

        // Only the text after the first "?" is read, and any fragment stays attached, so
        // "?port=2#x" yields no number, logs a warning and returns -1.
        String[] queries = uri.substring(separated + 1).split("&");
        for (String query : queries) {
            if (query.startsWith("port=")) {
                String port = query.substring("port=".length());
                try {
                    return Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    SpLog.warn(TAG, "Query port number format exception: " + this.uri);
                }
            }
        }

        return -1;
    }

    @Override
    public FunctionSource.Type getType() {
        return type.toSourceType();
    }

    @Override
    public FunctionSource.IconIdInfo getIconIdInfo() {
        return IconIdInfo.fromKey("");
    }

    @Override
    public FunctionSource.NavigationType getNavigationType() {
        // USB and CD sources open on a browser that leads to the player; the three tuner bands
        // open on the player, with a browser reached from it; every other type is player only.
        switch (type) {
            case USB:
            case CD:
                return FunctionSource.NavigationType.BROWSER_TO_PLAYER;
            case FM:
            case AM:
            case DAB:
                return FunctionSource.NavigationType.PLAYER_TO_BROWSER;
            default:
                return FunctionSource.NavigationType.PLAYER_ONLY;
        }
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getFunctionName() {
        return type.name();
    }

    /**
     * The port of the URI ("extInput:hdmi?port=2" gives 2), or -1 without one.
     */
    @Override
    public int getIndex() {
        return getPort();
    }

    /**
     * A USB storage source, which the speaker serves through its media server: the function list
     * browses it ("USB DMS browse") and switches the speaker to any other source.
     */
    @Override
    public boolean isAvailable() {
        return type == Function.Type.USB;
    }

    /**
     * A URI without a scheme, such as a relative one, has a null scheme and is not an external
     * input; the scheme match is case-sensitive.
     */
    public boolean isExtInput() {
        if (this.uri.getScheme() == null) {
            return false;
        }

        return this.uri.getScheme().equals("extInput");
    }
}
