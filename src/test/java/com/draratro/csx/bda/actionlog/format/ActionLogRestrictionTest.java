/*
 * Checks how action log parts validate values against their Restriction arrays at the moment each
 * value is set. Select declares one restriction of each kind used here plus an undeclared key.
 * Device is a nested dictionary placed in a list. codes joins the error codes recorded under one
 * key, so each assertion compares a short string. The tests cover passing values, scalar rules,
 * list counts, per-element checks, errors inside nested dictionaries and a list element of the
 * wrong type.
 */
package com.draratro.csx.bda.actionlog.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.bda.actionlog.format.internal.ActionLogJSONObject;
import com.draratro.csx.bda.actionlog.format.internal.ValidateErrorInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules an action log part checks its values against as they are set: errors are collected by
 * key and never thrown, and the value is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLogRestrictionTest {

    /**
     * name is required and 1 to 8 characters long, so the 16-character "a-very-long-name" fails
     * maxLength.
     */
    static final class Device extends ActionLog.Dictionary<Device> {
        enum Key implements CSXActionLogField.Key {
            name;

            @Override
            public String getKeyName() {
                return name();
            }
        }

        Device() {
            super(new CSXActionLogField.Restriction[] {
                    new CSXActionLogField.RestrictionString(Key.name, true, null, 1, 8)});
        }

        Device name(String v) {
            return setString(Key.name, v);
        }
    }

    static final class Select extends ActionLog.Action<Select> {
        enum Key implements CSXActionLogField.Key {
            id, level, code, tags, devices, undeclared;

            @Override
            public String getKeyName() {
                return name();
            }
        }

        /**
         * Read with the test values: id is a required string of 1 to 4 characters and level an
         * Integer from 0 to 10. code must match two capital letters. tags takes strings of 1 to 3
         * characters and 1 to 2 elements, since "abcd" gives maxLength and three elements give
         * maxCount. devices takes 0 to 4 elements.
         */
        Select() {
            super(new CSXActionLogField.Restriction[] {
                    new CSXActionLogField.RestrictionString(Key.id, true, null, 1, 4),
                    new CSXActionLogField.RestrictionInteger(Key.level, false, 0, 10),
                    new CSXActionLogField.RestrictionString(Key.code, false, "^[A-Z]{2}$", 0, 0),
                    new CSXActionLogField.RestrictionArrayString(Key.tags, false, null, 1, 3, 1, 2),
                    new CSXActionLogField.RestrictionArrayObject(Key.devices, false, 0, 4)});
        }

        @Override
        public int getActionTypeId() {
            return 24;
        }

        Select id(String v) {
            return setString(Key.id, v);
        }

        Select level(Integer v) {
            return setInteger(Key.level, v);
        }

        /**
         * Puts a Long under the Integer-declared level key to provoke typeMismatch.
         */
        Select levelAsLong(Long v) {
            return setLong(Key.level, v);
        }

        Select code(String v) {
            return setString(Key.code, v);
        }

        Select tags(List<String> v) {
            return setList(Key.tags, v);
        }

        Select devices(List<Device> v) {
            return setList(Key.devices, v);
        }

        /**
         * undeclared is a Key constant with no Restriction, so setting it yields undefinedKey.
         */
        Select undeclared(String v) {
            return setString(Key.undeclared, v);
        }
    }

    /**
     * A key with no errors gives "", and several codes come out space-separated, so one error
     * compares as its bare code.
     */
    private static String codes(Map<String, List<ValidateErrorInfo>> errors, String key) {
        StringBuilder sb = new StringBuilder();
        for (ValidateErrorInfo e : errors.getOrDefault(key, java.util.Collections.emptyList())) {
            sb.append(e.getCode()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void valuesWithinTheirRestrictionsLeaveNoErrors() throws Exception {
        // level 10 sits on the inclusive upper bound, and two tags reach the maximum count of 2.
        Select s = new Select().id("ab").level(10).code("JP").tags(Arrays.asList("a", "bc"))
                .devices(Arrays.asList(new Device().name("tv")));
        assertTrue(s.getValidateErrors().isEmpty());
        // fromMap turns the stored map, nested Device included, into JSON, which shows the values
        // were kept as set.
        JSONObject json = ActionLogJSONObject.fromMap(s.getMap());
        assertEquals("tv", json.getJSONArray("devices").getJSONObject(0).getString("name"));
    }

    @Test
    public void scalarRulesReportUnderTheirKeyAndKeepTheValue() {
        // A null for the required id is recorded as required, and 11 is one over the maximum of
        // 10.
        Select s = new Select().id(null).level(11).code("jp").undeclared("x");
        Map<String, List<ValidateErrorInfo>> errors = s.getValidateErrors();
        assertEquals("required", codes(errors, "id"));
        assertEquals("maxValue", codes(errors, "level"));
        assertEquals("a pattern replaces the length limits", "pattern", codes(errors, "code"));
        assertEquals("undefinedKey", codes(errors, "undeclared"));
        // The failing value is still stored, so get returns 11.
        assertEquals(11, s.get("level"));

        Select tooLong = new Select().id("abcde").levelAsLong(3L);
        assertEquals("maxLength", codes(tooLong.getValidateErrors(), "id"));
        assertEquals("a Long under an Integer key is a type mismatch", "typeMismatch",
                codes(tooLong.getValidateErrors(), "level"));

        // The second set replaces "abcde", and its maxLength error goes with it.
        Select fixed = new Select().id("abcde").id("abc");
        assertFalse("setting the key again drops the errors of the value it replaces",
                fixed.getValidateErrors().containsKey("id"));
    }

    @Test
    public void listRulesCountElementsAndCheckEachOneAndNestedDictionaries() {
        // Three one-character tags break only the count limit of 2, so maxCount is the only code.
        Select s = new Select().tags(Arrays.asList("a", "b", "c"));
        assertEquals("maxCount", codes(s.getValidateErrors(), "tags"));

        Select longTag = new Select().tags(Arrays.asList("abcd"));
        assertEquals("maxLength", codes(longTag.getValidateErrors(), "tags"));

        // The nested error is filed once under the list's key, with a path naming the index and
        // field.
        Select nested = new Select().devices(Arrays.asList(new Device().name("a-very-long-name")));
        List<ValidateErrorInfo> errors = nested.getValidateErrors().get("devices");
        assertEquals(1, errors.size());
        assertEquals("devices[0].name", errors.get(0).getKey());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aListElementOfTheWrongTypeIsReportedOnce() {
        // The raw cast slips a String in where a Device is expected, and exactly one typeMismatch
        // is reported under devices.
        Select s = new Select().devices((List) Arrays.asList("tv"));
        assertEquals("typeMismatch", codes(s.getValidateErrors(), "devices"));
    }
}
