/*
 * Backs a RecyclerView speaker-selection list by flattening two device lists into one row
 * sequence: a description row at position 0, then the free devices, then a section header and the
 * grouped devices. getItemCount and getDisplayItem share this layout. getItemViewType maps each
 * row's item to a view type, onCreateViewHolder inflates a layout chosen by that type and the
 * Mode, and onBindViewHolder fills the holder. A row click asks the ItemCheckedChangeListener
 * through canCheck or canUncheck and stores the answer on the DeviceItem. Tapping the description
 * row's action text reports the Mode to a HelpLinkClickListener.
 */
package com.draratro.songpal.app.view.functions.group;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.TextViewUtil;
import com.draratro.songpal.app.view.DeviceImageView;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class SelectSpeakerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG_TAG = SelectSpeakerAdapter.class.getSimpleName();

    /**
     * Consulted on each device-row click; when the adapter has no listener, clicks change nothing.
     */
    public interface ItemCheckedChangeListener {
        boolean canCheck(@NonNull DeviceItem deviceItem, int position);
        boolean canUncheck(@NonNull DeviceItem deviceItem, int position);
    }

    /**
     * Receives the adapter's Mode when the description row's action text is tapped; only the four
     * non-proximity BT_*_GROUP_CREATE modes wire that tap.
     */
    public interface HelpLinkClickListener {
        void onHelpLinkClick(Mode mode);
    }

    /**
     * One device row. The final fields are read from the Device once, at construction. checked and
     * inProximity are changed in place by row clicks and by setProximityState, so list copies
     * share those updates. disabled selects ITEM_VIEW_TYPE_DISABLED in getItemViewType.
     */
    public static class DeviceItem extends DisplayItem {
        final DeviceId deviceId;
        final int imageResId;
        final String name;
        final boolean selectable;
        final boolean disabled;
        boolean checked;
        String subtitle;
        /**
         * Set through the proximity constructor or
         * SelectSpeakerProximityAdapter.setProximityState, and read there to pick the row's status
         * text.
         */
        boolean inProximity;


        /**
         * Starts unchecked and out of proximity, with subText as the subtitle.
         */
        public DeviceItem(@NonNull Device deviceRecord, boolean selectable, boolean disabled, String subText) {
            this.deviceId = deviceRecord.getId();
            this.imageResId = DeviceInfoUtil.getDeviceImageResId(deviceRecord);
            this.name = DeviceUtil.getDeviceName(deviceRecord);
            this.selectable = selectable;
            this.disabled = disabled;
            this.checked = false;
            this.subtitle = subText;
            this.inProximity = false;
        }

        /**
         * Same as the first constructor, except that the caller supplies the initial checked
         * state.
         */
        public DeviceItem(@NonNull Device deviceRecord, boolean selectable, boolean disabled, boolean checked, String connection) {
            this.deviceId = deviceRecord.getId();
            this.imageResId = DeviceInfoUtil.getDeviceImageResId(deviceRecord);
            this.name = DeviceUtil.getDeviceName(deviceRecord);
            this.selectable = selectable;
            this.disabled = disabled;
            this.checked = checked;
            this.subtitle = connection;
            this.inProximity = false;
        }

        /**
         * Builds a proximity-list entry that is not selectable, not disabled and unchecked; only
         * the proximity flag comes from the caller.
         */
        public DeviceItem(@NonNull Device deviceRecord, boolean proximity) {
            this.deviceId = deviceRecord.getId();
            this.imageResId = DeviceInfoUtil.getDeviceImageResId(deviceRecord);
            this.name = DeviceUtil.getDeviceName(deviceRecord);
            this.selectable = false;
            this.disabled = false;
            this.checked = false;
            this.subtitle = "";
            this.inProximity = proximity;
        }

        public DeviceId getDeviceId() {
            return deviceId;
        }

        public String getName() {
            return name;
        }

        public int getImageResId() {
            return imageResId;
        }


        public boolean isSelectable() {
            return selectable;
        }

        /**
         * Only sets the flag and does not redraw, so call refreshItem or another notify method for
         * the row to show it.
         */
        public void markChecked() {
            checked = true;
        }
    }

    /**
     * Supplies the header title and description strings. In onCreateViewHolder and
     * bindDescriptionText it also picks the device-row layout and whether the help link shows: the
     * four non-proximity BT_*_GROUP_CREATE constants share one branch, and every other constant
     * takes the default.
     */
    public enum Mode {
        MR_GROUP_CREATE(R.string.Oc, R.string.i7),
        MR_GROUP_EDIT(R.string.Nc, R.string.y7),
        BT_MC_GROUP_CREATE(R.string.Nc, R.string.G2),
        BT_SP_GROUP_CREATE(R.string.Nc, R.string.I2),
        BT_BC_GROUP_CREATE(R.string.Nc, R.string.K2),
        BT_PC_GROUP_CREATE(R.string.Nc, R.string.K2),
        BT_BC_GROUP_CREATE_PROXIMITY(R.string.Nc, R.string.L2),
        BT_PC_GROUP_CREATE_PROXIMITY(R.string.Nc, R.string.L2),
        BT_MC_GROUP_CREATE_PROXIMITY(R.string.Nc, R.string.F2);


        private int titleResId;
        private int descriptionResId;

        /**
         * Both arguments are string resource ids, resolved against a Context only when
         * getTitleText or getDescriptionText is called.
         */
        Mode(int titleResId, int descriptionResId) {
            this.titleResId = titleResId;
            this.descriptionResId = descriptionResId;
        }

        String getDescriptionText(Context context) {
            return context.getString(descriptionResId);
        }

        String getTitleText(Context context) {
            return context.getString(titleResId);
        }

    }

    /**
     * Holder for device rows. checkBox is null when the inflated layout lacks that view, and
     * bindDeviceItem then binds only the name and the image.
     */
    static class DeviceItemHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nameText;
        DeviceImageView deviceImage;

        public DeviceItemHolder(View inflate) {
            super(inflate);
            checkBox = inflate.findViewById(R.id.n2);
            deviceImage = inflate.findViewById(R.id.X5);
            nameText = inflate.findViewById(R.id.sd);
            if (checkBox != null) {
                // Not clickable, so a tap reaches the row click listener set in bindDeviceItem,
                // which decides the new state instead of the box toggling itself.
                checkBox.setClickable(false);
            }
        }

        public void setClickListener(View.OnClickListener clickListener) {
            itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * Common base for every row model, so getDisplayItem can return any row kind; getItemViewType
     * tells them apart with instanceof.
     */
    abstract static class DisplayItem {
    }

    static class DescriptionText extends DisplayItem {
        final String text;

        DescriptionText(String text) {
            this.text = text;
        }
    }

    /**
     * Holder for the description row at position 0; actionText carries the help link.
     */
    static class DescriptionTextHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView actionText;

        public DescriptionTextHolder(View inflate) {
            super(inflate);
            titleText = inflate.findViewById(R.id.sd);
            actionText = inflate.findViewById(R.id.z7);
        }
    }

    static class SectionHeader extends DisplayItem {
        final String text;

        SectionHeader(String text) {
            this.text = text;
        }
    }

    static class SectionHeaderHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public SectionHeaderHolder(View inflate) {
            super(inflate);
            titleText = inflate.findViewById(R.id.sd);
        }
    }

    protected final Context context;
    /**
     * Built once from the Mode title and reused for the header row.
     */
    protected final SectionHeader sectionHeader;
    protected final DescriptionText descriptionText;
    private final Mode mode;
    /**
     * Null when the two-argument constructor is used.
     */
    protected final ItemCheckedChangeListener checkedChangeListener;
    /**
     * Rows 1 to freeDevices.size(); subclasses read this list directly.
     */
    protected List<DeviceItem> freeDevices = new ArrayList<>();
    /**
     * Rows after the header; while this list is empty, getItemCount leaves out the header row as
     * well.
     */
    protected List<DeviceItem> groupedDevices = new ArrayList<>();
    private HelpLinkClickListener helpLinkClickListener;


    /**
     * Constructor without a checked-change listener.
     *
     * @param context          context
     */
    SelectSpeakerAdapter(Context context, Mode mode) {
        this.context = context;
        this.checkedChangeListener = null;
        this.mode = mode;
        sectionHeader = new SectionHeader(mode.getTitleText(context));
        descriptionText = new DescriptionText(mode.getDescriptionText(context));
    }

    /**
     * Resolves the Mode's title and description strings once, here, for the header and description
     * rows.
     */
    public SelectSpeakerAdapter(Context context, ItemCheckedChangeListener checkedChangeListener, Mode mode) {
        this.context = context;
        this.checkedChangeListener = checkedChangeListener;
        this.mode = mode;
        sectionHeader = new SectionHeader(mode.getTitleText(context));
        descriptionText = new DescriptionText(mode.getDescriptionText(context));
    }

    /**
     * Does nothing when no HelpLinkClickListener has been set.
     */
    private void notifyHelpLinkClicked(@NonNull Mode selectedMode, View view) {
        HelpLinkClickListener listener = helpLinkClickListener;
        if (listener != null) {
            listener.onHelpLinkClick(selectedMode);
        }
    }

    /**
     * Appends the item and redraws the whole list, since each added free device shifts the header
     * and every grouped row down by one position.
     */
    public void addFreeDevice(DeviceItem deviceRecord) {
        SpLog.debug(LOG_TAG, "addFreeDevice: " + deviceRecord.name);
        freeDevices.add(deviceRecord);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end of the grouped section; the first grouped device also brings the header
     * row into the count.
     */
    public void addGroupedDevice(DeviceItem deviceRecord) {
        SpLog.debug(LOG_TAG, "addGroupedDevice: " + deviceRecord.name);
        groupedDevices.add(deviceRecord);
        notifyDataSetChanged();
    }

    /**
     * Counts checked flags across both lists. For example, one of three free devices checked plus
     * two of two grouped devices checked gives 3.
     */
    public int countCheckedDevices() {
        int count = 0;
        for (DeviceItem freeDevice : freeDevices) {
            if (freeDevice.checked) {
                count++;
            }
        }
        for (DeviceItem groupedDevice : groupedDevices) {
            if (groupedDevice.checked) {
                count++;
            }
        }
        return count;
    }


    /**
     * Protected so a subclass can move the description row; getDisplayItem compares positions
     * against it.
     */
    protected int getDescriptionTextPosition() {
        return 0;
    }

    /**
     * Searches the free devices before the grouped ones and returns the first item whose id equals
     * deviceId, or null if neither list has it. The returned item is the live one, so changing it
     * changes what its row shows.
     */
    public DeviceItem findDeviceItem(DeviceId deviceId) {
        for (DeviceItem free : freeDevices) {
            if (free.deviceId.equals(deviceId)) {
                return free;
            }
        }
        for (DeviceItem device : groupedDevices) {
            if (device.deviceId.equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns a new list holding the same DeviceItem objects: adding or removing entries leaves
     * the adapter alone, but changes to an item's checked state are shared.
     */
    public List<DeviceItem> getFreeDevices() {
        return new ArrayList<>(freeDevices);
    }

    List<DeviceItem> getGroupedDevices() {
        return new ArrayList<>(groupedDevices);
    }

    /**
     * For example, with 3 free and 2 grouped devices, position 0 is the description, positions 1
     * to 3 give freeDevices 0 to 2, position 4 is the header, and positions 5 and 6 give
     * groupedDevices 0 and 1 (5 - 3 - 2 = 0).
     */
    public DisplayItem getDisplayItem(int position) {
        if (position == getDescriptionTextPosition()) {
            return descriptionText;
        } else if (position < getGroupedHeaderPosition()) { //over header
            // The minus one skips the description row.
            return freeDevices.get(position - 1);
        } else if (position == getGroupedHeaderPosition()) {
            return sectionHeader;
        } else if (position <= getItemCount()) {
            // Subtracts the description row, the free rows and the header.
            return groupedDevices.get(position - freeDevices.size() - 2);
        }
        return null;
    }

    /**
     * Comes right after the last free device, so with no free devices it is 1.
     */
    protected int getGroupedHeaderPosition() {
        return freeDevices.size()+1;
    }

    /**
     * Fills and wires the action text for the four non-proximity BT_*_GROUP_CREATE modes and hides
     * it for all others; the mode argument is the value the help listener later receives.
     */
    protected void bindDescriptionText(DescriptionTextHolder descriptionTextHolder, DescriptionText descriptionText, Mode mode) {
        descriptionTextHolder.titleText.setText(descriptionText.text);
        switch (mode) {
            case BT_MC_GROUP_CREATE:
            case BT_SP_GROUP_CREATE:
            case BT_BC_GROUP_CREATE:
            case BT_PC_GROUP_CREATE:
                descriptionTextHolder.actionText.setText(
                        TextViewUtil.underline(context.getString(R.string.i6)));
                descriptionTextHolder.actionText.setOnClickListener(view -> {
                    notifyHelpLinkClicked(mode, view);
                });
                break;
            default:
                descriptionTextHolder.actionText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fills the name and image. For rows that have a checkbox, it also shows the stored checked
     * state and installs a click listener that settles the new state through the listener.
     */
    protected void bindDeviceItem(@NonNull DeviceItemHolder deviceItemHolder, @NonNull DeviceItem displayItem, ItemCheckedChangeListener listener) {
        deviceItemHolder.nameText.setText(displayItem.name);
        deviceItemHolder.deviceImage.showMrImage(displayItem.imageResId, false, true);
        CheckBox checkBox = deviceItemHolder.checkBox;
        if (checkBox != null) {
            checkBox.setChecked(displayItem.checked);
            deviceItemHolder.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On every API level, a NO_POSITION result ends the click with no state
                    // change.
                    final int checkedItemPosition;
                    // The position is read at click time rather than captured at bind, because
                    // rows can move after binding. getBindingAdapterPosition is used from API
                    // level R on, and getAdapterPosition before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        checkedItemPosition = deviceItemHolder.getBindingAdapterPosition();
                        if (checkedItemPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                    } else {
                        checkedItemPosition = deviceItemHolder.getAdapterPosition();
                        if (checkedItemPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                    }

                    // The cast expects a device row, and only device holders get this click
                    // listener.
                    DeviceItem checkedItem = (DeviceItem) getDisplayItem(checkedItemPosition);
                    // Without a listener, the click leaves both the box and the item as they were.
                    if (listener != null) {
                        boolean isChecked;
                        if (deviceItemHolder.checkBox.isChecked()) {
                            isChecked = !listener.canCheck(checkedItem, checkedItemPosition);
                        } else {
                            isChecked = listener.canUncheck(checkedItem, checkedItemPosition);
                        }
                        // Box and item are set together, so a later rebind, which reads checked,
                        // shows the same state.
                        deviceItemHolder.checkBox.setChecked(isChecked);
                        checkedItem.checked = isChecked;
                    }
                }
            });
        }
    }

    protected void bindSectionHeader(@NonNull SectionHeaderHolder sectionHeaderHolder, SectionHeader sectionHeader) {
        sectionHeaderHolder.titleText.setText(sectionHeader.text);
    }


    /**
     * Copies the entries out of the argument, so later changes to the caller's list do not reach
     * the adapter. A null argument fails in addAll after the old contents have already been
     * cleared.
     */
    public void setFreeDevices(List<DeviceItem> freeDevices) {
        this.freeDevices.clear();
        this.freeDevices.addAll(freeDevices);
        notifyDataSetChanged();
    }

    /**
     * Follows the same copy-and-redraw rule as setFreeDevices; an empty list also removes the
     * header row.
     */
    public void setGroupedDevices(List<DeviceItem> groupedDevices) {
        this.groupedDevices.clear();
        this.groupedDevices.addAll(groupedDevices);
        notifyDataSetChanged();
    }

    /**
     * Redraws the row at a display position, for example after its checked state changed.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Replacing the listener or setting it to null takes effect on the next tap, since
     * notifyHelpLinkClicked reads this field each time.
     */
    public void setHelpLinkClickListener(HelpLinkClickListener helpLinkClickListener) {
        this.helpLinkClickListener = helpLinkClickListener;
    }

    @Override
    public int getItemCount() {
        // The header is left out when there are no grouped devices: 3 free devices give 4 rows,
        // and adding 2 grouped devices gives 3 + 2 + 2 = 7, where the extra 2 are the description
        // and header rows.
        if (groupedDevices.size() == 0) {
            return freeDevices.size() + 1;
        }
        return freeDevices.size() + groupedDevices.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * View type codes used by the three methods below; SelectSpeakerProximityAdapter adds code 5,
     * so every code must stay distinct from it.
     */
    protected static final int ITEM_VIEW_TYPE_DEFAULT = 0;
    protected static final int ITEM_VIEW_TYPE_DESCRIPTION = 1;
    protected static final int ITEM_VIEW_TYPE_HEADER = 2;
    protected static final int ITEM_VIEW_TYPE_DISABLED = 3;
    protected static final int ITEM_VIEW_TYPE_ITEM = 4;

    @Override
    public int getItemViewType(int position) {
        DisplayItem item = getDisplayItem(position);
        if (item instanceof DescriptionText) {
            return ITEM_VIEW_TYPE_DESCRIPTION;
        } else if (item instanceof SectionHeader) {
            return ITEM_VIEW_TYPE_HEADER;
        } else if (item instanceof DeviceItem && ((DeviceItem) item).disabled) {
            return ITEM_VIEW_TYPE_DISABLED;
        } else if (item instanceof DeviceItem) {
            return ITEM_VIEW_TYPE_ITEM;
        }
        SpLog.debug(LOG_TAG, "Default view type");
        return ITEM_VIEW_TYPE_DEFAULT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DisplayItem item = getDisplayItem(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_VIEW_TYPE_DESCRIPTION:
                bindDescriptionText((DescriptionTextHolder) holder, (DescriptionText) item, mode);
                break;
            case ITEM_VIEW_TYPE_DISABLED:
            case ITEM_VIEW_TYPE_ITEM:
                bindDeviceItem((DeviceItemHolder) holder, (DeviceItem) item, checkedChangeListener);
                break;
            case ITEM_VIEW_TYPE_HEADER:
                bindSectionHeader((SectionHeaderHolder) holder, (SectionHeader) item);
                break;
            default:
                SpLog.debug(LOG_TAG, "Wrong view type");
                break;

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate;
        switch (viewType) {
            case ITEM_VIEW_TYPE_DESCRIPTION:
                inflate = LayoutInflater.from(context).inflate(R.layout.n2, parent, false);
                return new DescriptionTextHolder(inflate);
            case ITEM_VIEW_TYPE_HEADER:
                inflate = LayoutInflater.from(context).inflate(R.layout.l2, parent, false);
                return new SectionHeaderHolder(inflate);
            case ITEM_VIEW_TYPE_DISABLED:
                switch (mode) {
                    case BT_MC_GROUP_CREATE:
                    case BT_SP_GROUP_CREATE:
                    case BT_BC_GROUP_CREATE:
                    case BT_PC_GROUP_CREATE:
                        inflate = LayoutInflater.from(context).inflate(R.layout.j2, parent, false);
                        break;
                    default:
                        inflate = LayoutInflater.from(context).inflate(R.layout.k2, parent, false);
                        break;
                }
                return new DeviceItemHolder(inflate);
            case ITEM_VIEW_TYPE_ITEM:
                switch (mode) {
                    case BT_MC_GROUP_CREATE:
                    case BT_SP_GROUP_CREATE:
                    case BT_BC_GROUP_CREATE:
                    case BT_PC_GROUP_CREATE:
                        inflate = LayoutInflater.from(context).inflate(R.layout.j2, parent, false);
                        break;
                    default:
                        inflate = LayoutInflater.from(context).inflate(R.layout.m2, parent, false);
                        break;
                }
                return new DeviceItemHolder(inflate);
        }
        SpLog.debug(LOG_TAG, "Wrong view type, null");
        return null;
    }

}
