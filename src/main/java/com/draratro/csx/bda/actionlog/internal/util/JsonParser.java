/*
 * Base type for turning a JSONObject into a value of type T; subclasses implement parse and report
 * failures through JsonParseException.
 */
package com.draratro.csx.bda.actionlog.internal.util;

import org.json.JSONObject;

public abstract class JsonParser<T> {

    public static class JsonParseException extends Exception {
        public JsonParseException(String message) {
            super(message);
        }

        public JsonParseException(String message, Throwable e) {
            super(message, e);
        }
    }

    public abstract T parse(JSONObject obj) throws JsonParseException;

}
