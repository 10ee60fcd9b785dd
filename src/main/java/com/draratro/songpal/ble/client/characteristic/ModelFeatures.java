/*
 * Converts between the feature bit field and a list of ModelFeature constants. parse rebuilds the
 * shared list from the bits, toByteArray packs the list back, and getModelFeatures hands out a
 * read-only view that later parses change.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.ModelFeature;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MODEL_FEATURES characteristic: a bit field, one bit per ModelFeature from bit 0 of the first
 * byte on; bits with no feature are ignored.
 */
public final class ModelFeatures extends Characteristic {

    private static final String logTag = ModelFeatures.class.getSimpleName();

    private final List<ModelFeature> modelFeatures = new ArrayList<>();

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.MODEL_FEATURES;
    }

    @Override
    public byte[] toByteArray() {
        int max = 0;
        for (ModelFeature feature : ModelFeature.values()) {
            max = Math.max(max, feature.getBit());
        }
        // The array is sized by the highest bit any feature defines. With bits 0 to 5, max is 5
        // and the array is 5 / 8 + 1 = 1 byte. SPOTIFY_CONNECT with DLNA_DMR then packs to 0x01 |
        // 0x20 = 0x21.
        byte[] data = new byte[max / 8 + 1];
        for (ModelFeature feature : modelFeatures) {
            data[feature.getBit() / 8] |= (byte) (1 << (feature.getBit() % 8));
        }
        return data;
    }

    @Override
    public boolean parse(byte[] data) {
        if (data.length < 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }
        modelFeatures.clear();
        for (ModelFeature feature : ModelFeature.values()) {
            int index = feature.getBit() / 8;
            // Extra bytes are ignored, and a feature whose byte lies past the end of a short value
            // counts as absent. The list follows enum order, not data order.
            if (index < data.length && (data[index] & (1 << (feature.getBit() % 8))) != 0) {
                modelFeatures.add(feature);
            }
        }
        return true;
    }

    public List<ModelFeature> getModelFeatures() {
        return Collections.unmodifiableList(modelFeatures);
    }
}
