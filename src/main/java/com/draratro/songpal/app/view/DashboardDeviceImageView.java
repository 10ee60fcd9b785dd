/*
 * Dashboard form of the device image view. It gives the parent dashboard layout ids, which the
 * parent inflates into its six hidden group views when it is constructed. It finds each named
 * child widget by id inside the group view that getGroupView picks for the given type, so the same
 * getter returns a different widget, or null, depending on the type passed in. getGroupImageView
 * adds left and right image slots for stereo and surround groups on top of the parent's main-image
 * choice.
 */
package com.draratro.songpal.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.view.DashboardBatteryView;

public class DashboardDeviceImageView extends DeviceImageView {

    public DashboardDeviceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Like every child getter in this class, this is a lookup in the chosen group view.
     * findViewById returns null when that layout has no such id. The cast throws
     * ClassCastException if the id names a widget of another class, so each dashboard layout that
     * declares an id must use the matching widget type.
     */
    @Override
    public RelativeLayout getRelativeLayout(UIGroupType type) {
        return (RelativeLayout) getGroupView(type).findViewById(R.id.device_image_container);
    }

    @Override
    public ImageView getPrimaryImageView(UIGroupType type) {
        return (ImageView) getGroupView(type).findViewById(R.id.primary_image);
    }

    @Override
    public ImageView getSecondaryImageView(UIGroupType type) {
        return (ImageView) getGroupView(type).findViewById(R.id.secondary_image);
    }

    @Override
    public ImageView getTertiaryImageView(UIGroupType type) {
        return (ImageView) getGroupView(type).findViewById(R.id.tertiary_image);
    }

    @Override
    public TextView getTitleTextView(UIGroupType type) {
        return (TextView) getGroupView(type).findViewById(R.id.title_text);
    }

    @Override
    public TextView getSubtitleTextView(UIGroupType type) {
        return (TextView) getGroupView(type).findViewById(R.id.subtitle_text);
    }

    /**
     * The parent's initViews calls the six layout getters from inside the parent constructor,
     * before this class's constructor body runs, so they must return constants and must not read
     * fields of this class.
     */
    @Override
    protected int getBtBcGroupLayout() {
        return R.layout.dashboard_bt_bc_group;
    }

    @Override
    protected int getBtMcDoubleGroupLayout() {
        return R.layout.dashboard_bt_mc_double_group;
    }

    @Override
    protected int getMcStereoGroupLayout() {
        return R.layout.dashboard_mc_stereo_group;
    }

    @Override
    protected int getMcSurroundGroupLayout() {
        return R.layout.dashboard_mc_surround_group;
    }

    @Override
    protected int getMrGroupLayout() {
        return R.layout.dashboard_mr_group;
    }

    @Override
    protected int getSingleDeviceLayout() {
        return R.layout.dashboard_single_device;
    }

    @Override
    public LinearLayout getInfoLayout(UIGroupType type) {
        return (LinearLayout) getGroupView(type).findViewById(R.id.info_layout);
    }

    /**
     * Picks the ImageView that showGroupImage fills. Groups drawn as one picture use the main
     * image. Two-speaker groups have only left and right slots, so MC_MAIN lands in the left one.
     * Surround groups put MC_MAIN, and any unlisted position, in the main image. For example,
     * GROUP_BT_STEREO_PAIR with MC_RIGHT gives group_right_image, and with MC_MAIN gives
     * group_left_image. Types not listed, such as UNKNOWN, go to the parent, which returns
     * single_device_image for the single-device view.
     */
    @Override
    protected ImageView getGroupImageView(UIGroupType type, GroupPosition groupPosition) {
        View groupView = getGroupView(type);

        switch (type) {
            case GROUP_MR:
            case GROUP_BT_BROADCAST:
            case GROUP_BT_PARTY_CONNECT:
                return (ImageView) groupView.findViewById(R.id.group_main_image);
            case GROUP_MC_STEREO:
            case GROUP_BTMC_STEREO:
            case GROUP_BTMC_DOUBLE:
            case GROUP_BT_STEREO_PAIR:
                switch (groupPosition) {
                    case MC_RIGHT:
                        return (ImageView) groupView.findViewById(R.id.group_right_image);
                    case MC_LEFT:
                    case MC_MAIN:
                    default: // for values not in switch cases
                        return (ImageView) groupView.findViewById(R.id.group_left_image);
                }
            case GROUP_MC_SURROUND:
                switch (groupPosition) {
                    case MC_LEFT:
                        return (ImageView) groupView.findViewById(R.id.group_left_image);
                    case MC_RIGHT:
                        return (ImageView) groupView.findViewById(R.id.group_right_image);
                    case MC_MAIN:
                    default: // for values not in switch cases
                        return (ImageView) groupView.findViewById(R.id.group_main_image);
                }

            default:
                return super.getGroupImageView(type, groupPosition);
        }
    }

    @Override
    public LinearLayout getDetailLayout(UIGroupType type) {
        return (LinearLayout) getGroupView(type).findViewById(R.id.detail_layout);
    }

    @Override
    public LinearLayout getExtraLayout(UIGroupType type) {
        return (LinearLayout) getGroupView(type).findViewById(R.id.extra_layout);
    }

    @Override
    public ImageView getIconView(UIGroupType type) {
        return (ImageView) getGroupView(type).findViewById(R.id.icon_image);
    }

    @Override
    public ImageView getBadgeView(UIGroupType type) {
        return (ImageView) getGroupView(type).findViewById(R.id.badge_image);
    }

    @Override
    public ImageView getLogoView(UIGroupType type) {
        return (ImageView) getGroupView(type).findViewById(R.id.logo_image);
    }

    @Override
    public TextView getBatteryTextView(UIGroupType type) {
        return (TextView) getGroupView(type).findViewById(R.id.battery_text);
    }

    /**
     * The three battery getters cast to DashboardBatteryView, so those ids in the dashboard
     * layouts must be that custom view.
     */
    @Override
    public DashboardBatteryView getBatteryView(UIGroupType type) {
        return (DashboardBatteryView) getGroupView(type).findViewById(R.id.battery_view);
    }

    @Override
    public TextView getModelTextView(UIGroupType type) {
        return (TextView) getGroupView(type).findViewById(R.id.model_text);
    }

    @Override
    public TextView getNoteTextView(UIGroupType type) {
        return (TextView) getGroupView(type).findViewById(R.id.note_text);
    }

    @Override
    public DashboardBatteryView getLeftBatteryView(UIGroupType type) {
        return (DashboardBatteryView) getGroupView(type).findViewById(R.id.left_battery_view);
    }

    @Override
    public TextView getLabelTextView(UIGroupType type) {
        return (TextView) getGroupView(type).findViewById(R.id.label_text);
    }

    @Override
    public DashboardBatteryView getRightBatteryView(UIGroupType type) {
        return (DashboardBatteryView) getGroupView(type).findViewById(R.id.right_battery_view);
    }

    /**
     * The parent's updateContentDescription reads this icon's visibility and content description;
     * the Wi-Fi and cast icons below are not part of that text.
     */
    @Override
    public ImageView getSignalIconView(UIGroupType type) {
        return (ImageView) getGroupView(type).findViewById(R.id.signal_icon);
    }

    @Override
    public ImageView getWifiIconView(UIGroupType type) {
        return (ImageView) getGroupView(type).findViewById(R.id.wifi_icon);
    }

    @Override
    public ImageView getCastIconView(UIGroupType type) {
        return (ImageView) getGroupView(type).findViewById(R.id.cast_icon);
    }

}
