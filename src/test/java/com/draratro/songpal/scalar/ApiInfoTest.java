package com.draratro.songpal.scalar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/**
 * A device's supported APIs are a set of ApiInfo that callers query with new instances: name and
 * version decide, and a notification never stands for the method of the same name.
 */
public class ApiInfoTest {

    @Test
    public void supportedSetMatchesByNameVersionAndKind() {
        final Set<ApiInfo> supported = new HashSet<>();
        supported.add(new ApiInfo("getEulaStatus", "1.1"));
        supported.add(new ApiInfo("notifyPowerStatus", "1.0", true));

        assertTrue(supported.contains(new ApiInfo("getEulaStatus", "1.1")));
        assertFalse(supported.contains(new ApiInfo("getEulaStatus", "1.0")));
        assertFalse(supported.contains(new ApiInfo("notifyPowerStatus", "1.0")));
        assertTrue(supported.contains(new ApiInfo("notifyPowerStatus", "1.0", true)));
        assertEquals("getEulaStatus:1.1", new ApiInfo("getEulaStatus", "1.1").getId());
    }

    @Test
    public void castTypeFromUnknownOrMissingValueIsUnknown() {
        assertEquals(ApplicationCastType.ALEXA, ApplicationCastType.fromValue("alexa"));
        assertEquals(ApplicationCastType.UNKNOWN, ApplicationCastType.fromValue("other"));
        assertEquals(ApplicationCastType.UNKNOWN, ApplicationCastType.fromValue(null));
        assertEquals(ApplicationCastType.UNKNOWN, ApplicationCastType.fromValue(""));
    }
}
