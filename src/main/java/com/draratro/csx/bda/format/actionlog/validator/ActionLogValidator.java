/*
 * Checks an object against the @Restriction annotations on its getters by reflection. validate
 * walks the object's class and each superclass below Object and invokes each annotated method. A
 * List result goes to validateList; any other result goes to validateValue, which runs the
 * pattern, maximum, minimum and enum checks in that order. Helpers return 0 for a pass and a
 * negative number for a failure, and validate turns the first failure into an
 * ActionLogValidateException.
 */
package com.draratro.csx.bda.format.actionlog.validator;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ActionLogValidator {
    /**
     * Check for matching pattern
     *
     * @param value
     *            - Value (must be String instance)
     * @param pattern
     *            - Regular expression
     * @return 0 if matched, -1 if not matched, -2 if value or pattern is null
     */
    public static int matchesPattern(String value, String pattern) {
        if (null == value || null == pattern) {
            return -2;
        }

        if (!value.matches(pattern)) {
            return -1;
        }

        return 0;
    }

    /**
     * Passes when enumType is the NoCheck marker. Otherwise the value must equal some constant's
     * getValue(), and equals decides, so Integer 3 does not match a constant whose value is Long
     * 3.
     */
    private static int checkEnum(Restriction restriction, Object value) {
        Class<?> enumClass = restriction.enumType();
        if (Restriction.NoCheck.class == enumClass) {
            return 0;
        }

        EnumBase[] enumList = (EnumBase[])enumClass.getEnumConstants();
        for (int i = 0; i < enumList.length; ++i) {
            if (value.equals(enumList[i].getValue())) {
                return 0;
            }
        }

        return -1;
    }

    /**
     * Long.MAX_VALUE means no upper limit. Long and Integer values are compared directly and
     * Strings by length, so maxValue 128 rejects a 129-character string. Any other type, such as
     * Boolean, fails whenever a limit is set.
     */
    private static int checkMax(Restriction restriction, Object value) {
        // In case of no-limitation
        long maxValue = restriction.maxValue();
        if (Long.MAX_VALUE == maxValue) {
            return 0;
        }

        if (value instanceof Long) {
            if (maxValue < (Long)value) {
                return -1;
            }
            return 0;
        } else if (value instanceof Integer) {
            if (maxValue < (Integer)value) {
                return -1;
            }
            return 0;
        } else if (value instanceof String) {
            if (maxValue < ((String)value).length()) {
                return -1;
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Mirrors checkMax, with Long.MIN_VALUE meaning no limit. For example, minValue 1 rejects a
     * zero-length string, and other types fail whenever a limit is set.
     */
    private static int checkMin(Restriction restriction, Object value) {
        // In case of no-limitation
        long minValue = restriction.minValue();
        if (Long.MIN_VALUE == minValue) {
            return 0;
        }

        if (value instanceof Long) {
            if (minValue > (Long)value) {
                return -1;
            }
            return 0;
        } else if (value instanceof Integer) {
            if (minValue > (Integer)value) {
                return -1;
            }
            return 0;
        } else if (value instanceof String) {
            if (minValue > ((String)value).length()) {
                return -1;
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * An empty pattern means no check. When a pattern is set, every non-String value fails, and a
     * String must match the whole pattern, as String.matches requires.
     */
    private static int validatePattern(Restriction restriction, Object value) {
        String pattern = restriction.pattern();
        if (0 == pattern.length()) {
            return 0;
        } else if (value instanceof String) {
            return matchesPattern((String)value, pattern);
        } else {
            return -1;
        }
    }

    /**
     * Produces messages such as "Validation failed: ActionLogV11Base.getOs()", where the class is
     * the one whose declared methods were being scanned.
     */
    private static String buildMessage(String verbMessage, Class<?> objectClass, Method method) {
        return verbMessage + ": " + objectClass.getSimpleName() + "." + method.getName() + "()";
    }


    // -----------------------------------------------------------
    // return: 0    if no error
    //        <0    if error
    // -----------------------------------------------------------
    private static int validateValue(Object item, Restriction restriction) {
        // Null is accepted unless the restriction is required, and it skips all other checks.
        if (null == item) {
            if (restriction.required()) {
                return -1;
            } else {
                return 0;
            }
        }

        int status;

        status = validatePattern(restriction, item);
        if (0 != status) {
            return status;
        }

        status = checkMax(restriction, item);
        if (0 != status) {
            return status;
        }

        status = checkMin(restriction, item);
        if (0 != status) {
            return status;
        }

        status = checkEnum(restriction, item);
        if (0 != status) {
            return status;
        }

        return 0;
    }

    /**
     * A required list must be non-empty, and every list must have a size between minSize and
     * maxSize inclusive. With minSize 1 and maxSize 3, a four-element list fails. Each element is
     * then checked with the same restriction, so null elements pass unless required.
     */
    private static int validateList(List<?> iterator, Restriction restriction) {
        int status = 0;

        // iterator.isEmpty() = true
        //  -> restriction.required() = true
        //     Error!!
        if (restriction.required()) {
            if (iterator.isEmpty()) {
                return -1;
            }
        }

        int maxSize = restriction.maxSize();
        int minSize = restriction.minSize();
        int listSize = iterator.size();
        if ((maxSize < listSize) || (minSize > listSize)) {
            return -1;
        }

        for (Object item : iterator) {
            status = validateValue(item, restriction);
            if (0 != status) {
                return status;
            }
        }

        return 0;
    }

    /*
     * validation for (Object type object) : call of getter
     */
    public static void validate(Object object) throws ActionLogValidateException {
        // A null object is rejected rather than treated as an empty one.
        if (null == object) {
            throw new ActionLogValidateException("Invalid parameter");
        }

        Class<?> objectClass = object.getClass();
        int status = 0;
        // getDeclaredMethods returns only one class's own methods, private ones included, so the
        // loop climbs through the superclasses. An annotated superclass getter is invoked on the
        // object and runs any subclass override. The order of methods within a class is not
        // specified, so which failure is reported first can vary.
        while (Object.class != objectClass) {
            for (Method method : objectClass.getDeclaredMethods()) {
                Restriction restriction = method.getAnnotation(Restriction.class);

                // no annotation
                if (null == restriction) {
                    continue;
                }

                // check method type
                if (method.getReturnType().toString().equals("void")) {
                    throw new ActionLogValidateException(buildMessage("Getter has no return value", objectClass,
                                                                      method));
                }

                Object returnValue;
                // A getter that needs arguments, is inaccessible or throws is reported only by the
                // exception's simple class name.
                try {
                    returnValue = method.invoke(object);
                } catch (IllegalArgumentException e) {
                    throw new ActionLogValidateException(buildMessage(e.getClass().getSimpleName(), objectClass,
                                                                      method));
                } catch (IllegalAccessException e) {
                    throw new ActionLogValidateException(buildMessage(e.getClass().getSimpleName(), objectClass,
                                                                      method));
                } catch (InvocationTargetException e) {
                    throw new ActionLogValidateException(buildMessage(e.getClass().getSimpleName(), objectClass,
                                                                      method));
                }

                // Any List result is checked as a list, including its size bounds; everything
                // else, including null, goes through validateValue.
                if (returnValue instanceof List<?>) {
                    status = validateList((List<?>)returnValue, restriction);
                } else {
                    status = validateValue(returnValue, restriction);
                }

                if (0 != status) {
                    throw new ActionLogValidateException(buildMessage("Validation failed",
                                                                      objectClass,
                                                                      method));
                }
            }

            objectClass = objectClass.getSuperclass();
        }

        return;
    }
}
