/*
 * Parses a JSON array of objects with "region" and "countries" fields into a region-to-countries
 * map. It then finds which region lists a given country code, falling back to "ww".
 */
package com.draratro.songpal.app.util;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionUtil {

    private static final String TAG = RegionUtil.class.getSimpleName();

    /**
     * On a JSONException the regions parsed before the failure are kept and that partial map is
     * returned. A region appearing twice keeps only its later country list.
     */
    public static Map<String, List<String>> parseRegionCountries(String json) {
        Map<String, List<String>> regionCountries = new HashMap<>();
        try {
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jRegionCountry = (JSONObject) jArray.get(i);
                final String region = (String) jRegionCountry.get("region");
                final JSONArray jCountries = jRegionCountry.getJSONArray("countries");
                final List<String> countries = new ArrayList<>();

                for (int j = 0; j < jCountries.length(); j++) {
                    countries.add((String) jCountries.get(j));
                }

                regionCountries.put(region, countries);
            }
        } catch (JSONException e) {
            SpLog.warn(TAG, "* Parsing of JSON file failed.");
        }

        return regionCountries;
    }

    public static String findRegionForCountry(String country, Map<String, List<String>> regionCountryMap) {
        // Country codes in the map are compared in lowercase.
        for (Map.Entry<String, List<String>> curr : regionCountryMap.entrySet()) {
            // Only the argument is lowercased, so codes stored in the map must already be
            // lowercase: "JP" matches "jp" but not "JP". If a country is listed under two regions,
            // HashMap iteration order decides which one is returned.
            if (curr.getValue().contains(country.toLowerCase(Locale.ENGLISH))) {
                return curr.getKey();
            }
        }

        // If missing or not found return the default one for World-Wide
        return "ww";
    }
}
