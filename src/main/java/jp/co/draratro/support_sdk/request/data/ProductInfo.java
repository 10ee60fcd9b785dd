package jp.co.draratro.support_sdk.request.data;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Data about the product target.
 * <br>
 * The product info can hold a model name and an ID model, as well as an
 * arbitrary map of string-to-string extra data.
 */
public class ProductInfo extends BaseRequestData {

    public static class Builder extends BaseDataBuilder<ProductInfo> {

        private String modelName;
        private String idModelName;
        private Map<String, String> metadata;
        private String json;

        @Override
        protected ProductInfo create() {
            return new ProductInfo(modelName, idModelName, metadata, json);
        }

        public Builder withIdModelName(String idModelName) {
            this.idModelName = idModelName;
            return this;
        }

        public Builder withMetadataEntry(String key, String value) {
            if (metadata == null) {
                metadata = new HashMap<>();
            }
            metadata.put(key, value);
            return this;
        }

        /**
         * An extra entry sent beside the metadata; the one kind there is, "json", carries the
         * product's state as JSON text.
         */
        public Builder withExtraEntry(String key, String value) {
            if ("json".equals(key)) {
                this.json = value;
            }
            return this;
        }

        /**
         * Reads components as key, value pairs: ("X", "k1", "v1") gives {k1=v1}. Any components
         * replace the map built by withMetadataEntry. An odd count throws
         * ArrayIndexOutOfBoundsException after the earlier pairs are stored. With no components,
         * metadata is left as it was.
         */
        public Builder withModelNameAndMetadata(String modelName, String... components) {
            this.modelName = modelName;
            if (components.length > 0) {
                // Wrap up var args into a map, must have an even number of args
                metadata = new HashMap<>();
                for (int i = 0; i < components.length; i += 2) {
                    metadata.put(components[i], components[i + 1]);
                }
            }
            return this;
        }
    }

    /**
     * Also exposed as request field "model", and idModelName below as "idModel".
     */
    @SerializedName("modelName")
    @RequestField("model")
    private final String modelName;
    @SerializedName("idModelName")
    @RequestField("idModel")
    private final String idModelName;
    @SerializedName("metadata") private Map<String, String> metadata;
    @SerializedName("json") private String json;

    private ProductInfo(String modelName, String idModelName, Map<String, String> metadata,
                        String json) {
        super("productInfo");
        this.modelName = modelName;
        this.idModelName = idModelName;
        if (metadata != null) {
            this.metadata = new HashMap<>(metadata);
        }
        this.json = json;
    }
}
