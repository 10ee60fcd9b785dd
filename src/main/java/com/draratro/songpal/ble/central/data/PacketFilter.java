package com.draratro.songpal.ble.central.data;

public class PacketFilter {
    /**
     *  The type of the BLE packet we intend to filter
     */
    private final PacketFilterType type;

    /**
     *  The filter buffer
     */
    private byte[] filterData = {};


    /**
     * Constructor
     *
     * @param filterType The type of the BLE packet we intend to filter
     */
    public PacketFilter(PacketFilterType filterType) {
        // Filter data starts as an empty array, so getFilterData returns the type's default until
        // setFilterData is called.
        this.type = filterType;
    }

    /**
     * Retrieves the filter data buffer
     *
     * @return The filter buffer
     */
    public byte[] getFilterData() {
        // MANUFACTURER_DATA and SERVICE_DATA fall back to the type's default bytes when no data is
        // set. CUSTOM_DATA returns the set data even when it is empty. Any other type yields a new
        // empty array.
        switch (type) {
            case MANUFACTURER_DATA:
            case SERVICE_DATA:
                // If there is no filter data, retrieve the default bytes of the type
                if (filterData.length <= 0) {
                    return type.getDefaultData();
                }
                // otherwise falls through to return the set filter data
            case CUSTOM_DATA:
                return filterData;
            default:
                return new byte[] {};
        }
    }

    /**
     * Retrieve the filter type, as Int
     *
     * @return The filter type, as Int
     */
    public int getTypeCode() {
        return type.getCode();
    }

    /**
     * Retrieves the filter type mask
     *
     * @return The filter type mask
     */
    public byte[] getTypeMask() {
        return type.getMask();
    }

    /**
     * Retrieves the filter type
     *
     * @return The filter type
     */
    public PacketFilterType getType() {
        return type;
    }


    /**
     * Sets the filter data buffer
     *
     * @param data The filter buffer to set
     */
    public void setFilterData(byte[] data) {
        // The array is stored as given, not copied, so later changes by the caller are visible
        // through getFilterData.
        filterData = data;
    }

}
