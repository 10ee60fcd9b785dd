/*
 * Reads an Android XML resource made of dict, array, key, string, integer, true and false tags
 * into Java values: Dictionary, ArrayList, String, Integer or Boolean, each wrapped in an
 * XmlElement with a type code. parseElements walks the event stream to the end of the document and
 * hands each start tag to parseElement, which recurses into dict and array children. Every method
 * moves one shared XmlPullParser cursor forward and leaves it wherever parsing stopped. close
 * releases that parser, so it belongs after parsing.
 */
package com.draratro.songpal.dsappli.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class parses XML data.
 */
public class XmlParser {

    /**
     * 
     * This class have XML data type and value.
     *
     */
    public class XmlElement {

        /**
         * A null value means nothing usable was parsed; dict, array and top-level parsing all drop
         * such elements.
         */
        private Object value=null;

        /**
         * Stays 0 until a parse sets one of the XML_TYPE_ codes.
         */
        private int type=0;

        /**
         * @return data object.
         */
        public Object getValue() {
            return value;
        }

        /**
         * @param type Data type.
         */
        public void setType(int type) {
            this.type = type;
        }

        /**
         *  @param value Data object
         */
        public void setValue(Object value) {
            this.value = value;
        }

        /**
         * @return this data type.
         */
        public int getType() {
            return type;
        }

        /**
         * @param obj Object need to cast
         * @return Object parameter.
         */
        @SuppressWarnings("unchecked")
        public <T> T cast(Object obj){
            // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
            // uses the result, not here.
            return (T)obj;
        }
    }
    /**
     * Log tag.
     */
    private static final String tag = XmlParser.class.getSimpleName();

    /** Data types of XmlElement. */
    private static final int XML_TYPE_ARRAY = 1;
    private static final int XML_TYPE_DICT = 2;
    private static final int XML_TYPE_STRING = 3;
    private static final int XML_TYPE_INT = 4;
    private static final int XML_TYPE_BOOLEAN = 5;
    /**
     * A dict entry is accepted only when its first child parses with this type.
     */
    private static final int XML_TYPE_KEY = 6;

    /** Result for invalid data. */
    private static final int ErrInvalidData = 127;

    /**
     * Parser helper member.
     */
    private XmlPullParser parser=null;

    /**
     * @param context Context of the application.
     * @param resId Resource ID.
     */
    public XmlParser(Context context,int resId){
        // getXml returns an XmlResourceParser, which close casts the field back to.
        parser = context.getResources().getXml(resId);
    }


    /**
     * This method parses XML data.
     * @param element XmlElement picked.
     * @return Result.
     */
    public int parseElement(XmlElement element) {

        // 0 means success; every nonzero return is ErrInvalidData, set here or passed up from a
        // nested call.
        int result = 0;
        try{

            boolean iterator = true;
            int eventType;
            // The current event is checked before advancing, so when a caller already stands on a
            // start tag, as the dict and array loops do after nextTag, that tag is the one parsed.
            eventType = parser.getEventType();	

            /* Skip to the next start tag */
            while(eventType != XmlPullParser.START_TAG){
                eventType = parser.next();
            }

            String name = parser.getName();


            /* Start parsing */
            if(name.equals("dict")){
                Dictionary dict = new Dictionary();

                while(iterator){

                    // Reset on each pass so that only an end tag named dict stops the loop.
                    String str_value="";
                    // nextTag skips whitespace text and throws on other text, which the catch
                    // turns into ErrInvalidData.
                    int tag = parser.nextTag();

                    switch(tag){
                        case XmlPullParser.START_TAG:
                            String subname = parser.getName();

                            /* Parse key value */
                            XmlElement keyXml = new XmlElement();
                            result = parseElement(keyXml);
                            // A first child other than a key returns the nested result, which is 0
                            // when the child itself parsed, with element still empty, so callers
                            // drop the whole dict.
                            if(!((result == 0) && (keyXml.getType() == XML_TYPE_KEY))){
                                return result;
                            }

                            /* Parse value */
                            XmlElement valueXml = new XmlElement();
                            // The key parse stops on its text event, so this call's skip loop
                            // passes the key's end tag and any whitespace before reaching the
                            // value tag.
                            result = parseElement(valueXml);
                            if(result != 0){
                                return result;
                            }

                            // A value-less child, such as an integer with no text, is left out
                            // together with its key.
                            if(valueXml.getValue() != null){
                                // A repeated key replaces the earlier value and keeps the first
                                // key's place in the insertion order.
                                dict.putValue(keyXml.<String>cast(keyXml.getValue()), valueXml.getValue());
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            // End tags of children such as key, string and integer also land here;
                            // only dict ends the loop.
                            subname = parser.getName();
                            str_value = subname;
                            break;

                        default:
                            return ErrInvalidData;
                    }

                    if(str_value.equals("dict")){
                        iterator =false;
                    }
                }

                // Set only once the closing tag is reached, so any earlier failure leaves element
                // empty.
                element.setValue(dict);
                element.setType(XML_TYPE_DICT);
            }

            else if(name.equals("array")){
                ArrayList<Object> array = new ArrayList<Object>();
                String str_value = "";

                while(iterator){
                    int tag = parser.nextTag();

                    switch(tag){
                        case XmlPullParser.START_TAG:
                            XmlElement xml = new XmlElement();
                            // Unlike dict, a child that fails or has no value is skipped and the
                            // array keeps parsing.
                            if((parseElement(xml) == 0) && (xml.getValue() != null)){
                                array.add(xml.getValue());
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            String subname = parser.getName();
                            str_value = subname;
                            break;
                    }

                    if(str_value.equals("array")){
                        iterator = false;
                    }

                }

                element.setValue(array);
                element.setType(XML_TYPE_ARRAY);
            }

            else if(name.equals("true")){
                // No text is read; the caller's next nextTag steps onto this tag's end tag.
                element.setValue(true);
                element.setType(XML_TYPE_BOOLEAN);
            }

            /* <false /> tag */
            else if(name.equals("false")){
                element.setValue(false);
                element.setType(XML_TYPE_BOOLEAN);
            }

            /* Identify <integer> tag */
            else if(name.equals("integer")){

                // This stops at the first text event after the start tag. An element with no text
                // stops at its end tag and leaves the value null.
                while(eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG){
                    eventType = parser.next();
                }

                if(eventType == XmlPullParser.TEXT){
                    // parseInt does not trim, so text such as " 5" or "abc" throws and the catch
                    // returns ErrInvalidData.
                    element.setValue(Integer.parseInt(parser.getText()));
                    element.setType(XML_TYPE_INT);
                }
            }

            /* <string> tag */
            else if(name.equals("string")){

                while(eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG){
                    eventType = parser.next();
                }

                // An empty string tag yields "" rather than null, so it is still kept.
                element.setValue(eventType == XmlPullParser.TEXT ? parser.getText() : "");
                element.setType(XML_TYPE_STRING);
            }

            /* <key>Name</key> */
            else if(name.equals("key")){

                /* Grab key value. */
                while(eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                    eventType = parser.next(); /* Get key name. */
                }

                // An empty key tag yields the key "".
                element.setValue(eventType == XmlPullParser.TEXT ? parser.getText() : "");
                element.setType(XML_TYPE_KEY);
            }
        }catch(Exception e){
            SpLog.error(tag, e.getLocalizedMessage());
            // Any exception, including parser and number errors, ends this level with
            // ErrInvalidData.
            result = ErrInvalidData;
        }

        return result;
    }


    /**
     * This method parses XML element.
     * @throws XmlPullParserException An exception throwed when parse error occured.
     * @return XmlElements picked.
     */
    public ArrayList<XmlElement> parseElements() throws XmlPullParserException{
        /* XML element list */
        ArrayList<XmlElement> elements = new ArrayList<XmlElement>();
        /* current XML element */
        XmlElement currentElement = null;

        // Starts from the current event; after a failed parseElement the cursor is mid-document,
        // so remaining child tags are picked up here as separate top-level elements.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){

            switch (eventType){
                case XmlPullParser.START_TAG:
                    /* grab element data type. */
                    currentElement = new XmlElement();
                    int parserResult = parseElement(currentElement);
                    if((parserResult == 0) && (currentElement.getValue() != null)){
                        elements.add(currentElement); 
                    }

                    break;
                default:
                    break;

            }

            /* Move to the next event. */
            try{
                // On IOException the event type stays unchanged and the loop calls next again.
                eventType = parser.next();
            } catch(IOException e){
                SpLog.error(tag, e.getLocalizedMessage());
            }
        }

        return elements;
    }

    /**
     * Releases the resource parser.
     */
    public void close() {
        ((XmlResourceParser) parser).close();
    }

}
