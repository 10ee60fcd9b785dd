/*
 * Holds one named record of a server device (name, uuid, MAC addresses, dashboard flag and
 * renderer uuid) together with an icon kept only in memory. toJson writes the persistent fields as
 * a JSON string and fromJson rebuilds an instance from that string, so the icon is never part of
 * the round trip.
 */
package com.draratro.songpal.foundation;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerializableDms {
    private Bitmap icon;
    private final String uuid;
    private Set<String> macAddresses;
    private String name;
    private boolean displayOnDashboard;
    private final String rendererUuid;

    public SerializableDms(
            String name, String uuid, Set<String> macAddresses,
            boolean displayOnDashboard, String rendererUuid) {
        this.name = name;
        this.uuid = uuid;
        // A null set becomes an empty one so hasMacAddresses and toJson can call isEmpty;
        // setMacAddresses stores its argument as given.
        this.macAddresses = macAddresses == null ? new HashSet<String>() : macAddresses;
        this.displayOnDashboard = displayOnDashboard;
        this.rendererUuid = rendererUuid;
    }

    /**
     * Missing name, uuid and renderer uuid default to empty strings and a missing MAC array gives
     * an empty set, but display_on_dashboard is required. Any JSONException, including malformed
     * input, is rethrown as an unchecked IllegalArgumentException.
     */
    public static SerializableDms fromJson(String jsonString) {
        try {
            JSONObject dms = new JSONObject(jsonString);
            String name = dms.optString("name", "");
            String uuid = dms.optString("uuid", "");
            Set<String> macAddresses = new HashSet<>();
            JSONArray macAddressesJsonArray = dms.optJSONArray("mac_addresses");
            if (macAddressesJsonArray != null) {
                for (int i = 0; i < macAddressesJsonArray.length(); i++) {
                    macAddresses.add(macAddressesJsonArray.getString(i));
                }
            }
            boolean displayOnDashboard = dms.getBoolean("display_on_dashboard");
            String rendererUuid = dms.optString("uuid_of_renderer", "");
            return new SerializableDms(
                    name, uuid, macAddresses, displayOnDashboard, rendererUuid);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean hasMacAddresses() {
        return !macAddresses.isEmpty();
    }

    public Bitmap getIcon() {
        return icon;
    }

    public Set<String> getMacAddresses() {
        return macAddresses;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getRendererUuid() {
        return rendererUuid;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setMacAddresses(Set<String> macAddresses) {
        this.macAddresses = macAddresses;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toJson() {
        JSONObject dms = new JSONObject();
        try {
            dms.put("name", name);
            dms.put("uuid", uuid);
            // An empty set omits the key entirely; fromJson treats a missing array as empty, so
            // the round trip still holds.
            if (!macAddresses.isEmpty()) {
                JSONArray macAddressesJsonArray = new JSONArray();
                for (String macAddress : macAddresses) {
                    macAddressesJsonArray.put(macAddress);
                }
                dms.put("mac_addresses", macAddressesJsonArray);
            }
            dms.put("display_on_dashboard", this.displayOnDashboard);
            dms.put("uuid_of_renderer", this.rendererUuid);
            return dms.toString();
        }
        catch (JSONException e) {
            // The JSONException is turned into an unchecked IllegalStateException, and its cause
            // is not kept.
            throw new IllegalStateException();
        }
    }
}
