package com.draratro.mexi.webapi.json;

import org.json.JSONObject;

/**
 * Turns one struct of the web API into its JSON object and back. Each struct holds its own
 * Converter; a null input gives a null output in both directions.
 */
public interface JsonConverter<T> {

    T fromJson(JSONObject json);

    JSONObject toJson(T object);
}
