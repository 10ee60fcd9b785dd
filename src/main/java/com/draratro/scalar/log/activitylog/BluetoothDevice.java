package com.draratro.scalar.log.activitylog;

public class BluetoothDevice {

    private String name;
    private String address;

    public BluetoothDevice() {
    }

    private BluetoothDevice(Builder builder) {
        name = builder.name;
        address = builder.address;
    }

    /**
     * <p>
     * Builder
     * </p>
     */
    public static class Builder {
        private String name;
        private String address;

        /**
         * Set Device Name
         *
         * @param deviceName
         *            Bluetooth Device Name
         * @return builder
         */
        public Builder setName(String deviceName) {
            name = deviceName;
            return this;
        }

        /**
         * build
         *
         * @return Builded Instance
         */
        public BluetoothDevice build() {
            return new BluetoothDevice(this);
        }

        /**
         * Set Bluetooth Address
         *
         * @param macAddress
         *            Mac Address
         * @return builder
         */
        public Builder setAddress(String macAddress) {
            address = macAddress;
            return this;
        }
    }
}
