/*
 * Backs a ListView made of a description row, the players, an optional section header and the
 * other devices, each row being a DisplayItem subtype. Positions are computed on the fly from the
 * two lists. Position 0 is the description, then come the players, then the header and the other
 * devices, and the header is left out when otherDevices is empty. getView picks a layout per
 * ItemType and reuses views through their tag: a binding for text rows and a DeviceItemHolder for
 * device rows. The lists change only through setPlayers and setOtherDevices, which copy the given
 * items, and neither setter calls notifyDataSetChanged.
 */
package com.draratro.songpal.app.view.functions.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.databinding.GroupItemTextDescriptionBinding;
import com.draratro.songpal.databinding.GroupItemTextOnlyBinding;
import com.draratro.songpal.databinding.GroupMcItemBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;
import java.util.List;

public class McPlayerListAdapter extends BaseAdapter {
    /**
     * Caches a device row binding and forwards taps to the listener. item is replaced on each
     * bind, so a recycled view reports the device it now shows.
     */
    static class DeviceItemHolder {
        private final GroupMcItemBinding binding;
        final ItemClickListener listener;
        DeviceItem item;


        public DeviceItemHolder(GroupMcItemBinding binding, final ItemClickListener listener) {
            this.binding = binding;
            this.listener = listener;
            if (binding != null) {
                // The radio button and the whole row both report the same item. Taps before the
                // first bind are ignored because item is still null.
                binding.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
                binding.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
            }
        }

        /**
         * Stores the item even with a null binding, so clicks still resolve. The subtitle row is
         * hidden when subtitle is null. Disabled items dim the image to 0.2 alpha and disable both
         * click targets.
         */
        void bind(DeviceItem item) {
            this.item = item;

            if (binding == null) {
                return;
            }

            binding.statusText.setText(item.name);

            binding.image.showMrImage(item.deviceType, false, true);

            if (item.subtitle != null) {
                binding.nameText.setVisibility(View.VISIBLE);
                binding.nameText.setText(item.subtitle);
            } else {
                binding.nameText.setVisibility(View.GONE);
            }

            binding.radioButton.setChecked(item.checked);
            binding.radioButton.setEnabled(item.enabled);
            binding.container.setEnabled(item.enabled);

            if (!item.enabled) {
                binding.image.setAlpha(0.2f);
            } else {
                binding.image.setAlpha(1f);
            }
        }
    }

    /**
     * Base for all rows. type drives getItemViewType and the switch in getView.
     */
    static abstract class DisplayItem {
        final ItemType type;

        DisplayItem(ItemType type) {
            this.type = type;
        }
    }

    static class DescriptionText extends DisplayItem {
        final String text;

        DescriptionText(String text) {
            super(ItemType.DESCRIPTION_TEXT);
            this.text = text;
        }
    }

    static class SectionHeader extends DisplayItem {
        final String title;

        SectionHeader(String title) {
            super(ItemType.SECTION_HEADER);
            this.title = title;
        }
    }

    /**
     * Copies the id, image resource and display name out of the Device at construction, so later
     * changes to the device do not reach this row. subtitle is the only field that can be changed
     * after construction.
     */
    static class DeviceItem extends DisplayItem {
        final DeviceId deviceId;
        final int deviceType;
        final String name;
        String subtitle;
        final boolean enabled;
        final boolean checkable;
        final boolean checked;

        DeviceItem(Device device, String subtitle, boolean checkable, boolean enabled, boolean checked) {
            super(ItemType.DEVICE_ITEM);
            this.deviceId = device.getId();
            this.deviceType = DeviceInfoUtil.getDeviceImageResId(device);
            this.name = device.getCapability().getDisplayName();
            this.subtitle = subtitle;
            this.enabled = enabled;
            this.checkable = checkable;
            this.checked = checked;
        }
    }

    /**
     * Ordinals serve as the view type ids, which run from 0 to getViewTypeCount() - 1 as ListView
     * requires.
     */
    enum ItemType {
        DESCRIPTION_TEXT,
        SECTION_HEADER,
        DEVICE_ITEM
    }

    interface ItemClickListener {
        void onItemClick(DeviceItem item);
    }

    private final Context context;
    private final List<DeviceItem> players = new ArrayList<>();
    private final List<DeviceItem> otherDevices = new ArrayList<>();
    private final ItemClickListener clickListener;
    private final DescriptionText descriptionText;
    private final SectionHeader sectionHeader;

    /**
     * The description row and the header are built once here. Only the device lists change later.
     */
    McPlayerListAdapter(final Context context, final String explanationText, ItemClickListener listener) {
        this.context = context;
        this.clickListener = listener;

        descriptionText = new DescriptionText(explanationText);
        sectionHeader = new SectionHeader(context.getString(R.string.Nc));
    }

    private int getDescriptionPosition() {
        return 0;
    }

    /**
     * The header follows the description and all players, so with 2 players it sits at position 3.
     */
    private int getHeaderPosition() {
        return 1 + players.size();
    }

    @Override
    public DisplayItem getItem(final int position) {
        // Example with 2 players and 3 other devices: the count is 7, position 0 is the
        // description, 1 and 2 are players 0 and 1, 3 is the header, and 5 maps to otherDevices
        // index 5 - 2 - 2 = 1.
        if (position == getDescriptionPosition()) {
            return descriptionText;
        } else if (position < getHeaderPosition()) {
            // Players
            return players.get(position - 1); // index correction for description item
        } else if (position == getHeaderPosition()) {
            return sectionHeader;
        } else if (position <= getCount()) {
            return otherDevices.get(position - players.size() - 2); // index correction for description and header item
        }
        // getItemId, getItemViewType and getView dereference the result, so positions passed to
        // them must stay below getCount.
        return null;
    }

    @Override
    public int getCount() {
        // Without other devices the header is dropped too, so an adapter with no devices still has
        // the description row.
        if (otherDevices.size() == 0) {
            return 1 + players.size(); // description item and players
        }
        return 2 + players.size() + otherDevices.size(); // description and header items
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash code of the row object, so it can change when the setters install new
        // items.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    /**
     * Reverses getItem's layout: players are offset by 1 for the description, and other devices by
     * 2 plus the player count. Returns -1 when the id is in neither list. id must be non-null
     * because equals is called on it.
     */
    public int getPositionOf(DeviceId id) {
        for (int i = 0; i < players.size(); ++i) {
            if (id.equals(players.get(i).deviceId)) {
                return i + 1;
            }
        }

        for (int i = 0; i < otherDevices.size(); ++i) {
            if (id.equals(otherDevices.get(i).deviceId)) {
                return i + 2 + players.size();
            }
        }
        return -1;
    }

    @Override
    public View getView(final int position, final View reuseView, final ViewGroup parent) {

        final DisplayItem item = getItem(position);

        View returnValue = null;

        // ListView recycles views only within the same view type, so each branch can cast the tag
        // of reuseView to the binding it set earlier.
        switch (item.type) {
            case DEVICE_ITEM:
                returnValue = getDeviceView((DeviceItem) item, reuseView, parent);
                break;
            case DESCRIPTION_TEXT:
                final DescriptionText descItem = (DescriptionText) item;
                GroupItemTextDescriptionBinding descriptionBinding;
                if (reuseView == null) {
                    descriptionBinding = GroupItemTextDescriptionBinding.inflate(
                            LayoutInflater.from(context),
                            parent, false);
                    returnValue = descriptionBinding.getRoot();
                    returnValue.setTag(descriptionBinding);
                } else {
                    descriptionBinding = (GroupItemTextDescriptionBinding) reuseView.getTag();
                    returnValue = reuseView;
                }
                descriptionBinding.descriptionText.setText(descItem.text);
                break;
            case SECTION_HEADER:
                final SectionHeader sectionHeader = (SectionHeader) item;
                GroupItemTextOnlyBinding textBinding;
                if (reuseView == null) {
                    textBinding = GroupItemTextOnlyBinding.inflate(
                            LayoutInflater.from(context),
                            parent, false);
                    returnValue = textBinding.getRoot();
                    returnValue.setTag(textBinding);
                } else {
                    textBinding = (GroupItemTextOnlyBinding) reuseView.getTag();
                    returnValue = reuseView;
                }
                textBinding.textView.setText(sectionHeader.title);
                break;
            // Not reached for the three defined types.
            default:
                returnValue = reuseView;
                break;
        }

        return returnValue;
    }

    private View getDeviceView(final DeviceItem item, final View reuseView, final ViewGroup parent) {
        DeviceItemHolder holder;

        View returnView;

        // The instanceof check inflates a fresh row when the recycled view carries any other tag.
        if (reuseView != null && reuseView.getTag() instanceof DeviceItemHolder) {
            holder = (DeviceItemHolder) reuseView.getTag();
            returnView = reuseView;
        } else {
            final GroupMcItemBinding binding =
                    GroupMcItemBinding.inflate(LayoutInflater.from(context), parent, false);
            returnView = binding.getRoot();
            holder = new DeviceItemHolder(binding, clickListener);
            returnView.setTag(holder);
        }

        holder.bind(item);
        return returnView;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not affect the adapter.
     * Positions from getPositionOf hold only until the next set.
     */
    public void setPlayers(List<DeviceItem> players) {
        this.players.clear();
        this.players.addAll(players);
    }

    public void setOtherDevices(List<DeviceItem> otherDevices) {
        this.otherDevices.clear();
        this.otherDevices.addAll(otherDevices);
    }
}
