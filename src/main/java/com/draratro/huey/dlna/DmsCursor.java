package com.draratro.huey.dlna;

import android.content.Context;
import android.database.AbstractCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor over the devices the native engine has found, with the columns of DmsProvider.PROJECTION
 * (_id, FRIENDLY_NAME). The engine reports each new device list through DeviceListCallback to
 * notifyDeviceListChanged; a cursor holds the list as it was when the cursor was made, and a
 * change is signalled on DmsProvider.CONTENT_URI so that open cursors can be queried again.
 * A selection, when given, keeps the devices of that type kind (MediaServer or MediaRenderer).
 * @hide
 */
public class DmsCursor extends AbstractCursor {

    private static final String TAG = "Huey";

    private static final class Device {
        final String udn;
        final String typeKind;
        final String title;
        final int flag;
        final int keyBase;

        Device(String udn, String typeKind, String title, int flag, int keyBase) {
            this.udn = udn;
            this.typeKind = typeKind;
            this.title = title;
            this.flag = flag;
            this.keyBase = keyBase;
        }
    }

    private static final Object sLock = new Object();
    private static List<Device> sDevices = new ArrayList<Device>();
    private static Context sContext;

    private final List<Device> mRows = new ArrayList<Device>();

    public DmsCursor(Context context, String selection) {
        synchronized (sLock) {
            sContext = context.getApplicationContext();
            for (Device device : sDevices) {
                if (selection == null || selection.length() == 0 || selection.equals(device.typeKind)) {
                    mRows.add(device);
                }
            }
        }
    }

    /**
     * Replaces the device list with the first deviceListItemCount entries of the arrays (0 and
     * null arrays clear it) and signals the change. Returns 0, or -1 when an array is shorter than
     * the count.
     */
    public static int notifyDeviceListChanged(int deviceListItemCount, String[] udn, String[] typeKind,
            String[] title, int[] flag, int[] keyBase) {
        List<Device> devices = new ArrayList<Device>();
        for (int i = 0; i < deviceListItemCount; i++) {
            if (udn == null || typeKind == null || title == null || flag == null || keyBase == null
                    || i >= udn.length || i >= typeKind.length || i >= title.length || i >= flag.length
                    || i >= keyBase.length) {
                Log.e(TAG, "notifyDeviceListChanged: fewer entries than " + deviceListItemCount);
                return -1;
            }
            devices.add(new Device(udn[i], typeKind[i], title[i], flag[i], keyBase[i]));
        }
        Context context;
        synchronized (sLock) {
            sDevices = devices;
            context = sContext;
        }
        if (context != null) {
            context.getContentResolver().notifyChange(DmsProvider.CONTENT_URI, null);
        }
        return 0;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public String[] getColumnNames() {
        return DmsProvider.PROJECTION;
    }

    @Override
    public String getString(int column) {
        Device device = mRows.get(getPosition());
        switch (column) {
            case 0:
                return String.valueOf(getPosition());
            case 1:
                return device.title;
            default:
                return null;
        }
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        if (column == 0) {
            return getPosition();
        }
        throw new NumberFormatException("Column " + column + " is not a number");
    }

    @Override
    public float getFloat(int column) {
        return getLong(column);
    }

    @Override
    public double getDouble(int column) {
        return getLong(column);
    }

    @Override
    public boolean isNull(int column) {
        return getString(column) == null;
    }
}
