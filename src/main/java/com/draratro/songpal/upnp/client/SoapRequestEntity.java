/*
 * Holds a UPnP action's service type, action name and ordered arguments, and serializes them as a
 * SOAP envelope. SoapExecutor reads getSoapAction for the SOAPACTION header and getActionName to
 * name the expected response element. It then calls writeTo with the connection's output stream.
 * toString supplies the text of each request's debug log line.
 */
package com.draratro.songpal.upnp.client;

import com.draratro.songpal.upnp.XmlParserUtils;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * SOAP request entity
 */
class SoapRequestEntity {

  private static final String tag = SoapRequestEntity.class.getSimpleName();

  private final String serviceType;
  private final String actionName;
  /**
   * LinkedHashMap keeps insertion order, so argument elements are written in the order the caller
   * put them. A null map means the action is sent with no arguments.
   */
  private final LinkedHashMap<String, String> arguments;

  protected SoapRequestEntity(String serviceType, String actionName, LinkedHashMap<String, String> arguments) {
    // Only the service type and action name are checked; the arguments map may be null or hold
    // null values.
    if (TextUtils.isEmpty(serviceType) || TextUtils.isEmpty(actionName)) {
      throw new IllegalArgumentException("Empty ServiceType or UPnP ActionName");
    }

    this.serviceType = serviceType;
    this.actionName = actionName;
    this.arguments = arguments;
  }

  protected String getActionName() {
    return this.actionName;
  }

  protected String getSoapAction() {
    return serviceType + "#" + actionName;
  }

  protected void writeTo(OutputStream os)
                  throws IOException {

    XmlSerializer s = XmlParserUtils.newSerializer();

    // The XML declaration uses UTF-8 with standalone set, matching the charset declared in
    // SoapExecutor's Content-Type header.
    s.setOutput(os, "UTF-8");
    s.startDocument("UTF-8", true);
    // setPrefix binds a prefix for the next startTag. This call declares s on Envelope, and the
    // later u binding is declared on the action element.
    s.setPrefix("s", "http://schemas.xmlsoap.org/soap/envelope/");
    {
      // s:Envelope
      s.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
      s.attribute("http://schemas.xmlsoap.org/soap/envelope/", "encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
      {
        // s:Body
        s.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
        {
          // u:<ActionName>
          s.setPrefix("u", serviceType);
          // The action element sits in the service type's namespace under prefix u, for example
          // u:Play.
          s.startTag(serviceType, actionName);

          if (this.arguments != null) {
            for (Map.Entry<String, String> pair : this.arguments.entrySet()) {
              String argName = pair.getKey();
              // Argument elements have no namespace, so they are written without a prefix.
              s.startTag(null, argName);
              {
                String postValue = "";
                // A null value is written as empty text, which gives an empty argument element.
                if(pair.getValue() == null){
                  postValue = "";
                }else {
                  postValue = pair.getValue();
                }

                try{
                  s.text(postValue);
                }catch(IllegalArgumentException e){
                  // When the serializer rejects the value, it is logged, and a string filtered
                  // from it by the loop below is written in its place.
                  SpLog.warn(tag, "Exception occurred when serialize " + postValue);
                  StringBuilder unwrittenChar = new StringBuilder();
                  boolean isWritingUnwrittenChar = false;
                  for (int i = 0; i < postValue.length(); i++) {
                    char ch = postValue.charAt(i);
                    if (ch >= '\u0020' && ch <= '\uD7FF') {  // Char to write
                      if (isWritingUnwrittenChar)
                        unwrittenChar.append(ch);
                    }
                    else if (ch >= '\uE000' && ch <= '\uFFFD') {
                      if (isWritingUnwrittenChar)
                        unwrittenChar.append(ch);
                    }
                    else  {
                      isWritingUnwrittenChar = true;
                    }
                  }

                  SpLog.error(tag, "Un written char is " + unwrittenChar.toString());
                  s.text(unwrittenChar.toString());
                }
              }
              s.endTag(null, argName);
            }
          }

          s.endTag(serviceType, actionName);
        }
        s.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
      }
      s.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
    }
    // endDocument closes any open tags and flushes the serializer's output; SoapExecutor closes
    // the stream itself in its finally block.
    s.endDocument();
  }

  @Override
  public String toString() {
    return "SoapRequestEntity{" +
        "ServiceType='" + serviceType + '\'' +
        ", Action='" + actionName + '\'' +
        ", PostValues=" + arguments +
        '}';
  }
}
