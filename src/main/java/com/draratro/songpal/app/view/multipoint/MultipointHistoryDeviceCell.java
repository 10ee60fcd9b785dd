/*
 * Renders a row for a device from the multipoint history: its name, an optional description line,
 * and a tap that reports the device address to a listener. create constructs the row and calls
 * bind, which stores the item, sets the name, hides the description and attaches the click
 * handler; setDescription later shows or hides the description. Both rebuild the accessibility
 * description from the current view text. After detach, binding is null and these methods return
 * early.
 */
package com.draratro.songpal.app.view.multipoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.MultiPointHistoryDeviceItem;
import com.draratro.songpal.databinding.LayoutMultipointHistoryDeviceCellBinding;

public class MultipointHistoryDeviceCell extends RelativeLayout {

    private LayoutMultipointHistoryDeviceCellBinding binding;

    private Context context;

    private MultiPointHistoryDeviceItem historyItem;

    private MultipointHistoryDeviceCellListener listener;

    public MultipointHistoryDeviceCell(Context context, MultipointHistoryDeviceCellListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        binding = LayoutMultipointHistoryDeviceCellBinding.inflateAttached(LayoutInflater.from(context), this, true);
    }

    private void onCellClicked(View view) {
        if (listener != null) {
            // bind assigns historyItem before attaching this handler, so it is set whenever a
            // click arrives.
            listener.onItemSelected(historyItem.getAddress());
        }
    }

    public static MultipointHistoryDeviceCell create(Context context, MultiPointHistoryDeviceItem historyDeviceItem, MultipointHistoryDeviceCellListener listener) {
        MultipointHistoryDeviceCell cell = new MultipointHistoryDeviceCell(context, listener);
        cell.bind(historyDeviceItem);
        return cell;
    }

    // Builds the spoken description from the device name and description text.
    private void updateContentDescription() {
        // If the name text is null the previous description is kept unchanged.
        if (binding == null || binding.deviceNameText.getText() == null) return;

        String contentDescription = binding.deviceNameText.getText().toString() + "\n";
        // timestampText holds the description set by setDescription. Only the primary or secondary
        // strings add a line; example: name text X with the secondary string gives X, newline,
        // secondary talkback, newline. Any other text adds nothing.
        String detailText = binding.timestampText.getText().toString();
        if (detailText.equals(getResources().getString(R.string.multipoint_description_primary))) {
            contentDescription += getResources().getString(R.string.multipoint_description_primary_talkback) + "\n";
        } else if (detailText.equals(getResources().getString(R.string.multipoint_description_secondary))) {
            contentDescription += getResources().getString(R.string.multipoint_description_secondary_talkback) + "\n";
        }
        binding.deviceLayout.setContentDescription(contentDescription);
    }

    private void bind(MultiPointHistoryDeviceItem historyDeviceItem) {
        this.historyItem = historyDeviceItem;
        // The item is stored even when detached, so getItem still returns it.
        if (binding == null) return;

        // historyDeviceItem must not be null, as its name is read here.
        binding.deviceNameText.setText(historyDeviceItem.getName());
        binding.timestampText.setVisibility(View.GONE);
        binding.deviceLayout.setOnClickListener(view -> onCellClicked(view));
        updateContentDescription();
    }

    public void clearListener() {
        listener = null;
    }

    public MultiPointHistoryDeviceItem getItem() {
        return historyItem;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        binding = null;
    }

    public void setDescription(String descriptionText) {
        if (binding == null) return;

        // descriptionText must not be null; empty text hides the line but is still stored for the
        // spoken description.
        if (descriptionText.isEmpty()) {
            binding.timestampText.setVisibility(View.GONE);
            binding.timestampText.setText(descriptionText);
        } else {
            binding.timestampText.setVisibility(View.VISIBLE);
            binding.timestampText.setText(descriptionText);
        }
        updateContentDescription();
    }

    public interface MultipointHistoryDeviceCellListener {
        void onItemSelected(String address);
    }
}
