/*
 * Base for request data blocks, which turns a subclass into JSON with Gson and into a flat string
 * map of annotated fields. A builder collects raw JSON values under chosen names. build() calls
 * the subclass's create() and then copies those values into the new object's injected map, which
 * is written as a nested JSON object. Only @SerializedName fields are serialized, so requestType
 * stays out of the JSON.
 */
package jp.co.draratro.support_sdk.request.data;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequestData implements RequestData {

    /**
     * Marks a field for getRequestFields, which reports it under the given key instead of its Java
     * name.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface RequestField {

        String value();
    }

    public static abstract class BaseDataBuilder<T extends BaseRequestData>
            implements DataBuilder<T> {

        private JsonMap injected = new JsonMap();

        private void copyInjectedInto(T data) {
            for (Map.Entry<String, JsonElement> entry : injected.entrySet()) {
                data.addInjected(entry.getKey(), entry.getValue());
            }
        }

        /**
         * create() runs first and may throw, as PartnerInfo's does, before any injected JSON is
         * copied in.
         */
        public final T build() {
            T data = create();
            copyInjectedInto(data);
            return data;
        }

        protected abstract T create();

        /**
         * Parses the whole stream as UTF-8 JSON and stores it under fieldName, and a second call
         * with the same name replaces the first. The return type is the method-less DataBuilder,
         * so call subclass setters before this or keep the builder reference.
         */
        public DataBuilder<T> withJson(String fieldName, InputStream inputStream)
                throws UnsupportedEncodingException {
            JsonParser parser = new JsonParser();
            injected.put(fieldName, parser.parse(new InputStreamReader(inputStream, "UTF-8")));
            return this;
        }

        public DataBuilder<T> withJsonString(String fieldName, String jsonString) {
            JsonParser parser = new JsonParser();
            injected.put(fieldName, parser.parse(jsonString));
            return this;
        }
    }

    public interface DataBuilder<T extends BaseRequestData> {}

    @SuppressWarnings("serial")
    private static class JsonMap extends HashMap<String, JsonElement> {}

    private static class JsonMapTypeAdapter extends TypeAdapter<JsonMap> {
        private static Gson gson = null;

        private static Gson getGson() {
            if (gson == null) {
                gson = new GsonBuilder().create();
            }

            return gson;
        }

        @Override
        public void write(JsonWriter out, JsonMap value) throws IOException {
            out.beginObject();

            for (Map.Entry<String, JsonElement> entry : value.entrySet()) {
                // out.name writes the key and returns the writer, so each value follows its key
                // inside one object; an entry named state ends up as "injected":{"state":...}.
                getGson().toJson(entry.getValue(), out.name(entry.getKey()));
            }
            out.endObject();
        }

        // Reading is not supported.
        @Override
        public JsonMap read(JsonReader in) {
            return null;
        }
    }

    private static class ExcludeFieldsWithoutSerializedName implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Fields without @SerializedName, such as requestType, are left out of the JSON.
            return f.getAnnotation(SerializedName.class) == null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    private static Gson gson = null;

    private static Gson getGson() {
        if (gson == null) {
            // Created once on first use, with JsonMapTypeAdapter registered so the injected field
            // is written as one object of its entries.
            gson = new GsonBuilder().setExclusionStrategies(new ExcludeFieldsWithoutSerializedName())
                                    .registerTypeAdapter(JsonMap.class, new JsonMapTypeAdapter())
                                    .create();
        }

        return gson;
    }

    private final String requestType;
    @SerializedName("injected") private JsonMap injected = new JsonMap();

    protected BaseRequestData(String requestType) {
        this.requestType = requestType;
    }

    @Override
    public Map<String, String> getRequestFields() {
        final HashMap<String, String> fields = new HashMap<>();
        // getDeclaredFields sees only the concrete class's own fields, not those declared here.
        // Each @RequestField value is turned into text with toString, and null values are skipped.
        // For example, an EnvironmentInfo with country JP and language ja gives region=JP and
        // language=ja.
        for (Field field : getClass().getDeclaredFields()) {
            try {
                RequestField requestField = field.getAnnotation(RequestField.class);
                if (requestField != null) {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value != null) {
                        fields.put(requestField.value(), value.toString());
                    }
                }
            } catch (IllegalAccessException ignored) {}
        }
        return fields;
    }

    @Override
    public String toJson() {
        return getGson().toJson(this);
    }

    @Override
    public String getRequestType() {
        return requestType;
    }

    protected void addInjected(String key, JsonElement element) {
        injected.put(key, element);
    }
}
