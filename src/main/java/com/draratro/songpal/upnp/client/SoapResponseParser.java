/*
 * Turns an HTTP response body and status into a SoapResponse, given the expected element name.
 */
package com.draratro.songpal.upnp.client;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

interface SoapResponseParser {
  SoapResponse parse(InputStream inputStream, int httpResult, String tag) throws IOException, XmlPullParserException;
}
