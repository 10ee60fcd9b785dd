/*
 * Describes an output device built through Builder, combining an optional UPnP renderer and
 * Bluetooth device with an explicitly set name and model. Name and model fall back to the
 * renderer's values when the set ones are null or empty. They are null when there is no renderer
 * either. toString prints name(model) using those same fallbacks.
 */
package com.draratro.scalar.log.activitylog;

import android.text.TextUtils;

import com.draratro.scalar.log.activitylog.java.util.Objects;

public class Device {
    private final UPnPMediaRenderer renderer;
    private final BluetoothDevice bluetooth;
    private final String name;
    private final String model;

    /**
     * Fields are copied from the builder once, so later builder changes do not affect this Device.
     */
    public Device(Builder builder) {
        renderer = builder.renderer;
        bluetooth = builder.bluetooth;
        name = builder.name;
        model = builder.model;
    }

    public String getName() {
        // For example, an empty name with a renderer named X returns X, and an empty name with no
        // renderer returns null.
        return !(TextUtils.isEmpty(name)) ? name : (renderer == null ? null : renderer.getName());
    }

    public String getModel() {
        return !(TextUtils.isEmpty(model)) ? model : (renderer == null ? null : renderer.getModel());
    }

    public String getRendererId() {
        return renderer == null ? null : renderer.getId();
    }

    @Override
    public String toString() {
        // Uses the fallback getters, so a device with only a renderer still shows the renderer's
        // name and model.
        return Objects.toStringOrNull(getName()) + "(" + Objects.toStringOrNull(getModel()) + ")";
    }

    /**
     * <p>
     * Builder
     * </p>
     */
    public static class Builder {

        private UPnPMediaRenderer renderer;
        private BluetoothDevice bluetooth;
        private String name;
        private String model;

        /**
         * Set Bluetooth Device
         *
         * @param bluetoothDevice
         *            Bluetooth Device
         * @return builder
         */
        public Builder setBluetooth(BluetoothDevice bluetoothDevice) {
            this.bluetooth = bluetoothDevice;
            return this;
        }

        /**
         * Set UPnPMediaRenderer
         *
         * @param instance
         *            UPnPMediaRenderer
         * @return builder
         */
        public Builder setRenderer(UPnPMediaRenderer instance) {
            this.renderer = instance;
            return this;
        }

        /**
         * Set Name
         *
         * @param argName
         *            Device Name
         * @return builder
         */
        public Builder setName(String argName) {
            this.name = argName;
            return this;
        }

        /**
         * build
         *
         * @return Builded Instance
         */
        public Device build() {
            // Each call makes a new Device from the builder's current values, so one builder can
            // produce several devices.
            return new Device(this);
        }

        /**
         * Set Model
         *
         * @param argModel
         *            Name of Device Model
         * @return builder
         */
        public Builder setModel(String argModel) {
            this.model = argModel;
            return this;
        }
    }
}
