/*
 * Reads a SOAP response stream into a SoapResponse. parse walks the start tags and passes through
 * Envelope and Body. It hands a Fault element to parseFault, and hands the element named after the
 * expected action response to parseEntry. parseEntry stores each child element's text as a named
 * argument, and parseFault maps fault fields onto the UPnP error code and description. The HTTP
 * status is set first, so it is present in the result whatever the body contains.
 */
package com.draratro.songpal.upnp.client;

import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.XmlParserUtils;
import com.draratro.songpal.util.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Default SOAP response parser supporting UpnP errors contained in the fault body.
 */
class DefaultSoapResponseParser implements SoapResponseParser {

    @Override
    public SoapResponse parse(InputStream aResponse, int aHttpStatus, String aActionResponseName)
            throws IOException, XmlPullParserException {

        final SoapResponse result = new SoapResponse();
        result.setHttpStatus(aHttpStatus);
        final String entryName = aActionResponseName;

        XmlPullParser parser = XmlParserUtils.newPullParser();
        // The stream is read through a UTF-8 Reader. If setInput rejects the reader, the raw byte
        // stream is handed over with "UTF-8" as its encoding.
        BufferedInputStream bis = new BufferedInputStream(aResponse);
        InputStreamReader is;
        try {
            is = new InputStreamReader(bis, Upnp.utf8Charset);
            parser.setInput(is);
        } catch (XmlPullParserException e) {
            parser.setInput(bis, "UTF-8");
        }

        // The event type is checked before next() is called, so the document's first event is
        // examined too.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                case "Envelope":
                case "Body":
                    break;
                case "Fault":
                    parseFault(parser, result);
                    break;
                default:
                    // Only the element whose name equals aActionResponseName is parsed. Its name
                    // is stored as the description first, because parseEntry reads the entry name
                    // back from the result.
                    if (entryName.equals(parser.getName())) {
                        result.setDescription(entryName);
                        parseEntry(parser, result);
                    }
                    break;
                }
            }
            parser.next();
        }

        return result;
    }

    private static void parseEntry(XmlPullParser aParser, final SoapResponse aResult)
            throws IOException, XmlPullParserException {
        final String entryName = aResult.getDescription();
        // Because the entry name travels through the result's description, an empty description
        // aborts parsing here.
        if (TextUtils.isEmpty(entryName))
            throw new XmlPullParserException("Empty entry name");

        final Map<String, String> entries = new HashMap<>();

        // The collected arguments are stored only when parseChildren returns true.
        if (XmlParserUtils.parseChildren(aParser, entryName, new XmlParserUtils.TagHandler() {
            @Override
            public void handleTag(String aName, XmlPullParser aChildParser)
                    throws IOException, XmlPullParserException {
                // The handler skips the entry element itself. Every other tag maps to its text, or
                // to null when it has none. If a child name repeats, the last value wins.
                if (!entryName.equals(aName)) {
                    String value = XmlParserUtils.getTextOrDefault(aChildParser, null);
                    entries.put(aName, value);
                }
            }
        }))
            aResult.setArguments(entries);
    }

    private static void parseFault(XmlPullParser aParser, final SoapResponse aResult)
            throws IOException, XmlPullParserException {
        XmlParserUtils.parseChildren(aParser, "Fault", new XmlParserUtils.TagHandler() {
            @Override
            public void handleTag(String aName, XmlPullParser aChildParser)
                    throws IOException, XmlPullParserException {
                String t;
                // faultstring, errorCode, detail, faultcode and Fault all set the error code from
                // their text, defaulting to "0". Whichever of these tags is handled last decides
                // the final code.
                switch (aName) {
                case "faultstring":
                case "errorCode":
                case "detail":
                case "faultcode":
                case "Fault":
                    t = XmlParserUtils.getTextOrDefault(aChildParser, "0");
                    aResult.setUpnpErrorCode(TextUtils.parseInt(t));
                    break;
                case "errorDescription":
                    aResult.setUpnpDescription(XmlParserUtils.getTextOrDefault(aChildParser, ""));
                    break;
                // UPnPError is also parsed as an error code, in the same way as the tags above.
                case "UPnPError":
                    t = XmlParserUtils.getTextOrDefault(aChildParser, "0");
                    aResult.setUpnpErrorCode(TextUtils.parseInt(t));
                    break;
                }
            }
        });
    }
}
