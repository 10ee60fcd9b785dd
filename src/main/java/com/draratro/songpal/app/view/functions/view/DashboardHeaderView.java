/*
 * Header for the dashboard, holding a zone spinner and one DeviceImageView per family of group
 * types. Every public setter first resolves the image view for the given UIGroupType through
 * getGroupImageView, then writes icons, battery gauges, texts or layouts into that view's
 * children. Clicks and spinner selections are forwarded to an optional OnDashboardHeaderAction
 * listener. setupZoneSpinner must run before updateZones or getZonePosition, which use the adapter
 * it creates. The handle button only takes effect once it has been passed in through
 * setBtnHandleGroup.
 */
package com.draratro.songpal.app.view.functions.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.j2objc.information.param.battery.ChargingStatus;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.group.BtMcGroupInfo;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.view.DashboardDeviceImageView;
import com.draratro.songpal.app.view.DeviceImageView;
import com.draratro.songpal.app.view.GroupPosition;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.functions.ZoneListAdapter;
import com.draratro.songpal.util.SpLog;

import java.util.List;

/**
 * Dashboard header view with zone spinner and group device images.
 */
public class DashboardHeaderView extends RelativeLayout {

    private static final String TAG = "DashboardHeaderView";

    /**
     * Chosen in initView between two layout views depending on whether TalkBack was on at
     * construction; turning TalkBack on or off later does not swap it.
     */
    private Spinner zoneSpinner;
    private ZoneListAdapter zoneAdapter;
    /**
     * Supplied from outside through setBtnHandleGroup and null until then. Scroll fading and
     * updateHandleButton skip it while it is null.
     */
    private Button handleButton;
    private RelativeLayout headerLayout;

    /**
     * May be null; every callback path checks it before use.
     */
    private OnDashboardHeaderAction actionListener;

    /**
     * onZoneSelected receives the spinner position. onInfoRequested is raised by the info link
     * shown by either battery setter.
     */
    public interface OnDashboardHeaderAction {
        void onZoneSelected(int index);

        void onHandleGroup();

        void onInfoRequested();
    }

    public DashboardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * A null view is ignored, because the chosen image view may not contain this icon. When
     * visible, the active flag picks a drawable and a matching content description. When hidden,
     * the drawable is cleared and the view is set to GONE.
     */
    private void setPrimaryIcon(ImageView imageView, boolean isVisible, boolean isActive) {
        if (imageView == null) {
            return;
        }
        if (isVisible) {
            imageView.setVisibility(VISIBLE);
            if (isActive) {
                imageView.setImageResource(R.drawable.H);
                imageView.setContentDescription(getResources().getString(R.string.i3));
            } else {
                imageView.setImageResource(R.drawable.Z0);
                imageView.setContentDescription(getResources().getString(R.string.j3));
            }
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(GONE);
        }
    }

    /**
     * Maps group types onto six image views, several types sharing one view. For example
     * GROUP_BTMC_STEREO, GROUP_BTMC_DOUBLE and GROUP_BT_STEREO_PAIR all resolve to the same view.
     * null, SINGLE and any unlisted type resolve to the same view as SINGLE. findViewById yields
     * null if the inflated layout lacks the id.
     */
    private DeviceImageView getGroupImageView(UIGroupType groupType) {
        if (groupType == null) {
            return findViewById(R.id.t6);
        }
        switch (groupType) {
            case GROUP_BTMC_STEREO:
            case GROUP_BTMC_DOUBLE:
            case GROUP_BT_STEREO_PAIR:
                return findViewById(R.id.o6);
            case GROUP_BT_BROADCAST:
            case GROUP_BT_PARTY_CONNECT:
                return findViewById(R.id.p6);
            case GROUP_MC_STEREO:
                return findViewById(R.id.q6);
            case GROUP_MC_SURROUND:
                return findViewById(R.id.r6);
            case GROUP_MR:
                return findViewById(R.id.s6);
            case SINGLE:
            default:
                return findViewById(R.id.t6);
        }
    }

    private void initView() {
        // Inflates the header layout with this view as its parent, so the ids looked up below and
        // later are children of this view.
        View.inflate(getContext(), R.layout.W0, this);

        headerLayout = findViewById(R.id.kb);

        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            zoneSpinner = findViewById(R.id.tc);
        } else {
            zoneSpinner = findViewById(R.id.sc);
        }
    }

    /**
     * Wired as the info link's click handler by setBatteryStatus.
     */
    private void onSecondaryInfoClick(View view) {
        if (actionListener != null) {
            actionListener.onInfoRequested();
        }
    }

    /**
     * Wired as the info link's click handler by setDualBatteryStatus.
     */
    private void onInfoClick(View view) {
        if (actionListener != null) {
            actionListener.onInfoRequested();
        }
    }

    private void onHandleButtonClick(View view) {
        if (actionListener != null) {
            actionListener.onHandleGroup();
        }
    }

    /**
     * Anything other than an AppBarLayout is ignored. Each call registers a further listener, so
     * calling twice fades the header twice per offset change.
     */
    public void attachAppBarListener(View appBar, String title) {
        if (appBar == null || !(appBar instanceof AppBarLayout)) {
            return;
        }
        ((AppBarLayout) appBar).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                updateHeaderOnScroll(appBarLayout, offset, title);
            }
        });
    }

    private void updateHeaderOnScroll(AppBarLayout appBarLayout, int offset, String title) {
        // Offset runs from 0 when expanded down to minus the total scroll range when collapsed.
        // With a range of 200 and an offset of -50, fraction is 0.25 and alpha 0.75. At -200,
        // fraction is 1 and alpha 0, and the title appears.
        float fraction = -offset / (float) appBarLayout.getTotalScrollRange();
        float alpha = 1.0f - fraction;
        setAlpha(alpha);
        if (handleButton != null) {
            handleButton.setAlpha(alpha);
        }
        // The activity title stays empty while any part of the header is visible. The cast
        // requires this view's context to be an Activity.
        if (fraction < 1.0f) {
            SongPalToolbar.setActivityTitleText((Activity) getContext(), "");
        } else {
            SongPalToolbar.setActivityTitleText((Activity) getContext(), title);
        }
    }

    /**
     * Same show, hide and active logic as setPrimaryIcon, but with a different pair of drawables
     * and descriptions.
     */
    private void setSecondaryIcon(ImageView imageView, boolean isVisible, boolean isActive) {
        if (imageView == null) {
            return;
        }
        if (isVisible) {
            imageView.setVisibility(VISIBLE);
            if (isActive) {
                imageView.setImageResource(R.drawable.G);
                imageView.setContentDescription(getResources().getString(R.string.f3));
            } else {
                imageView.setImageResource(R.drawable.Y0);
                imageView.setContentDescription(getResources().getString(R.string.g3));
            }
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(GONE);
        }
    }

    /**
     * Changes only visibility and a fixed content description, never the drawable.
     */
    private void setIconVisible(ImageView imageView, boolean isVisible) {
        if (imageView == null) {
            return;
        }
        if (isVisible) {
            imageView.setVisibility(VISIBLE);
            imageView.setContentDescription(getResources().getString(R.string.h3));
        } else {
            imageView.setVisibility(GONE);
        }
    }

    public void setGroupCount(UIGroupType groupType, int wirelessDeviceCount) {
        // A chosen image view without a count text leaves the header unchanged. The count is
        // formatted into a string resource read through the application context.
        DeviceImageView chosenGroupImage = getGroupImageView(groupType);
        TextView countText = chosenGroupImage.getModelTextView(groupType);
        if (countText == null) {
            return;
        }
        String groupCountText = String.format(SongPal.getContext().getString(R.string.d3),
                wirelessDeviceCount);
        countText.setText(groupCountText);
    }

    public void setPrimaryGroupIcons(UIGroupType groupType, boolean isConnected, boolean isActive) {
        DeviceImageView chosenGroupImage = getGroupImageView(groupType);

        ImageView signalIcon = chosenGroupImage.getSignalIconView(groupType);
        ImageView wifiIcon = chosenGroupImage.getWifiIconView(groupType);
        ImageView castIcon = chosenGroupImage.getCastIconView(groupType);

        // All three icons get the same connected and active state. The content description is
        // refreshed only after they change, so it reflects the new icons.
        setPrimaryIcon(signalIcon, isConnected, isActive);
        setPrimaryIcon(wifiIcon, isConnected, isActive);
        setPrimaryIcon(castIcon, isConnected, isActive);

        chosenGroupImage.updateContentDescription(groupType);
    }

    /**
     * Each call creates and installs a fresh adapter. The listener forwards the raw spinner
     * position.
     */
    public void setupZoneSpinner() {
        zoneAdapter = new ZoneListAdapter(SongPal.getContext());
        zoneSpinner.setAdapter(zoneAdapter);
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (actionListener != null) {
                    actionListener.onZoneSelected(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    public void updateZones(List<Zone> zoneList) {
        // With one zone or none, the spinner is hidden and the adapter keeps its previous
        // contents. With two or more, the contents are replaced and redrawn.
        if (zoneList.size() > 1) {
            zoneSpinner.setVisibility(VISIBLE);
            zoneAdapter.clearZones();
            zoneAdapter.addZones(zoneList);
            zoneAdapter.notifyDataSetChanged();
        } else {
            zoneSpinner.setVisibility(GONE);
        }
    }

    public int getZonePosition(Zone zone) {
        // Returns whatever index the adapter's indexOf reports; the result can be passed to
        // setZone.
        return zoneAdapter.indexOf(zone);
    }

    public void setSecondaryGroupIcons(UIGroupType groupType, boolean isConnected, boolean isActive) {
        DeviceImageView chosenGroupImage = getGroupImageView(groupType);

        // Same pattern as setPrimaryGroupIcons, applied to the primary, secondary and tertiary
        // image slots.
        ImageView wirelessIcon = chosenGroupImage.getPrimaryImageView(groupType);
        ImageView repeaterIcon = chosenGroupImage.getSecondaryImageView(groupType);
        ImageView soundIcon = chosenGroupImage.getTertiaryImageView(groupType);

        setSecondaryIcon(wirelessIcon, isConnected, isActive);
        setSecondaryIcon(repeaterIcon, isConnected, isActive);
        setSecondaryIcon(soundIcon, isConnected, isActive);

        chosenGroupImage.updateContentDescription(groupType);
    }

    public void setDualBatteryStatus(UIGroupType groupType, boolean isEnabled, int rightLevel, int leftLevel, ChargingStatus rightStatus, ChargingStatus leftStatus, boolean isEnabledInfo) {
        DeviceImageView chosenGroupImage = getGroupImageView(groupType);
        TextView rightBatteryText = chosenGroupImage.getBatteryTextView(groupType);
        TextView leftBatteryText = chosenGroupImage.getNoteTextView(groupType);
        DashboardBatteryView rightBattery = chosenGroupImage.getBatteryView(groupType);
        DashboardBatteryView leftBattery = chosenGroupImage.getLeftBatteryView(groupType);
        View infoLink = chosenGroupImage.getTitleTextView(groupType);
        // If any of the five views is missing from the chosen layout, nothing changes, not even
        // the info link.
        if (rightBatteryText == null || leftBatteryText == null || rightBattery == null
                || leftBattery == null || infoLink == null) {
            return;
        }
        if (isEnabled) {
            rightBatteryText.setVisibility(VISIBLE);
            // The text is the number followed by one string resource. For example rightLevel 80
            // gives "80" plus that suffix. The number is shown as given, even when
            // setBatteryStatus ignores it for being outside 0..100.
            String mainBatteryText = rightLevel + getResources().getString(R.string.rk);
            rightBatteryText.setText(mainBatteryText);

            // The spoken description prefixes the visible text with a side label and a separator
            // string.
            String mainBatteryTextForTalkBack = getResources().getString(R.string.b6) + getResources().getString(R.string.O0) + mainBatteryText;
            rightBatteryText.setContentDescription(mainBatteryTextForTalkBack);

            leftBatteryText.setVisibility(VISIBLE);
            String subBatteryText = leftLevel + getResources().getString(R.string.rk);
            leftBatteryText.setText(subBatteryText);

            String subBatteryTextForTalkBack = getResources().getString(R.string.Ec) + getResources().getString(R.string.O0) + subBatteryText;
            leftBatteryText.setContentDescription(subBatteryTextForTalkBack);

            rightBattery.setVisibility(VISIBLE);
            rightBattery.setBatteryStatus(rightLevel, rightStatus);

            leftBattery.setVisibility(VISIBLE);
            leftBattery.setBatteryStatus(leftLevel, leftStatus);
        } else {
            rightBatteryText.setVisibility(GONE);
            leftBatteryText.setVisibility(GONE);
            rightBattery.setVisibility(GONE);
            leftBattery.setVisibility(GONE);
        }

        if (isEnabledInfo) {
            infoLink.setVisibility(VISIBLE);
            infoLink.setContentDescription(getResources().getString(R.string.L0));
            // Each call replaces the click listener, so only the latest handler is active.
            infoLink.setOnClickListener(view -> onInfoClick(view));
        } else {
            infoLink.setVisibility(GONE);
        }

        chosenGroupImage.updateContentDescription(groupType);
    }

    public void setBatteryStatus(UIGroupType groupType, boolean isEnabled, int level, ChargingStatus status, boolean isEnabledInfo) {
        DeviceImageView chosenGroupImage = getGroupImageView(groupType);
        TextView batteryText = chosenGroupImage.getLabelTextView(groupType);
        DashboardBatteryView battery = chosenGroupImage.getRightBatteryView(groupType);
        View infoLink = chosenGroupImage.getTitleTextView(groupType);
        View batteryInfoLayout = chosenGroupImage.getRelativeLayout(groupType);
        // If any required view is missing, nothing changes.
        if (batteryText == null || battery == null || infoLink == null || batteryInfoLayout == null) {
            return;
        }

        // The outer layout hides only when both battery and info are off. With battery off and
        // info on, the layout stays visible with only the link shown.
        if (!isEnabled && !isEnabledInfo) {
            batteryInfoLayout.setVisibility(GONE);
        } else {
            batteryInfoLayout.setVisibility(VISIBLE);
        }

        if (isEnabled) {
            batteryText.setVisibility(VISIBLE);
            String batteryTextString = level + getResources().getString(R.string.rk);
            batteryText.setText(batteryTextString);

            // Unlike the dual case, there is no side label before the separator.
            String batteryTextForTalkBack = getResources().getString(R.string.O0) + batteryTextString;
            batteryText.setContentDescription(batteryTextForTalkBack);

            battery.setVisibility(VISIBLE);
            battery.setBatteryStatus(level, status);
        } else {
            batteryText.setVisibility(GONE);
            battery.setVisibility(GONE);
        }

        if (isEnabledInfo) {
            infoLink.setVisibility(VISIBLE);
            infoLink.setContentDescription(getResources().getString(R.string.L0));
            infoLink.setOnClickListener(view -> onSecondaryInfoClick(view));
        } else {
            infoLink.setVisibility(GONE);
        }

        chosenGroupImage.updateContentDescription(groupType);
    }

    public void setGroupText(UIGroupType groupType, String description) {
        DeviceImageView chosenGroupImage = getGroupImageView(groupType);
        TextView descriptionTextView = chosenGroupImage.getSubtitleTextView(groupType);
        // A layout without a subtitle view ignores the text.
        if (descriptionTextView == null) {
            return;
        }
        descriptionTextView.setText(description);
    }

    public void setBtnHandleGroup(Button button) {
        // A null button is ignored and any earlier button stays in use.
        if (button == null) {
            return;
        }
        handleButton = button;
        handleButton.setOnClickListener(this::onHandleButtonClick);
    }

    public void setOnDashboardHeaderActionListener(OnDashboardHeaderAction actionListener) {
        this.actionListener = actionListener;
    }

    public void setZone(int zoneIndex) {
        zoneSpinner.setSelection(zoneIndex);
    }

    public void setZonesEnabled(boolean enabled) {
        zoneSpinner.setEnabled(enabled);
    }

    public void updateHandleButton(boolean isEnabled, boolean isSingleGroup, boolean isZoneEditable) {
        if (handleButton == null) {
            return;
        }
        // When enabled, the label depends on isSingleGroup, the button is clickable only if the
        // zone is editable, and the header gets a minimum height.
        if (isEnabled) {
            if (isSingleGroup) {
                handleButton.setText(R.string.j1);
            } else {
                handleButton.setText(R.string.Y0);
            }
            handleButton.setVisibility(VISIBLE);
            if (!isZoneEditable) {
                handleButton.setEnabled(false);
            } else {
                handleButton.setEnabled(true);
            }
            headerLayout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.I));
        } else {
            handleButton.setVisibility(GONE);
            // LayoutParams here resolves to RelativeLayout.LayoutParams, inherited by this class.
            // The minimum height set in the enabled branch is not reset.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            headerLayout.setLayoutParams(params);
        }
    }

    public void showDeviceImage(int height, UIGroupType groupType, boolean isVisible, GroupPosition position, boolean isEnabled) {
        // A null type falls back to SINGLE, which maps to the same view as null would.
        UIGroupType chosenGroup = groupType != null ? groupType : UIGroupType.SINGLE;
        DeviceImageView chosenGroupImage = getGroupImageView(chosenGroup);
        // Only the chosen image view is shown; the other group images keep their current
        // visibility.
        if (chosenGroupImage == null) {
            SpLog.error(TAG, "Called after View invalid");
            return;
        }
        chosenGroupImage.setVisibility(VISIBLE);
        chosenGroupImage.showGroupImage(height, isVisible, position, isEnabled, chosenGroup);
    }

    /**
     * Shows the power state of the device on the header's device images (as ON while the status is
     * not to be shown) and enables or disables those images.
     */
    public void updateDeviceStatus(boolean isStatusVisible, boolean isEnabled, DevicePowerState powerState) {
        // With the status hidden, or with no power state given, the images show ON. For example,
        // false and OFF still yield ON.
        DevicePowerState shownState = (isStatusVisible && powerState != null) ? powerState : DevicePowerState.ON;
        // One group type for each image view of the header.
        UIGroupType[] imageTypes = {UIGroupType.SINGLE, UIGroupType.GROUP_BTMC_STEREO, UIGroupType.GROUP_BT_BROADCAST,
                UIGroupType.GROUP_MC_STEREO, UIGroupType.GROUP_MC_SURROUND, UIGroupType.GROUP_MR};
        for (UIGroupType type : imageTypes) {
            DeviceImageView imageView = getGroupImageView(type);
            // Hidden image views are skipped, so only the group image currently on screen is
            // enabled or updated.
            if (imageView != null && imageView.getVisibility() == VISIBLE) {
                imageView.setEnabled(isEnabled);
                imageView.updatePowerState(shownState, type);
            }
        }
    }

    public void showMcMainDeviceImage(int height, UIGroupType groupType, boolean isVisible, boolean isEnabledZone) {
        // Same as showDeviceImage, with the position fixed to MC_MAIN.
        showDeviceImage(height, groupType, isVisible, GroupPosition.MC_MAIN, isEnabledZone);
    }

    public void setSoundModeIcons(UIGroupType groupType, boolean playing) {
        // Types that UIGroupType.isBtMcGroup rejects are ignored.
        if (!UIGroupType.isBtMcGroup(groupType)) {
            return;
        }
        DeviceImageView chosenGroupImage = getGroupImageView(groupType);
        View modelLayout = chosenGroupImage.getInfoLayout(groupType);
        View titleLayout = chosenGroupImage.getDetailLayout(groupType);
        View soundModeLayout = chosenGroupImage.getExtraLayout(groupType);
        if (modelLayout == null || titleLayout == null || soundModeLayout == null) {
            return;
        }
        // While playing, the title and sound-mode layouts replace the model layout; otherwise the
        // model layout returns.
        if (playing) {
            modelLayout.setVisibility(GONE);
            titleLayout.setVisibility(VISIBLE);
            soundModeLayout.setVisibility(VISIBLE);
        } else {
            modelLayout.setVisibility(VISIBLE);
            titleLayout.setVisibility(GONE);
            soundModeLayout.setVisibility(GONE);
        }
    }

    public void setSoundMode(UIGroupType groupType, BtMcGroupInfo.UiSoundMode soundMode) {
        // Only a DashboardDeviceImageView carries the two sound-mode images, so other image views
        // are ignored.
        if (groupType == null || soundMode == null
                || !(getGroupImageView(groupType) instanceof DashboardDeviceImageView)) {
            return;
        }

        DashboardDeviceImageView dashboardDeviceImageView = (DashboardDeviceImageView) getGroupImageView(groupType);
        View doubleImage = dashboardDeviceImageView.findViewById(R.id.x1);
        View stereoImage = dashboardDeviceImageView.findViewById(R.id.y1);

        // Sound modes other than STEREO and DOUBLE leave both images unchanged.
        switch (soundMode) {
            case STEREO:
                doubleImage.setVisibility(GONE);
                stereoImage.setVisibility(VISIBLE);
                break;

            case DOUBLE:
                doubleImage.setVisibility(VISIBLE);
                stereoImage.setVisibility(GONE);
                break;
        }
    }

    public void setTertiaryGroupIcons(UIGroupType groupType, boolean isConnected) {
        DeviceImageView chosenGroupImage = getGroupImageView(groupType);

        ImageView firstEdgeIcon = chosenGroupImage.getIconView(groupType);
        ImageView secondEdgeIcon = chosenGroupImage.getBadgeView(groupType);
        ImageView thirdEdgeIcon = chosenGroupImage.getLogoView(groupType);

        // Shows or hides the three icons together; the drawables are left as they are.
        setIconVisible(firstEdgeIcon, isConnected);
        setIconVisible(secondEdgeIcon, isConnected);
        setIconVisible(thirdEdgeIcon, isConnected);

        chosenGroupImage.updateContentDescription(groupType);
    }

}
