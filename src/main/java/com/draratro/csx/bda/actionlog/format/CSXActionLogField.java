/*
 * Holds, for one part of an action log, three ordered maps: restrictions by key name, the values
 * set under those keys, and the validation errors found per key. The restriction table is filled
 * through the constructor or setRestrictions. The protected helpers give a subclass the steps of a
 * setter: checkRestriction and checkDuplicateKey examine the key, putValue stores the value, and
 * addValidateError records what failed. Errors of a nested part are folded into this one under a
 * single list key by mergeValidateErrors.
 */
package com.draratro.csx.bda.actionlog.format;

import com.draratro.csx.bda.actionlog.format.internal.IContent;
import com.draratro.csx.bda.actionlog.format.internal.IContentInfo;
import com.draratro.csx.bda.actionlog.format.internal.IDictionary;
import com.draratro.csx.bda.actionlog.format.internal.ValidateErrorInfo;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every action log part: a table of restrictions by key name, the values set under those
 * keys, and the validation errors found while they were set. Errors are collected, never thrown.
 */
public abstract class CSXActionLogField {

    /**
     * Log tag for the warnings and debug messages written by checkRestriction and
     * checkDuplicateKey.
     */
    private static final String TAG = "CSXActionLogField";

    /**
     * The name of a field in the log.
     */
    public interface Key {
        String getKeyName();
    }

    /**
     * The value type a restriction allows. Array types name the class of their elements.
     */
    public enum Type {
        BOOLEAN(Boolean.class),
        INTEGER(Integer.class),
        LONG(Long.class),
        DOUBLE(Double.class),
        STRING(String.class),
        ARRAY_STRING(String.class),
        ARRAY_INTEGER(Integer.class),
        ARRAY_LONG(Long.class),
        ARRAY_DOUBLE(Double.class),
        CONTENT_INFO(IContentInfo.class),
        DICTIONARY(IDictionary.class),
        CONTENTS(IContent.class),
        ARRAY_DICTIONARY(IDictionary.class),
        ATTRIBUTE(Object.class);

        private final Class<?> valueClass;

        Type(Class<?> valueClass) {
            this.valueClass = valueClass;
        }

        public Class<?> getValueClass() {
            return valueClass;
        }

        /**
         * True when a value set as the expected type may stand under a key of this type.
         */
        public boolean isAcceptable(Object value, Type expect) {
            // Both conditions must hold. The type must be exactly the expected one, so
            // STRING.isAcceptable("a", ARRAY_STRING) is false even though both name String. The
            // value must also be an instance of the class, so null is never acceptable, and
            // ATTRIBUTE accepts any non-null object.
            return this == expect && valueClass.isInstance(value);
        }
    }

    /**
     * The limits of one key. Unset limits keep defaults that bound nothing: lengths and counts run
     * from 0 to Integer.MAX_VALUE, values from -Double.MAX_VALUE to Double.MAX_VALUE, and the
     * pattern is null. The limits are not final because the outer class's static helpers fill them
     * in after the subclass constructor has called super.
     */
    public static class Restriction {
        private final Key key;
        private final Type type;
        private final boolean required;
        private String pattern;
        private int minLength;
        private int maxLength = Integer.MAX_VALUE;
        /**
         * -Double.MAX_VALUE is the most negative finite double; Double.MIN_VALUE would be the
         * smallest positive one.
         */
        private Number minValue = -Double.MAX_VALUE;
        private Number maxValue = Double.MAX_VALUE;
        private int minCount;
        private int maxCount = Integer.MAX_VALUE;

        /**
         * Key, type and required are fixed here. Every other limit stays at its default until one
         * of the static helpers sets it.
         */
        protected Restriction(Key key, Type type, boolean required) {
            this.key = key;
            this.type = type;
            this.required = required;
        }

        public Key getKey() {
            return key;
        }

        public Type getType() {
            return type;
        }

        public boolean isRequired() {
            return required;
        }

        public String getPattern() {
            return pattern;
        }

        public int getMinLength() {
            return minLength;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public Number getMinValue() {
            return minValue;
        }

        public Number getMaxValue() {
            return maxValue;
        }

        public int getMinCount() {
            return minCount;
        }

        public int getMaxCount() {
            return maxCount;
        }
    }

    public static class RestrictionString extends Restriction {
        public RestrictionString(Key key, boolean required, String pattern, int minLength, int maxLength) {
            super(key, Type.STRING, required);
            // String restrictions set pattern and length only, so range and count stay at their
            // defaults.
            setString(this, pattern, minLength, maxLength);
        }
    }

    public static class RestrictionInteger extends Restriction {
        public RestrictionInteger(Key key, boolean required, int minValue, int maxValue) {
            super(key, Type.INTEGER, required);
            // The int bounds are boxed to Integer when passed to setRange. getMinValue and
            // getMaxValue therefore return Integer here, Long for RestrictionLong, and Double for
            // a restriction that never set a range.
            setRange(this, minValue, maxValue);
        }
    }

    public static class RestrictionLong extends Restriction {
        public RestrictionLong(Key key, boolean required, long minValue, long maxValue) {
            super(key, Type.LONG, required);
            setRange(this, minValue, maxValue);
        }
    }

    public static class RestrictionArrayString extends Restriction {
        public RestrictionArrayString(Key key, boolean required, String pattern, int minLength, int maxLength,
                int minCount, int maxCount) {
            super(key, Type.ARRAY_STRING, required);
            setString(this, pattern, minLength, maxLength);
            setCount(this, minCount, maxCount);
        }
    }

    public static class RestrictionArrayObject extends Restriction {
        public RestrictionArrayObject(Key key, boolean required, int minCount, int maxCount) {
            // Uses ARRAY_DICTIONARY, whose value class is IDictionary.
            super(key, Type.ARRAY_DICTIONARY, required);
            setCount(this, minCount, maxCount);
        }
    }

    public static class RestrictionDictionary extends Restriction {
        public RestrictionDictionary(Key key, boolean required) {
            super(key, Type.DICTIONARY, required);
        }
    }

    /**
     * Restriction of the container's content list.
     */
    public static class RestrictionContents extends Restriction {
        public RestrictionContents(Key key, boolean required, int minCount, int maxCount) {
            super(key, Type.CONTENTS, required);
            setCount(this, minCount, maxCount);
        }
    }

    /**
     * Restriction of a content's info object.
     */
    public static class RestrictionContentInfo extends Restriction {
        public RestrictionContentInfo(Key key, boolean required) {
            super(key, Type.CONTENT_INFO, required);
        }
    }

    /**
     * These helpers write Restriction's private fields directly, which Java allows inside the
     * enclosing class. They are the only code shown that changes the limits after construction.
     */
    private static void setString(Restriction r, String pattern, int minLength, int maxLength) {
        r.pattern = pattern;
        r.minLength = minLength;
        r.maxLength = maxLength;
    }

    private static void setRange(Restriction r, Number minValue, Number maxValue) {
        r.minValue = minValue;
        r.maxValue = maxValue;
    }

    private static void setCount(Restriction r, int minCount, int maxCount) {
        r.minCount = minCount;
        r.maxCount = maxCount;
    }

    /**
     * Keyed by Key.getKeyName, so two keys with the same name share one entry. LinkedHashMap keeps
     * the order in which restrictions were first added.
     */
    private final Map<String, Restriction> restrictions = new LinkedHashMap<>();

    /**
     * Order is the order in which keys were first set. Setting a key again keeps its place,
     * because LinkedHashMap.put does not reorder an existing key. A key set to null stays here but
     * is left out by getMap.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Not final, because setValidateErrors replaces the whole map. A view taken earlier from
     * getValidateErrors keeps showing the old map.
     */
    private Map<String, List<ValidateErrorInfo>> validateErrors = new LinkedHashMap<>();

    protected CSXActionLogField() {
    }

    protected CSXActionLogField(Restriction[] restrictions) {
        setRestrictions(restrictions);
    }

    /**
     * Adds restrictions to the table. A restriction for a key name already in the table replaces
     * it, so a subclass can narrow a key of its base.
     */
    protected void setRestrictions(Restriction[] restrictions) {
        // A null array adds nothing. A null element inside the array would throw a
        // NullPointerException from getKey.
        if (restrictions == null) {
            return;
        }
        for (Restriction r : restrictions) {
            // put replaces an earlier restriction under the same key name and keeps its position
            // in the table.
            this.restrictions.put(r.getKey().getKeyName(), r);
        }
    }

    protected Restriction getRestriction(String key) {
        return restrictions.get(key);
    }

    /**
     * Logs a key that no restriction names.
     */
    protected void checkRestriction(String key) {
        // Only a warning: no validation error is recorded and the method returns normally.
        if (!restrictions.containsKey(key)) {
            ActionLogUtilLogger.getInstance().warn(TAG, "No restriction for key: " + key);
        }
    }

    /**
     * A key set a second time: the later value replaces the earlier one, and the errors found in
     * the earlier value go with it.
     */
    protected void checkDuplicateKey(String key) {
        // Must run before putValue for the same key, since afterwards containsKey is always true.
        // A key earlier set to null also counts as present. Errors are dropped here, so errors
        // found in the new value must be added after this call or they would be removed too.
        if (values.containsKey(key)) {
            ActionLogUtilLogger.getInstance().debug(TAG, "Value overwritten for key: " + key);
            validateErrors.remove(key);
        }
    }

    protected void putValue(String key, Object value) {
        // Stores the value as given, null included; the key and duplicate checks belong before
        // this call.
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Returns the live map, nulls included, so changes made through it bypass every check.
     */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * The values without the keys whose value is null, as they go into the log.
     */
    public Map<String, Object> getMap() {
        // Builds a fresh copy in the same order, so changing it leaves the stored values alone.
        // Example: values {a=1, b=null} give {a=1}.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() != null) {
                map.put(e.getKey(), e.getValue());
            }
        }
        return map;
    }

    public boolean isEmpty() {
        // True when no key is set or every key set holds null.
        return getMap().isEmpty();
    }

    protected void addValidateError(String key, ValidateErrorInfo info) {
        // Creates the list on the first error for a key. Errors then accumulate in the order
        // added, and nothing removes duplicates.
        List<ValidateErrorInfo> list = validateErrors.get(key);
        if (list == null) {
            list = new ArrayList<>();
            validateErrors.put(key, list);
        }
        list.add(info);
    }

    public Map<String, List<ValidateErrorInfo>> getValidateErrors() {
        // A read-only view of the current map that follows later additions; the lists inside it
        // can still be changed.
        return Collections.unmodifiableMap(validateErrors);
    }

    protected void setValidateErrors(Map<String, List<ValidateErrorInfo>> errors) {
        // Copies only the map. The lists are the same objects as in errors, so a later
        // addValidateError for one of those keys also appends to the caller's list.
        validateErrors = new LinkedHashMap<>(errors);
    }

    /**
     * Files every error of a nested part under listKeyName, its message naming the element key.
     */
    protected Map<String, List<ValidateErrorInfo>> convertValidateErrors(String listKeyName, String keyName,
            Map<String, List<ValidateErrorInfo>> errors) {
        // Every key's errors end up in one list under listKeyName, and the grouping by key is
        // lost. Example: errors {message=[e1], lineNumber=[e2]} with listKeyName "contents" and
        // keyName "info" give {contents=[e1', e2']}, whose keys are "info.message" and
        // "info.lineNumber" while code and message are unchanged. No errors give an empty map.
        Map<String, List<ValidateErrorInfo>> converted = new LinkedHashMap<>();
        List<ValidateErrorInfo> list = new ArrayList<>();
        for (List<ValidateErrorInfo> infos : errors.values()) {
            for (ValidateErrorInfo info : infos) {
                list.add(info.under(keyName));
            }
        }
        if (!list.isEmpty()) {
            converted.put(listKeyName, list);
        }
        return converted;
    }

    protected void mergeValidateErrors(String listKeyName, String keyName, Map<String, List<ValidateErrorInfo>> errors) {
        // Adds to the errors already held under listKeyName and never replaces them, so merging
        // the same nested errors twice lists them twice.
        for (Map.Entry<String, List<ValidateErrorInfo>> e : convertValidateErrors(listKeyName, keyName, errors).entrySet()) {
            for (ValidateErrorInfo info : e.getValue()) {
                addValidateError(e.getKey(), info);
            }
        }
    }

    public boolean hasValidateErrors() {
        // True once any key has an error list. Removing a key's errors in checkDuplicateKey can
        // make it false again.
        return !validateErrors.isEmpty();
    }

    public CSXActionLogField self() {
        return this;
    }
}
