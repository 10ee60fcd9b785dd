/*
 * Turns an action log into JSON text by reflection. Each method whose name starts with get or is,
 * across the object's class and its superclasses, is invoked. Its non-null result is stored under
 * the name with the prefix removed and the next letter lowercased. Strings, Booleans and common
 * number types are stored directly, Lists become arrays, Maps go through Util.toJsonObject, and
 * other objects are encoded recursively. A reflection or JSON exception makes encode log an error
 * and return null, as does an object whose getters all yield nothing.
 */
package com.draratro.csx.enclave.client.util.actionlog;

import com.draratro.csx.bda.format.actionlog.v12.ActionLogV12;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionLogEncoder {
    // Encodes an object to String (JSON text) from the values of its getters
    // Output null on error or if no getter returns a value
    public static String encode(ActionLogV12<?, ?, ?> actionlog) {
        return encodeObject(actionlog);
    }

    private static String encodeObject(Object object) {
        String encodedObject = null;
        JSONObject jsonObject;

        // A null argument is logged and returns null instead of throwing.
        if (null == object) {
            Log.error(tag, "parameter error.");
            return encodedObject;
        }

        try {
            jsonObject = toJsonObject(object);
            if (null == jsonObject) {
                return encodedObject;
            }
        } catch (IllegalAccessException e) {
            Log.error(tag, "encode error : IllegalAccessException");
            return encodedObject;
        } catch (InvocationTargetException e) {
            Log.error(tag, "encode error : InvocationTargetException");
            return encodedObject;
        } catch (JSONException e) {
            Log.error(tag, "encode error : JSONException");
            return encodedObject;
        }

        encodedObject = jsonObject.toString();

        return encodedObject;
    }

    private static JSONObject toJsonObject(Object object) throws IllegalAccessException,
                                                          InvocationTargetException,
                                                          JSONException {
        Class<?> objectClass = object.getClass();
        JSONObject jsonObject = new JSONObject();
        while (Object.class != objectClass) {
            for (Method method : objectClass.getDeclaredMethods()) {
                String methodName = method.getName();
                String name;
                if (methodName.startsWith("get")) {
                    // getOsVersion becomes "osVersion" and getIsAdIdOptIn becomes "isAdIdOptIn". A
                    // method declared in several classes, such as getLogVersion, is written once
                    // per class. Because invoke dispatches to the override, each write puts the
                    // same value under the same key.
                    name = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
                } else if (methodName.startsWith("is")) {
                    name = Character.toLowerCase(methodName.charAt(2)) + methodName.substring(3);
                } else {
                    continue;
                }

                // The method is invoked with no arguments. An IllegalAccessException or
                // InvocationTargetException here ends the whole encode, not just this field.
                Object value = method.invoke(object);
                if (null == value) {
                    continue;
                }

                if (isPrimitive(value)) {
                    jsonObject.put(name, value);
                } else if (value instanceof List<?>) {
                    List<?> valueList = (List<?>)value;
                    // Null elements are dropped, and String, Integer and Long elements are copied.
                    // Other elements are encoded as nested objects and dropped if they yield no
                    // fields. An array left empty is not written.
                    JSONArray jsonArray = new JSONArray();
                    for (Object item : valueList) {
                        if (null == item) {
                            continue;
                        } else if (item instanceof String) {
                            jsonArray.put(item);
                        } else if (item instanceof Integer) {
                            jsonArray.put(item);
                        } else if (item instanceof Long) {
                            jsonArray.put(item);
                        } else {
                            JSONObject nestedObject = toJsonObject(item);
                            if (null != nestedObject) {
                                jsonArray.put(nestedObject);
                            }
                        }
                    }

                    if (0 < jsonArray.length()) {
                        jsonObject.put(name, jsonArray);
                    }
                } else if (value instanceof Map<?, ?>) {
                    jsonObject.put(name, Util.toJsonObject((Map<?, ?>)value));
                } else {
                    // A nested object with no non-null values is omitted rather than written as
                    // {}.
                    JSONObject nestedObject = toJsonObject(value);
                    if (null != nestedObject) {
                        jsonObject.put(name, nestedObject);
                    }
                }
            }

            objectClass = objectClass.getSuperclass();
        }

        // Returning null for an empty result lets callers drop empty nested objects, and it makes
        // encode return null at the top level.
        if (0 == jsonObject.length()) {
            return null;
        }

        return jsonObject;
    }

    /**
     * Byte and Character are not in this set, so they take the nested-object path.
     */
    private static boolean isPrimitive(Object o) {
        if ((o instanceof String) || (o instanceof Boolean) || isNumber(o)) {
            return true;
        }

        return false;
    }

    private static boolean isNumber(Object o) {
        if ((o instanceof Short) || (o instanceof Integer) || (o instanceof Long) || (o instanceof Float)
            || (o instanceof Double)) {
            return true;
        } else {
            return false;
        }
    }

    private static final String tag = ActionLogEncoder.class.getSimpleName();
}
