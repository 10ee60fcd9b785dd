package com.draratro.scalar.webapi.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draratro.mexi.webapi.ApiIdentity;
import com.draratro.mexi.webapi.NotificationStatusResponse;
import com.draratro.mexi.webapi.json.JsonArgumentException;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.Volume;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.VolumeInformation;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentSourceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the struct converters read and write messages by: required keys, defaults of
 * optional keys, null in and out, and lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StructConvertersTest {

    @Test
    public void optionalKeysTakeTheirDefaultsAndRequiredKeysMustBeThere() throws Exception {
        VolumeInformation vi = VolumeInformation.Converter.INSTANCE.fromJson(new JSONObject("{}"));
        assertEquals("", vi.output);
        assertEquals(-1, (int) vi.volume);
        assertEquals(-1, (int) vi.maxVolume);
        assertEquals(0, (int) vi.step);

        // A JSON null counts as absent for an optional key.
        vi = VolumeInformation.Converter.INSTANCE.fromJson(new JSONObject("{\"volume\":null,\"mute\":\"on\"}"));
        assertEquals(-1, (int) vi.volume);
        assertEquals("on", vi.mute);

        ContentSourceInfo source = ContentSourceInfo.Converter.CONVERTER.fromJson(
                new JSONObject("{\"source\":\"extInput:line\",\"outputs\":[\"a\",\"b\"]}"));
        assertEquals("extInput:line", source.source);
        assertFalse(source.isPlayable);
        assertArrayEquals(new String[] {"a", "b"}, source.outputs);

        // A required key that is missing, null, or of another type is a malformed message.
        for (String json : new String[] {"{\"output\":\"\"}", "{\"volume\":null}", "{\"volume\":5}"}) {
            try {
                Volume.Converter.INSTANCE.fromJson(new JSONObject(json));
                fail(json);
            } catch (JsonArgumentException expected) {
            }
        }
        // So is an optional key of another type.
        try {
            VolumeInformation.Converter.INSTANCE.fromJson(new JSONObject("{\"volume\":\"loud\"}"));
            fail();
        } catch (JsonArgumentException expected) {
        }
    }

    @Test
    public void writingLeavesOutOnlyOptionalNulls() throws Exception {
        assertNull(Volume.Converter.INSTANCE.toJson(null));
        assertNull(Volume.Converter.INSTANCE.fromJson(null));

        VolumeInformation vi = new VolumeInformation();
        vi.output = "speaker";
        JSONObject json = VolumeInformation.Converter.INSTANCE.toJson(vi);
        assertEquals("{\"output\":\"speaker\"}", json.toString());

        // A required key is written even when it has no value.
        Volume volume = new Volume();
        json = Volume.Converter.INSTANCE.toJson(volume);
        assertTrue(json.has("volume"));
        assertTrue(json.isNull("volume"));

        // Round trip of a struct with lists.
        ContentSourceInfo source = new ContentSourceInfo();
        source.source = "dlna:music";
        source.isPlayable = true;
        source.isBrowsable = true;
        source.outputs = new String[] {"x"};
        ContentSourceInfo back = ContentSourceInfo.Converter.CONVERTER.fromJson(
                ContentSourceInfo.Converter.CONVERTER.toJson(source));
        assertEquals("dlna:music", back.source);
        assertTrue(back.isBrowsable);
        assertArrayEquals(new String[] {"x"}, back.outputs);
    }

    @Test
    public void listsKeepNullApartFromEmpty() throws Exception {
        // enabled and disabled are required lists, rejected and unsupported optional ones.
        NotificationStatusResponse r = NotificationStatusResponse.Converter.INSTANCE.fromJson(new JSONObject(
                "{\"enabled\":[{\"name\":\"notifyPowerStatus\",\"version\":\"1.0\"}],\"disabled\":[]}"));
        assertEquals(1, r.enabled.length);
        assertEquals("notifyPowerStatus", r.enabled[0].name);
        assertEquals(0, r.disabled.length);
        assertNull(r.rejected);

        try {
            NotificationStatusResponse.Converter.INSTANCE.fromJson(new JSONObject("{\"enabled\":[]}"));
            fail();
        } catch (JsonArgumentException expected) {
        }
        // An element that is not an object is malformed too.
        try {
            NotificationStatusResponse.Converter.INSTANCE.fromJson(
                    new JSONObject("{\"enabled\":[\"x\"],\"disabled\":[]}"));
            fail();
        } catch (JsonArgumentException expected) {
        }
        ApiIdentity id = ApiIdentity.Converter.INSTANCE.fromJson(new JSONObject("{\"name\":\"a\",\"version\":\"1.1\"}"));
        assertEquals("1.1", id.version);
    }
}
