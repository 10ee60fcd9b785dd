/*
 * Shows an ordered list of device and group cards in a RecyclerView, grouped by section, and keeps
 * that list in step with device updates. Callers add, replace or remove DeviceInfo entries through
 * addDevice, removeDevice and removeDeviceById, which edit displayedList and send the matching
 * RecyclerView notify call. findInsertPosition chooses where a card goes so the section order
 * holds. Binding runs from onBindViewHolder through updateViewHolder, which records the holder's
 * position and then calls bindDeviceInfo; that method resets the card, takes the group or single
 * layout, and lets the static helpers set icons, alpha, card color and text styles. refreshDevice
 * uses the recorded holders to rebind one visible card in place, and setClickListener has to be
 * called before holders are inflated, because each holder keeps the listener it was built with.
 */
package com.draratro.songpal.app.view.overview.adapter;

import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.model.device.PowerManager;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.TextViewUtil;
import com.draratro.songpal.app.view.DeviceImageView;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.overview.info.DeviceInfo;
import com.draratro.songpal.app.view.overview.info.GroupInfo;
import com.draratro.songpal.app.view.overview.info.SectionInfo;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class DeviceCardAdapter extends RecyclerView.Adapter<DeviceCardAdapter.DeviceCardViewHolder> {

    private static final String TAG = DeviceCardAdapter.class.getSimpleName();

    /**
     * Card views are filled in by ButterKnife from the ovs_row_device_list layout. A tap on the
     * whole card and a tap on the "see all" text both reach the listener with the adapter
     * position, each through its own callback.
     */
    public static class DeviceCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.container)
        CardView container;
        @BindView(R.id.dimg_vw_single)
        DeviceImageView dImgvSingle;
        @BindView(R.id.dimg_vw_mr_group)
        DeviceImageView dImgvMrGroup;
        @BindView(R.id.dimg_vw_mc_stereo_group)
        DeviceImageView dImgvMcStereoGroup;
        @BindView(R.id.dimg_vw_mc_surround_group)
        DeviceImageView dImgvMcSurroundGroup;
        @BindView(R.id.txtv_name)
        TextView txtvName;
        @BindView(R.id.txtv_status)
        TextView txtvStatus;
        @BindView(R.id.txtv_setup_needed_status)
        TextView setupNeededStatus;
        @BindView(R.id.txtv_see_all)
        TextView txtvSeeAll;
        @BindView(R.id.imgv_nw)
        ImageView imgvNwIcon;
        @BindView(R.id.imgv_bt)
        ImageView imgvBtIcon;
        @BindView(R.id.rl_src)
        RelativeLayout rlSource;
        @BindView(R.id.imgv_function)
        ImageView imgvFunction;
        @BindView(R.id.txtv_source_title)
        TextView txtvSourceTitle;

        /**
         * May be null when the adapter had no listener at inflation time; both click paths then
         * drop the event.
         */
        private final DeviceCardClickListener listener;

        public DeviceCardViewHolder(View view, DeviceCardClickListener l) {
            super(view);
            // Binding has to run before any annotated view field is read, because those fields
            // stay null until ButterKnife fills them.
            ButterKnife.bind(this, view);
            this.listener = l;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition returns NO_POSITION while the item is being removed or before
                // layout catches up; those taps are dropped so no stale index is reported.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onCardClicked(v, position);
                }
            }
        }

        /**
         * The "see all" text calls onCardSelected instead of onCardClicked. The UI log entry is
         * written whenever a listener exists, even if the position check then drops the callback.
         */
        @OnClick(R.id.txtv_see_all)
        void onClickSeeAll() {
            if (listener != null) {
                LoggerWrapper.logUiPartClicked(AlUiPart.GROUP_SEE_ALL);
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onCardSelected(position);
                }
            }
        }
    }

    // List members are the displayed cards
    private final List<DeviceInfo> displayedList = new ArrayList<>();
    // Key: position in the displayedList, Value: view holder in that position.
    private final WeakHashMap<Integer, DeviceCardViewHolder> viewHolders = new WeakHashMap<>();

    /**
     * Read only by inflateViewHolder, so a listener set after some holders exist does not reach
     * those holders.
     */
    @Nullable
    private DeviceCardClickListener clickListener;

    @Override
    public DeviceCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every card uses the same layout and holder type.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DeviceCardViewHolder holder, int position) {
        updateViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return displayedList.size();
    }

    /**
     * The holder is registered under its position before binding, so refreshDevice can find it
     * later. Positions past the list size are logged instead of bound.
     */
    public void updateViewHolder(@NonNull DeviceCardViewHolder holder, int position) {

        registerHolder(holder, position);

        if (position <= displayedList.size()) {
            DeviceInfo device = displayedList.get(position);
            bindDeviceInfo(device, holder);
        } else {
            SpLog.error(TAG, "position " + position + " > mDisplayedList.size() " + displayedList.size());
        }
    }

    /**
     * Only holders inflated after this call get the listener; holders that already exist keep the
     * one they were built with.
     */
    public void setClickListener(@NonNull DeviceCardClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * indexOf relies on DeviceInfo.equals. The holder recorded for that index is rebound only if
     * it still reports the same adapter position, because a recycled holder may now show a
     * different card. Binding here calls bindDeviceInfo directly instead of notifyItemChanged, and
     * cards that are not on screen are skipped; they are rebound when RecyclerView binds them
     * again.
     */
    public void refreshDevice(@NonNull DeviceInfo targetDevice) {

        int index = displayedList.indexOf(targetDevice);

        if (index != -1) {
            DeviceCardViewHolder holder = viewHolders.get(index);
            if (holder != null && holder.getAdapterPosition() == index) {
                bindDeviceInfo(targetDevice, holder);
            } else {
                SpLog.debug(TAG, "ViewHolder not visible");
            }
        }
    }

    /**
     * Linear scan by device id that counts group cards as well as single cards, unlike
     * removeDeviceById.
     */
    public boolean containsDevice(@NonNull DeviceId targetDeviceId) {
        for (DeviceInfo deviceInfo : displayedList) {
            if (deviceInfo.getDeviceId().equals(targetDeviceId)) {
                return true;
            }
        }
        return false;
    }

    public void removeDevice(@NonNull DeviceInfo deviceInfo) {
        // remove(Object) drops the first equal element, which is the same one indexOf found, so
        // the notified index matches the removed entry.
        int removeIndex = displayedList.indexOf(deviceInfo);

        if (removeIndex != -1) {
            displayedList.remove(deviceInfo);
            notifyItemRemoved(removeIndex);
        }
    }

    /**
     * Removes only the first single card (no group info) with this id; group cards that carry the
     * same device id stay in the list.
     */
    public void removeDeviceById(@NonNull DeviceId deviceId) {

        DeviceInfo removedList = null;

        for (DeviceInfo deviceInfo : displayedList) {
            if (deviceInfo.getDeviceId().equals(deviceId)
                    && deviceInfo.getGroupInfo() == null) {
                removedList = deviceInfo;
                break;
            }
        }
        if (removedList != null) {
            removeDevice(removedList);
        }
    }

    public DeviceCardViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ovs_row_device_list, parent, false);
        return new DeviceCardViewHolder(v, clickListener);
    }

    /**
     * Covers three cases. A new card is inserted at its section position. A card already present
     * in the same section is replaced in place with notifyItemChanged. A card whose section or
     * history key changed is removed and then inserted again, because its place in the list
     * depends on both.
     */
    @UiThread
    public void addDevice(@Nullable DeviceInfo device) {
        if (device == null) {
            SpLog.debug(TAG, "Null information cannot be added");
            return;
        }

        // "Existing" means an entry equal by DeviceInfo.equals; the stored object is swapped for
        // the newer one passed in.
        int existingIndex = displayedList.indexOf(device);

        if (existingIndex < 0) {

            int insertIndex = findInsertPosition(device);
            if (insertIndex >= 0) {
                displayedList.add(insertIndex, device);
                notifyItemInserted(insertIndex);
            } else {
                SpLog.error(TAG, "No position for display: " + device.getDisplayName());
            }

        } else {
            DeviceInfo oldDeviceInfo = displayedList.get(existingIndex);
            if (oldDeviceInfo == null) {
                displayedList.set(existingIndex, device);
                notifyItemChanged(existingIndex);
            } else {

                if (isSameSection(oldDeviceInfo, device)) {
                    displayedList.set(existingIndex, device);
                    notifyItemChanged(existingIndex);
                } else {
                    // The old entry is removed before findInsertPosition runs, so the search only
                    // sees the remaining cards. For example, a HISTORICAL card at index 2 whose
                    // key changes is taken out and then placed by comparing its new key with the
                    // others.
                    displayedList.remove(existingIndex);
                    notifyItemRemoved(existingIndex);

                    int insertIndex = findInsertPosition(device);
                    if (insertIndex >= 0) {
                        displayedList.add(insertIndex, device);
                        notifyItemInserted(insertIndex);
                    } else {
                        SpLog.error(TAG, "No position for display: " + device.getDisplayName());
                    }
                }
            }
        }
    }

    /**
     * Empties the card list without any notify call, so no adapter observer is told about it from
     * here.
     */
    public void clear() {
        displayedList.clear();
    }

    @NonNull
    public Set<DeviceInfo> getSingleDevices() {

        // LinkedHashSet keeps display order and drops entries that are equal by DeviceInfo.equals.
        Set<DeviceInfo> singleDevices = new LinkedHashSet<>();

        for (DeviceInfo deviceInfo : displayedList) {
            if (deviceInfo.getGroupInfo() == null) {
                singleDevices.add(deviceInfo);
            }
        }
        return singleDevices;
    }

    @Nullable
    public DeviceInfo getDevice(int position) {
        // Any position at or beyond the list size returns null with a debug log.
        if (displayedList.size() <= position) {
            SpLog.debug(TAG, "Invalid position, return null: " + position);
            return null;
        }

        return displayedList.get(position);
    }

    @NonNull
    public Set<DeviceInfo> getDevicesInDisplayOrder() {
        Set<DeviceInfo> singleDevice = new LinkedHashSet<>();
        Set<DeviceInfo> multiDeviceWithHeadphone = new LinkedHashSet<>();

        for (DeviceInfo deviceInfo : displayedList) {
            GroupInfo groupInfo = deviceInfo.getGroupInfo();
            if (groupInfo != null) {
                switch (groupInfo.getGroupType()) {
                    case GROUP_MC_STEREO:
                    case GROUP_MC_SURROUND:
                        multiDeviceWithHeadphone.add(deviceInfo);
                        break;
                    default:
                        singleDevice.add(deviceInfo);
                        break;
                }
            } else {
                singleDevice.add(deviceInfo);
            }
        }

        singleDevice.addAll(multiDeviceWithHeadphone);

        return singleDevice;
    }

    /**
     * Tells addDevice whether an updated card can keep its index. Sections must match by identity.
     * For HISTORICAL cards the history keys must also be equal and non-null, so an old card with a
     * null key always counts as moved.
     */
    private boolean isSameSection(@NonNull DeviceInfo oldDevice, @NonNull DeviceInfo newDevice) {
        if (oldDevice.getSection() != newDevice.getSection()) {
            return false;
        }
        if (oldDevice.getSection() == SectionInfo.HISTORICAL) {
            return oldDevice.getHistoryKey() != null && oldDevice.getHistoryKey().equals(newDevice.getHistoryKey());
        }

        return true;
    }

    /**
     * Used only for BLE cards: shows the setup-needed text in place of the status text and
     * connection icons, and gives the card a white background.
     */
    private static void showSetupNeededState(@NonNull DeviceCardViewHolder holder) {

        holder.setupNeededStatus.setVisibility(View.VISIBLE);
        holder.dImgvSingle.setEnabled(true);
        holder.imgvNwIcon.setVisibility(View.GONE);
        holder.imgvBtIcon.setVisibility(View.GONE);
        holder.txtvStatus.setVisibility(View.GONE);
        holder.container.setCardBackgroundColor(ContextCompat.getColor(SongPal.getAppContext(),
                        R.color.CardWhite));
    }

    /**
     * Group cards show fixed connected drawables chosen by group type, not the live connection
     * state that updateConnectionIcons reads for single cards.
     */
    private static void showConnectionIcons(@NonNull DeviceCardViewHolder holder, boolean isNwShown, boolean isBtShown) {
        holder.setupNeededStatus.setVisibility(View.GONE);
        holder.txtvStatus.setVisibility(View.VISIBLE);

        if (isNwShown) {
            holder.imgvNwIcon.setVisibility(View.VISIBLE);
            holder.imgvNwIcon.setImageResource(R.drawable.s_cmn_ic_nw);
        } else {
            holder.imgvNwIcon.setVisibility(View.GONE);
        }

        if (isBtShown) {
            holder.imgvBtIcon.setVisibility(View.VISIBLE);
            holder.imgvBtIcon.setImageResource(R.drawable.s_cmn_ic_bt);
        } else {
            holder.imgvBtIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Requires non-null group info. MR groups use the capability-based image id passed in. MC and
     * BTMC groups use the per-device image from getImageIdForDevice, and both BTMC types reuse the
     * stereo view. For an unknown type the error is logged and no group image is shown, since
     * bindDeviceInfo has already hidden all of them.
     */
    private static void updateGroupImage(@NonNull DeviceInfo deviceInfo, int imageId, @NonNull DeviceCardViewHolder holder) {

        GroupInfo.UIGroupType groupType = deviceInfo.getGroupInfo().getGroupType();
        switch (groupType) {
            case GROUP_MR:
                holder.dImgvMrGroup.setVisibility(View.VISIBLE);
                holder.dImgvMrGroup.setGroupImage(imageId, true, true, groupType);
                break;
            case GROUP_MC_STEREO:
                int imageIdWithoutCase = DeviceInfoUtil.getImageIdForDevice(deviceInfo.getDevice());
                holder.dImgvMcStereoGroup.setVisibility(View.VISIBLE);
                holder.dImgvMcStereoGroup.setGroupImage(imageIdWithoutCase, true, true, groupType);
                break;
            case GROUP_MC_SURROUND:
                int imageIdWithoutCase2 = DeviceInfoUtil.getImageIdForDevice(deviceInfo.getDevice());
                holder.dImgvMcSurroundGroup.setVisibility(View.VISIBLE);
                holder.dImgvMcSurroundGroup.setGroupImage(imageIdWithoutCase2, true, true, groupType);
                break;
            case GROUP_BTMC_STEREO:
            case GROUP_BTMC_DOUBLE:
                int imageIdWithoutCase3 = DeviceInfoUtil.getImageIdForDevice(deviceInfo.getDevice());
                holder.dImgvMcStereoGroup.setVisibility(View.VISIBLE);
                holder.dImgvMcStereoGroup.setGroupImage(imageIdWithoutCase3, true, true, groupType);
                break;
            default:
                SpLog.error(TAG, "updateViewHolder: unexpected group type " + groupType);
        }
    }

    private static void bindDeviceInfo(@NonNull DeviceInfo deviceInfo, @NonNull DeviceCardViewHolder holder) {

        // Image id comes from the capability; the single layout and MR groups use it.
        int imageId = DeviceInfoUtil.getImageId(deviceInfo.getCapability());

        // Every image view is hidden and enabled first, so a recycled holder does not keep the
        // previous card's image or state; one of them is then made visible below.
        holder.dImgvMrGroup.setVisibility(View.GONE);
        holder.dImgvMcStereoGroup.setVisibility(View.GONE);
        holder.dImgvMcSurroundGroup.setVisibility(View.GONE);
        holder.dImgvSingle.setVisibility(View.GONE);

        holder.dImgvMrGroup.setEnabled(true);
        holder.dImgvSingle.setEnabled(true);

        if (deviceInfo.getGroupInfo() != null) {
            // Layout for Groups
            holder.txtvSeeAll.setText(TextViewUtil.decorate(holder.txtvSeeAll.getText().toString()));
            holder.txtvSeeAll.setVisibility(View.VISIBLE);
            holder.txtvName.setText(deviceInfo.getGroupInfo().getName());

            updateGroupImage(deviceInfo, imageId, holder);

            // Network-based groups (MR, MC stereo, MC surround) show the network icon and a
            // function icon. Bluetooth groups show only the BT icon and leave the function icon
            // untouched.
            GroupInfo.UIGroupType groupType = deviceInfo.getGroupInfo().getGroupType();
            switch (groupType) {
                case GROUP_MR:
                case GROUP_MC_STEREO:
                case GROUP_MC_SURROUND:
                    showConnectionIcons(holder, true, false);
                    updateFunctionIcon(deviceInfo, holder);
                    break;

                case GROUP_BTMC_STEREO:
                case GROUP_BTMC_DOUBLE:
                    showConnectionIcons(holder, false, true);
                    break;

                default:
                    SpLog.debug(TAG, "unexpected group type");
                    break;
            }

            // Runs after the icons are set so the alpha and card style apply to the views just
            // shown; it also sets the group text styles through applyCardStyle.
            applyDimming(deviceInfo, holder);

        } else {
            holder.dImgvSingle.setImage(imageId, false, true);

            holder.txtvSeeAll.setVisibility(View.GONE);
            holder.dImgvSingle.setVisibility(View.VISIBLE);
            holder.txtvName.setText(deviceInfo.getDisplayName());

            // BLE cards skip connection and power handling and get full alpha and the default
            // style, because they have no power state to show yet.
            if (deviceInfo.getSection() == SectionInfo.BLE) {
                showSetupNeededState(holder);
                resetTextStyle(holder);

            } else {
                // A card with no live device object shows a disabled image.
                if (deviceInfo.getDevice() != null) {
                    holder.dImgvSingle.setEnabled(true);
                } else {
                    holder.dImgvSingle.setEnabled(false);
                }

                updateConnectionIcons(deviceInfo, holder);
                updateFunctionIcon(deviceInfo, holder);
                // Runs last for single cards because applyPowerStyle inside it sets the card color
                // and text appearance, overriding the styles set by earlier steps.
                applyPowerAlpha(deviceInfo, holder);
            }
        }
        // Runs for both layouts after everything else, so it can hide the function icon and source
        // title that updateFunctionIcon just filled in.
        updateSourceVisibility(deviceInfo, holder);
    }

    /**
     * Sets full alpha on the single image, MR image and name, a white card and the blue bold name
     * style. setTextAppearance(int) only exists from API 23 (M), so older versions use the Context
     * overload.
     */
    private static void resetTextStyle(@NonNull DeviceCardViewHolder holder) {

        View imageViews[] = new View[] {
                holder.dImgvSingle, holder.dImgvMrGroup, holder.txtvName
        };

        for (View imageView : imageViews) {
            imageView.setAlpha(1.0f);
        }

        holder.container.setCardBackgroundColor(ContextCompat.getColor
                        (SongPal.getAppContext(), R.color.CardWhite));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            holder.txtvName.setTextAppearance(SongPal.getAppContext(), R.style.LW_Blue_Bold); // target group name
        } else {
            holder.txtvName.setTextAppearance(R.style.LW_Blue_Bold); // target group name
        }
    }

    /**
     * Keeps at most one entry per holder. If the holder is already recorded at this position,
     * nothing changes. If it is recorded at another position, that entry is removed and the holder
     * is put under the new one. For example, holder H recorded at 3 and rebound to 5 leaves only 5
     * → H. put also replaces any other holder stored under the same position.
     */
    private void registerHolder(@NonNull DeviceCardViewHolder holder, int position) {
        // Clear list of those that hold null
        // and ensure that only the targetHolder is assigned only to the targetPosition
        boolean shouldAdd = true;

        for (final Iterator<Map.Entry<Integer, DeviceCardViewHolder>> iterator =
             viewHolders.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Integer, DeviceCardViewHolder> item = iterator.next();

            if (item.getValue() == null) {
                iterator.remove();
            }

            if (item.getValue() == holder) {
                // This holder is already associated with a position

                if (item.getKey() == position) {
                    // Associated with the current position. We are done.
                    shouldAdd = false;
                    break;
                } else {
                    // Associated with a different position - replace it
                    iterator.remove();
                }
            }
        }
        if (shouldAdd) {
            viewHolders.put(position, holder);
        }
    }

    /**
     * Power not ON, or an unsupported source, hides the icon and shows the unsupported-operation
     * text. Otherwise a positive tint value is used as a background resource id (0 means no
     * background change), the drawable is shown when present, and the source title is set.
     */
    private static void updateFunctionIcon(@NonNull DeviceInfo deviceInfo,
            @NonNull DeviceCardViewHolder holder) {
        if (deviceInfo.getPowerState() != PowerManager.State.ON ||
                deviceInfo.isSourceUnsupported()) {
            holder.imgvFunction.setVisibility(View.GONE);
            holder.txtvSourceTitle.setText(R.string.DREAM_Devicelist_Text_Operation_Unsupported_1);
        } else {
            if (deviceInfo.getFunctionIcon() != null) {
                if (deviceInfo.getFunctionIcon().getTint() > 0) {
                    holder.imgvFunction.setBackgroundResource(deviceInfo.getFunctionIcon().getTint());
                }
                holder.imgvFunction.setImageDrawable(deviceInfo.getFunctionIcon().getIcon());
                holder.imgvFunction.setVisibility(View.VISIBLE);
            } else {
                holder.imgvFunction.setImageDrawable(null);
                holder.imgvFunction.setVisibility(View.GONE);
            }
            holder.txtvSourceTitle.setText(deviceInfo.getSourceTitle());
        }
    }

    /**
     * The whole source row is hidden when the source is unsupported, for BLE cards, for
     * unavailable groups, or when the source is flagged hidden. && binds tighter than ||, so the
     * group test is one term. Otherwise ON and STANDBY show the row and title, and OFF hides only
     * the row.
     */
    private static void updateSourceVisibility(@NonNull DeviceInfo deviceInfo,
            @NonNull DeviceCardViewHolder holder) {

        if (deviceInfo.isSourceUnsupported() ||
                deviceInfo.getSection() == SectionInfo.BLE ||
                deviceInfo.getGroupInfo() != null && !deviceInfo.getGroupInfo().isAvailable() ||
                deviceInfo.isSourceHidden()
                ) {
            holder.rlSource.setVisibility(View.GONE);
            holder.imgvFunction.setVisibility(View.GONE);
            holder.txtvSourceTitle.setVisibility(View.GONE);
        } else {
            switch (deviceInfo.getPowerState()) {
                case ON:
                    holder.txtvSourceTitle.setVisibility(View.VISIBLE);
                    holder.rlSource.setVisibility(View.VISIBLE);
                    break;
                case STANDBY:
                    holder.txtvSourceTitle.setVisibility(View.VISIBLE);
                    holder.rlSource.setVisibility(View.VISIBLE);
                    break;
                case OFF:
                    holder.rlSource.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Keeps the section order: BLE cards at index 0, then HISTORICAL cards, then MC and
     * NON_HISTORICAL cards, with NON_HISTORICAL cards appended at the end. Any other section
     * returns -1, which addDevice logs.
     */
    private int findInsertPosition(@NonNull DeviceInfo deviceInfo) {

        int position = -1;

        if (deviceInfo.getSection() == SectionInfo.BLE) {
            position = 0;
        } else if (deviceInfo.getSection() == SectionInfo.NON_HISTORICAL) {
            position = displayedList.size();
        } else if (deviceInfo.getSection() == SectionInfo.HISTORICAL) {

            // HISTORICAL cards are kept in descending key order. A new card goes before the first
            // HISTORICAL card whose key is less than or equal to its own, or before the first MC
            // or NON_HISTORICAL card, whichever comes first; BLE cards are passed over. For
            // example, with keys [5, 3], adding 4 compares 4 with 5 (less, go on), then 4 with 3
            // (greater or equal), and returns that card's index, 1. If either key is null, no key
            // comparison is made.
            for (DeviceInfo eachItem : displayedList) {
                if (eachItem.getSection() == SectionInfo.MC
                        || eachItem.getSection() == SectionInfo.NON_HISTORICAL) {
                    position = displayedList.indexOf(eachItem);
                    break;
                } else if (eachItem.getSection() == SectionInfo.HISTORICAL) {
                    if (deviceInfo.getHistoryKey() != null && eachItem.getHistoryKey() != null) {
                        if (deviceInfo.getHistoryKey().compareTo(eachItem.getHistoryKey()) >= 0) {
                            position = displayedList.indexOf(eachItem);
                            break;
                        }
                    }
                }
            }

            if (position < 0) {
                // Section is historical. Put it at the bottom in any case.
                position = displayedList.size();
            }
        } else if (deviceInfo.getSection() == SectionInfo.MC) {

            // A new MC card goes ahead of the first MC or NON_HISTORICAL card, so newer MC cards
            // appear before older ones.
            for (DeviceInfo eachItem : displayedList) {
                if (eachItem.getSection() == SectionInfo.MC
                        || eachItem.getSection() == SectionInfo.NON_HISTORICAL) {
                    position = displayedList.indexOf(eachItem);
                    break;
                }
            }

            if (position < 0) {
                // No MC or non-historical card yet. Put it at the bottom.
                position = displayedList.size();
            }
        }

        return position;
    }

    /**
     * Each icon stays visible. It shows a transparent color when the capability is missing, the
     * solid drawable when that link is connected, and the "_g" drawable otherwise. The network
     * icon also shows solid when the source is unsupported, even with no live device.
     */
    private static void updateConnectionIcons(@NonNull DeviceInfo deviceInfo,
            @NonNull DeviceCardViewHolder holder) {
        holder.setupNeededStatus.setVisibility(View.GONE);
        holder.imgvNwIcon.setVisibility(View.VISIBLE);
        holder.imgvBtIcon.setVisibility(View.VISIBLE);
        holder.txtvStatus.setVisibility(View.VISIBLE);

        Capability capability = deviceInfo.getCapability();

        int nwResId;
        if (DeviceUtil.hasNetworkCapability(capability)) {
            if ((deviceInfo.getDevice() != null && deviceInfo.getDevice().isNetworkConnected())
                    || deviceInfo.isSourceUnsupported()) {
                nwResId = R.drawable.s_cmn_ic_nw;
            } else {
                nwResId = R.drawable.s_cmn_ic_nw_g;
            }
        } else {
            nwResId = android.R.color.transparent;
        }
        holder.imgvNwIcon.setImageResource(nwResId);

        int btResId;
        if (DeviceUtil.hasBtCapability(capability)) {
            if (deviceInfo.getDevice() != null && deviceInfo.getDevice().isBtConnected()) {
                btResId = R.drawable.s_cmn_ic_bt;
            } else {
                btResId = R.drawable.s_cmn_ic_bt_g;
            }
        } else {
            btResId = android.R.color.transparent;
        }
        holder.imgvBtIcon.setImageResource(btResId);
    }

    /**
     * Requires non-null group info. Available and ON: everything at full alpha. Available and
     * STANDBY: text and icons full, group images at 0.2. Other power states of an available group
     * leave alpha unchanged here. Unavailable: text and icons at 0.4, images at 0.2. "See all" is
     * always at full alpha.
     */
    private static void applyDimming(@NonNull DeviceInfo deviceInfo, @NonNull DeviceCardViewHolder holder) {

        View statusIcons[] = new View[] {
                holder.imgvNwIcon, holder.imgvBtIcon, holder.txtvStatus, holder.txtvName
        };

        View imageViews[] = new View[] {
                holder.dImgvSingle, holder.dImgvMrGroup, holder.dImgvMcStereoGroup,
                holder.dImgvMcSurroundGroup
        };

        holder.txtvSeeAll.setAlpha(1.0f);

        if (deviceInfo.getGroupInfo().isAvailable()) {
            if (deviceInfo.getPowerState().equals(PowerManager.State.ON)) {
                for (View statusIcon : statusIcons) {
                    statusIcon.setAlpha(1.0f);
                }

                for (View imageView : imageViews) {
                    imageView.setAlpha(1.0f);
                }
            } else if (deviceInfo.getPowerState().equals(PowerManager.State.STANDBY)) {
                for (View statusIcon : statusIcons) {
                    statusIcon.setAlpha(1.0f);
                }

                for (View imageView : imageViews) {
                    imageView.setAlpha(0.2f);
                }
            }
        } else {
            for (View statusIcon : statusIcons) {
                statusIcon.setAlpha(0.4f);
            }

            for (View imageView : imageViews) {
                imageView.setAlpha(0.2f);
            }
        }

        applyCardStyle(deviceInfo, holder);
    }

    /**
     * Text and icons are at full alpha for ON and STANDBY and at 0.4 for OFF. Only the single and
     * MR images are dimmed: full for ON, 0.2 for STANDBY and OFF.
     */
    private static void applyPowerAlpha(@NonNull DeviceInfo deviceInfo, @NonNull DeviceCardViewHolder holder) {
        View statusIcons[] = new View[] {
                holder.imgvBtIcon, holder.imgvNwIcon, holder.txtvStatus, holder.txtvName,
                holder.txtvSeeAll
        };

        View imageViews[] = new View[] {
                holder.dImgvSingle, holder.dImgvMrGroup
        };

        for (View statusIcon : statusIcons) {
            switch (deviceInfo.getPowerState()) {
                case ON:
                case STANDBY:
                    statusIcon.setAlpha(1.0f);
                    break;
                case OFF:
                    statusIcon.setAlpha(0.4f);
                    break;
            }
        }

        for (View imageView : imageViews) {
            switch (deviceInfo.getPowerState()) {
                case ON:
                    imageView.setAlpha(1.0f);
                    break;
                case STANDBY:
                case OFF:
                    imageView.setAlpha(0.2f);
                    break;
            }
        }

        applyPowerStyle(deviceInfo, holder);
    }

    private static void applyCardStyle(@NonNull DeviceInfo deviceInfo, @NonNull DeviceCardViewHolder holder) {
        // Available groups get a white card and unavailable groups a gray one. The text styles do
        // not depend on power state, unlike applyPowerStyle for single cards.
        if (deviceInfo.getGroupInfo().isAvailable()) {
            holder.container.setCardBackgroundColor(ContextCompat.getColor
                    (SongPal.getAppContext(), R.color.CardWhite));
        } else {
            holder.container.setCardBackgroundColor(ContextCompat.getColor
                        (SongPal.getAppContext(), R.color.CardGray));
        }

        // The API 23 split matches resetTextStyle: only M and later have the
        // setTextAppearance(int) overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            holder.txtvName.setTextAppearance(SongPal.getAppContext(), R.style.LW_Blue_Bold); // target group name
            holder.txtvStatus.setTextAppearance(SongPal.getAppContext(), R.style.LW_Gray_Bold); // Status
            holder.txtvSeeAll.setTextAppearance(SongPal.getAppContext(), R.style.LW_Dark_gray_Bold); // See All
        } else {
            holder.txtvName.setTextAppearance(R.style.LW_Blue_Bold); // target group name
            holder.txtvStatus.setTextAppearance(R.style.LW_Gray_Bold); // Status
            holder.txtvSeeAll.setTextAppearance(R.style.LW_Dark_gray_Bold); // See All
        }
    }


    private static void applyPowerStyle(@NonNull DeviceInfo deviceInfo, @NonNull DeviceCardViewHolder holder) {
        // The style ids stay 0 if the power state matches none of the cases below.
        int statusId = 0;
        int nameId = 0;
        int seeAllId = 0;

        // ON and STANDBY give a white card and OFF a gray one. The name and status styles are the
        // same in every state; only the "see all" style changes.
        switch (deviceInfo.getPowerState()) {
            case ON:
                nameId = R.style.LW_Blue_Bold; // target group name
                statusId = R.style.LW_Gray_Bold; // Status
                seeAllId = R.style.LW_Dark_gray_Bold; // See All

                holder.container.setCardBackgroundColor(ContextCompat.getColor
                        (SongPal.getAppContext(), R.color.CardWhite));
                break;

            case STANDBY:
                nameId = R.style.LW_Blue_Bold; // target group name
                statusId = R.style.LW_Gray_Bold; // Status
                seeAllId = 2131427753; // See All

                holder.container.setCardBackgroundColor(ContextCompat.getColor
                        (SongPal.getAppContext(), R.color.CardWhite));
                break;

            case OFF:
                nameId = R.style.LW_Blue_Bold; // target group name
                statusId = R.style.LW_Gray_Bold; // Status
                seeAllId = 2131427756; // See All

                holder.container.setCardBackgroundColor(ContextCompat.getColor(SongPal.getAppContext(), R.color.CardGray));
                break;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            holder.txtvName.setTextAppearance(SongPal.getAppContext(), nameId);
            holder.txtvStatus.setTextAppearance(SongPal.getAppContext(), statusId);
            holder.txtvSeeAll.setTextAppearance(SongPal.getAppContext(), seeAllId);
        } else {
            holder.txtvName.setTextAppearance(nameId);
            holder.txtvStatus.setTextAppearance(statusId);
            holder.txtvSeeAll.setTextAppearance(seeAllId);
        }
    }
}
