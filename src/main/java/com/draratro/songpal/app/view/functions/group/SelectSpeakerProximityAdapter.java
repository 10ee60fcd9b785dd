/*
 * Narrows the speaker list to the description row followed by the free devices, each shown with a
 * status text chosen by its inProximity flag instead of a checkbox. It reuses the parent's row
 * positions and view types, adding type 5 for device rows. setProximityState changes an item's
 * flag and redraws the list. It uses the parent constructor that sets no checked-change listener.
 */
package com.draratro.songpal.app.view.functions.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class SelectSpeakerProximityAdapter extends SelectSpeakerAdapter {
    private static final String LOG_TAG3= SelectSpeakerProximityAdapter.class.getSimpleName();

    /**
     * The parent constructor still looks up the checkbox, image and name views; this holder adds
     * the description text view.
     */
    static class DeviceItemGenericHolder extends SelectSpeakerAdapter.DeviceItemHolder {
        TextView descriptionText;

        public DeviceItemGenericHolder(View inflate) {
            super(inflate);
            descriptionText = inflate.findViewById(R.id.Gc);
        }
    }

    public SelectSpeakerProximityAdapter(Context context, Mode mode) {
        super(context, mode);
    }

    /**
     * Searches only a copy of the free list, so grouped devices are never found here; the item
     * returned is the live one.
     */
    public DeviceItem findDeviceItem(DeviceId deviceId) {
        for (DeviceItem free : getProximityDevices()) {
            if (free.deviceId.equals(deviceId)) {
                return free;
            }
        }
        return null;
    }

    /**
     * Only the description row and the free-device rows resolve; every position from the header
     * position on returns null. The row count comes from the inherited getItemCount, which with an
     * empty grouped list is the free size plus one, matching this range.
     */
    public DisplayItem getDisplayItem(int position) {
        if (position == getDescriptionTextPosition()) {
            return descriptionText;
        } else if (position < getGroupedHeaderPosition()) { //over header
            return freeDevices.get(position - 1);
        }
        return null;
    }

    public List<DeviceItem> getProximityDevices() {
        return new ArrayList<>(freeDevices);
    }

    /**
     * Installs no click handling, so these rows are never checked through a tap.
     */
    protected void bindDeviceItemGeneric(@NonNull DeviceItemGenericHolder deviceItemHolder, DeviceItem displayItem ) {
        deviceItemHolder.nameText.setText(displayItem.name);
        deviceItemHolder.deviceImage.showMrImage(displayItem.imageResId, false, true);
        if(displayItem.inProximity) {
            deviceItemHolder.descriptionText.setText(context.getText(R.string.Nj));
        } else {
            deviceItemHolder.descriptionText.setText(context.getText(R.string.Mj));
        }
    }

    /**
     * Returns false and redraws nothing when the id is not among the free devices. Otherwise it
     * sets the flag and redraws every row.
     */
    public boolean setProximityState(@NonNull DeviceId id, boolean proximity) {
        SelectSpeakerAdapter.DeviceItem targetDeviceItem = findDeviceItem(id);
        if (targetDeviceItem == null) {
            return false;
        } else {
            targetDeviceItem.inProximity = proximity;
            SelectSpeakerProximityAdapter.this.notifyDataSetChanged();
            return true;
        }
    }

    protected static final int ITEM_VIEW_TYPE_ITEM_GENERIC = 5;

    @Override
    public int getItemViewType(int position) {
        DisplayItem item = getDisplayItem(position);
        if (item instanceof DeviceItem) {
            return ITEM_VIEW_TYPE_ITEM_GENERIC;
        }
        SpLog.debug(LOG_TAG3, "Default view type");
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DisplayItem item = getDisplayItem(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_VIEW_TYPE_ITEM_GENERIC:
                bindDeviceItemGeneric((DeviceItemGenericHolder)holder, (DeviceItem) item);
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate;
        switch (viewType) {
            case ITEM_VIEW_TYPE_ITEM_GENERIC:
                inflate = LayoutInflater.from(context).inflate(R.layout.i2, parent, false);
                return new DeviceItemGenericHolder(inflate);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }
}
