/*
 * Base for action log entities that store key-value data and record validation problems instead of
 * throwing them. Each typed setter looks up the Restriction for its key, runs the key checks, then
 * checks presence, type, numeric range, string pattern or length, or element count as the
 * restriction requires, adding any problem through addValidateError. The value is then stored
 * through setValue even when errors were recorded; only setObject skips storing, for null or empty
 * objects. Nested objects are stored as map snapshots of their values, lists are copied element by
 * element, and every setter returns this cast to T so calls can be chained.
 */
package com.draratro.csx.bda.actionlog.format.internal;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.tool.validator.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

/**
 * Parent object of ActionLog Entity object
 *
 */
public abstract class ActionLogObject<T extends ActionLogObject> extends CSXActionLogField {

    /**
     * Tag passed to the logger when a restriction's pattern cannot be compiled.
     */
    private static final String logTag = "ActionLogObject";

    /**
     * Nested objects keyed by the Part they represent; only setObject fills it, so a second object
     * for the same Part replaces the first.
     */
    private Map<ActionLog.Part, ActionLogObject> children = new HashMap<>();

    protected ActionLogObject(Restriction[] restrictions) {
        super(restrictions);
    }

    /**
     * Return the ActionLog Part this object is representing.
     *
     * @return ActionLog Part
     */
    public abstract ActionLog.Part getPart();

    /**
     * Shared body of setDouble, setInteger and setLong; the range check runs only after the type
     * check accepts the value, and the value is stored whether or not errors were added.
     */
    private <T2 extends Number> T putNumber(String key, Type type, T2 value) {
        Restriction restriction = getRestriction(key);
        validateKey(key);
        if (restriction != null) {
            checkPresence(restriction, value);
            if (value != null && checkType(value, restriction, type, key)) {
                checkNumberRange(value, restriction, key);
            }
        } else {
            addValidateError(key, ValidateErrorInfo.undefinedKey(key));
        }
        return setValue(key, value);
    }

    @SuppressWarnings("unchecked")
    private <E> void validateContents(Restriction restriction, Type arrayType, List<E> value) {
        // Errors for every element are filed under the list's key name, while the message names
        // the element, e.g. "items[0]".
        String listKeyName = restriction.getKey().getKeyName();

        int index = 0;
        for (E e : value) {
            if (e == null) {
                continue;
            }
            String keyName = listKeyName + "[" + index + "]";
            if (checkType(e, restriction, arrayType, keyName)) {
                // The cast relies on checkType having accepted the element; an element that is
                // neither an IDictionary nor an IContent is accepted without any error handling.
                IActionLog actionLog = (IActionLog) e;
                if (actionLog instanceof IDictionary) {
                    // A dictionary element's errors are merged into this object's errors under the
                    // list key.
                    mergeValidateErrors(listKeyName, keyName, actionLog.getValidateErrors());
                } else if (actionLog instanceof IContent) {
                    ((ActionLogObject) actionLog).setValidateErrors(
                            convertValidateErrors(listKeyName, keyName, actionLog.getValidateErrors()));
                }
            }
            index++;
        }
        // The count passed is the full list size, so null elements skipped above still count
        // toward minCount and maxCount.
        checkCount(listKeyName, restriction, value.size());
    }

    @SuppressWarnings("unchecked")
    private <E> void validateNumberArray(Restriction restriction, Type arrayType, List<E> value) {
        String listKeyName = restriction.getKey().getKeyName();
        int index = 0;

        for (E e : value) {
            if (e == null) {
                continue;
            }
            if (checkType(e, restriction, arrayType, listKeyName + "[" + index + "]")) {
                // The cast is safe only because checkType accepted e as a numeric array element
                // just before.
                checkNumberRange((Number) e, restriction, listKeyName + "[" + index + "]");
            }
            index++;
        }
        checkCount(listKeyName, restriction, value.size());
    }

    @SuppressWarnings("unchecked")
    private <E> void validateStringArray(Restriction restriction, List<E> value) {
        String listKeyName = restriction.getKey().getKeyName();
        int index = 0;
        for (E e : value) {
            if (e == null) {
                continue;
            }
            if (checkType(e, restriction, Type.ARRAY_STRING, listKeyName + "[" + index + "]")) {
                checkString((String) e, restriction, listKeyName + "[" + index + "]");
            }
            index++;
        }
        checkCount(listKeyName, restriction, value.size());
    }

    @SuppressWarnings("unchecked")
    private <E> void validateAttributeList(Restriction restriction, List<E> value) {
        String listKeyName = restriction.getKey().getKeyName();
        checkCount(listKeyName, restriction, value.size());
    }

    private void validateContentInfo(Restriction restriction, IContentInfo value) {
        String keyName = restriction.getKey().getKeyName();
        if (checkType(value, restriction, Type.CONTENT_INFO, keyName)) {
            // A content info value's own errors are copied into this object under the same key
            // name.
            mergeValidateErrors(keyName, keyName, value.getValidateErrors());
        }
    }

    private void validateDictionary(Restriction restriction, IDictionary value) {
        String keyName = restriction.getKey().getKeyName();
        if (checkType(value, restriction, Type.DICTIONARY, keyName)) {
            mergeValidateErrors(keyName, keyName, value.getValidateErrors());
        }
    }

    /**
     * value must be non-null because its class name goes into the message; every caller checks for
     * null first. Returns false so callers skip value-specific checks that would fail on the wrong
     * type.
     */
    private boolean checkType(Object value, Restriction restriction, Type expect, String extraErrorKeyName) {
        if (!restriction.getType().isAcceptable(value, expect)) {
            addValidateError(restriction.getKey().getKeyName(), ValidateErrorInfo.typeMismatch(extraErrorKeyName, value.getClass().getSimpleName(), restriction.getType().getValueClass().getSimpleName()));
            return false;
        }
        return true;
    }

    private void checkPresence(Restriction restriction, Object value) {
        // Records a missing-value error when the restriction marks the key as required and
        // Validator rejects the value.
        if (!Validator.isValidIfRequired(restriction.isRequired(), value)) {
            addValidateError(restriction.getKey().getKeyName(), ValidateErrorInfo.requiredValueMissing(restriction.getKey().getKeyName()));
        }
    }

    private <T2 extends Number> void checkNumberRange(T2 value, Restriction restriction, String extraErrorKeyName) {
        // Bounds and value are compared as doubles, and the minimum is checked first, so at most
        // one error is added; e.g. min 0, max 100, value 150 gives aboveMaxValue with "100" and
        // "150".
        if (restriction.getMinValue().doubleValue() > value.doubleValue()) {
            addValidateError(restriction.getKey().getKeyName(), ValidateErrorInfo.belowMinValue(extraErrorKeyName, restriction.getMinValue().toString(), value.toString()));
        } else if (restriction.getMaxValue().doubleValue() < value.doubleValue()) {
            addValidateError(restriction.getKey().getKeyName(), ValidateErrorInfo.aboveMaxValue(extraErrorKeyName, restriction.getMaxValue().toString(), value.toString()));
        }
    }

    private void checkString(String data, Restriction restriction, String extraErrorKeyName) {

        // When a pattern is set it is the only check; maxLength and minLength are then ignored.
        if (restriction.getPattern() != null) {
            try {
                if (!Validator.matchesPattern(data, restriction.getPattern())) {
                    addValidateError(restriction.getKey().getKeyName(), ValidateErrorInfo.patternMismatch(extraErrorKeyName, restriction.getPattern(), data));
                }
            } catch (PatternSyntaxException e) {
                // A pattern that does not compile is logged and recorded as an invalidPattern
                // error, so setting a value never throws for a bad restriction pattern.
                final String validationMessage = e.getLocalizedMessage();
                ActionLogUtilLogger.getInstance().error(logTag, validationMessage);
                addValidateError(restriction.getKey().getKeyName(), ValidateErrorInfo.invalidPattern(extraErrorKeyName, validationMessage));
            }
        } else if (!Validator.hasMaxLength(data, restriction.getMaxLength())) {
            addValidateError(restriction.getKey().getKeyName(), ValidateErrorInfo.tooLong(extraErrorKeyName, data, data.length(), restriction.getMaxLength()));
        } else if (!Validator.hasMinLength(data, restriction.getMinLength())) {
            addValidateError(restriction.getKey().getKeyName(), ValidateErrorInfo.tooShort(extraErrorKeyName, data, data.length(), restriction.getMinLength()));
        }
    }

    private void checkCount(String keyName, Restriction restriction, int count) {
        // e.g. minCount 1, maxCount 5 and 7 elements gives tooManyElements with 5 and 7; an empty
        // list with minCount 1 gives tooFewElements with 1 and 0.
        if (restriction.getMinCount() > count) {
            addValidateError(keyName, ValidateErrorInfo.tooFewElements(keyName, restriction.getMinCount(), count));
        } else if (restriction.getMaxCount() < count) {
            addValidateError(keyName, ValidateErrorInfo.tooManyElements(keyName, restriction.getMaxCount(), count));
        }
    }

    private Object copyValue(Object value) {
        // A nested object is stored as a new HashMap of its values, so later puts into that
        // object's own map do not show up here; the entries themselves are shared, not copied.
        if (value instanceof ActionLogObject) {
            return new HashMap<>(((ActionLogObject) value).getValues());
        }
        return value;
    }

    private T setValue(String key, Object value) {
        // A list is rebuilt into a new ArrayList with each item passed through copyValue, so later
        // changes to the caller's list do not affect the stored value.
        if (value instanceof List) {
            List list = new ArrayList();
            for (Object itemValue : (List) value) {
                list.add(copyValue(itemValue));
            }
            putValue(key, list);
        } else {
            putValue(key, copyValue(value));
        }
        // Unchecked cast to the concrete subtype so setters can be chained.
        return (T) this;
    }

    /**
     * Called by every setter after the restriction lookup and before the value checks.
     */
    protected void validateKey(String key) {
        checkRestriction(key);
        checkDuplicateKey(key);
    }

    /**
     * The Key overloads below only delegate to the String versions using the key's name.
     */
    protected final T setContentInfo(Key key, IContentInfo value) {
        return setContentInfo(key.getKeyName(), value);
    }

    protected final T setDictionary(Key key, IDictionary value) {
        return setDictionary(key.getKeyName(), value);
    }

    protected final T setBoolean(Key key, Boolean value) {
        return setBoolean(key.getKeyName(), value);
    }

    protected final T setDouble(Key key, Double value) {
        return setDouble(key.getKeyName(), value);
    }

    protected final T setInteger(Key key, Integer value) {
        return setInteger(key.getKeyName(), value);
    }

    protected final T setLong(Key key, Long value) {
        return setLong(key.getKeyName(), value);
    }

    protected final T setString(Key key, String value) {
        return setString(key.getKeyName(), value);
    }

    protected final T setList(Key key, List<?> value) {
        return setList(key.getKeyName(), value);
    }

    protected final T setContentInfo(String key, IContentInfo value) {
        Restriction restriction = getRestriction(key);
        validateKey(key);
        if (restriction != null) {
            checkPresence(restriction, value);
            if (value != null) {
                validateContentInfo(restriction, value);
            }
        } else {
            addValidateError(key, ValidateErrorInfo.undefinedKey(key));
        }
        return setValue(key, value);
    }

    protected final T setDictionary(String key, IDictionary value) {
        Restriction restriction = getRestriction(key);
        validateKey(key);
        if (restriction != null) {
            checkPresence(restriction, value);
            if (value != null) {
                validateDictionary(restriction, value);
            }
        } else {
            addValidateError(key, ValidateErrorInfo.undefinedKey(key));
        }
        return setValue(key, value);
    }

    /**
     * Unlike the other setters, an unknown key adds no undefinedKey error and the value gets no
     * type check.
     */
    T setObject(String key, ActionLogObject value) {
        Restriction restriction = getRestriction(key);
        validateKey(key);
        if (restriction != null) {
            checkPresence(restriction, value);
        }
        // Null or empty objects are neither stored nor added to children, though key and presence
        // checks above have already run.
        if (value == null || value.isEmpty()) {
            return (T) this;
        }
        children.put(value.getPart(), value);
        return setValue(key, value);
    }

    protected final T setBoolean(String key, Boolean value) {
        Restriction restriction = getRestriction(key);
        validateKey(key);
        if (restriction != null) {
            checkPresence(restriction, value);
            if (value != null) {
                checkType(value, restriction, Type.BOOLEAN, key);
            }
        } else {
            addValidateError(key, ValidateErrorInfo.undefinedKey(key));
        }
        return setValue(key, value);
    }

    protected final T setDouble(String key, Double value) {
        return putNumber(key, Type.DOUBLE, value);
    }

    protected final T setInteger(String key, Integer value) {
        return putNumber(key, Type.INTEGER, value);
    }

    protected final T setLong(String key, Long value) {
        return putNumber(key, Type.LONG, value);
    }

    protected final T setString(String key, String value) {
        Restriction restriction = getRestriction(key);
        validateKey(key);
        if (restriction != null) {
            checkPresence(restriction, value);
            if (value != null && checkType(value, restriction, Type.STRING, key)) {
                checkString(value, restriction, key);
            }
        } else {
            addValidateError(key, ValidateErrorInfo.undefinedKey(key));
        }
        return setValue(key, value);
    }

    protected final T setList(String key, List<?> value) {
        Restriction restriction = getRestriction(key);
        validateKey(key);
        if (restriction != null) {
            checkPresence(restriction, value);
            if (value != null) {
                // The restriction's declared type, not the list's contents, selects the element
                // validator.
                switch (restriction.getType()) {
                    case ARRAY_STRING:
                        validateStringArray(restriction, value);
                        break;
                    case ARRAY_INTEGER:
                        validateNumberArray(restriction, Type.ARRAY_INTEGER, value);
                        break;
                    case ARRAY_LONG:
                        validateNumberArray(restriction, Type.ARRAY_LONG, value);
                        break;
                    case ARRAY_DOUBLE:
                        validateNumberArray(restriction, Type.ARRAY_DOUBLE, value);
                        break;
                    case CONTENTS:
                        validateContents(restriction, Type.CONTENTS, value);
                        break;
                    case ARRAY_DICTIONARY:
                        validateContents(restriction, Type.ARRAY_DICTIONARY, value);
                        break;
                    case ATTRIBUTE:
                        validateAttributeList(restriction, value);
                        break;
                    default:
                        // Reached when a list is given for a key whose restriction is not a list
                        // type, such as STRING.
                        addValidateError(restriction.getKey().getKeyName(), ValidateErrorInfo.typeMismatch(key, value.getClass().getSimpleName(), restriction.getType().getValueClass().getSimpleName()));
                }
            }
        } else {
            addValidateError(key, ValidateErrorInfo.undefinedKey(key));
        }
        return setValue(key, value);
    }

    @Override
    public T self() {
        // Narrows the parent's self() to the concrete subtype with an unchecked cast.
        return (T) super.self();
    }

}
