/*
 * FrameLayout that stacks six alternative device layouts (single device, MR group, stereo,
 * surround, Bluetooth double and Bluetooth broadcast) and shows one at a time. initViews inflates
 * all six, hidden, during construction, taking the layout ids from overridable getters.
 * showGroupImage hides them all, shows the one that getGroupView maps the type to, and sets an
 * image resource on the ImageView that getGroupImageView picks. Child-widget getters here return
 * null and setEnabled does nothing, so subclasses supply the widgets and the behaviour.
 */
package com.draratro.songpal.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.view.functions.view.DashboardBatteryView;

public class DeviceImageView extends FrameLayout {

    /**
     * One inflated child per layout, set once in initViews and never reassigned here, so each is
     * non-null after construction; getGroupView maps several group types onto the same field.
     */
    protected View singleDeviceView;
    protected View mrGroupView;
    protected View mcStereoGroupView;
    protected View mcSurroundGroupView;
    protected View btMcDoubleGroupView;
    protected View btBcGroupView;

    public DeviceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews runs from the constructor, so subclass overrides of the layout getters execute
        // before the subclass's own fields are initialized.
        initViews();
    }

    /**
     * Every group view is hidden first so that, once the chosen one is made visible, exactly one
     * child shows.
     */
    public void showGroupImage(int groupImageResId, boolean isSequential, GroupPosition groupPosition, boolean isEnable, UIGroupType type) {
        mrGroupView.setVisibility(GONE);
        mcSurroundGroupView.setVisibility(GONE);
        mcStereoGroupView.setVisibility(GONE);
        singleDeviceView.setVisibility(GONE);
        btMcDoubleGroupView.setVisibility(GONE);
        btBcGroupView.setVisibility(GONE);

        View groupView = getGroupView(type);

        // Only the single-device view keeps the caller's isEnable; when the type maps to any group
        // view, the value is forced to true.
        if (!singleDeviceView.equals(groupView)) {
            isEnable = true;
        }

        groupView.setVisibility(VISIBLE);
        // The selected layout must contain the id that getGroupImageView looks up; a null result
        // would throw here.
        getGroupImageView(type, groupPosition).setImageResource(groupImageResId);

        // setEnabled is overridden below as a no-op, so this call has an effect only in a subclass
        // that overrides it again.
        setEnabled(isEnable);
    }

    public void showMrImage(int mrImageResId, boolean isSequential, boolean isEnable) {

        // A sequential value of true shows the MR group view. False maps to UNKNOWN, which
        // getGroupView resolves to the single-device view and its single_device_image.
        UIGroupType uiGroupType = isSequential ? UIGroupType.GROUP_MR : UIGroupType.UNKNOWN;

        showGroupImage(mrImageResId, isSequential, GroupPosition.MC_MAIN, isEnable, uiGroupType);
    }

    public void showMainImage(int imageResId, boolean isSequential, boolean isEnable, UIGroupType type) {

        showGroupImage(imageResId, isSequential, GroupPosition.MC_MAIN, isEnable, type);
    }

    /**
     * Builds one accessibility string for the whole view. It starts with the subtitle text, then
     * adds the content description of each visible signal icon, primary image, icon, label,
     * battery text and note view, in that order, each piece followed by the separator. For
     * example, subtitle "A" with only the signal icon visible, described as "B", gives A,
     * separator, B, separator. Label, battery and note add their content description, not their
     * shown text, and a null description is appended as "null" by string concatenation.
     */
    public void updateContentDescription(UIGroupType type) {

        TextView subtitleTextView = getSubtitleTextView(type);
        // Without a subtitle view nothing changes; in this base class that getter always returns
        // null, so the method acts only in subclasses.
        if (subtitleTextView == null) {
            return;
        }

        String contentDescription = subtitleTextView.getText().toString();
        contentDescription += getResources().getString(R.string.content_description_separator);

        View signalIconView = getSignalIconView(type);
        if (signalIconView != null && signalIconView.getVisibility() == VISIBLE) {
            contentDescription += signalIconView.getContentDescription();
            contentDescription += getResources().getString(R.string.content_description_separator);
        }

        View primaryImageView = getPrimaryImageView(type);
        if (primaryImageView != null && primaryImageView.getVisibility() == VISIBLE) {
            contentDescription += primaryImageView.getContentDescription();
            contentDescription += getResources().getString(R.string.content_description_separator);
        }

        View iconView = getIconView(type);
        if (iconView != null && iconView.getVisibility() == VISIBLE) {
            contentDescription += iconView.getContentDescription();
            contentDescription += getResources().getString(R.string.content_description_separator);
        }

        View labelTextView = getLabelTextView(type);
        if (labelTextView != null && labelTextView.getVisibility() == VISIBLE) {
            contentDescription += labelTextView.getContentDescription();
            contentDescription += getResources().getString(R.string.content_description_separator);
        }

        View batteryTextView = getBatteryTextView(type);
        if (batteryTextView != null && batteryTextView.getVisibility() == VISIBLE) {
            contentDescription += batteryTextView.getContentDescription();
            contentDescription += getResources().getString(R.string.content_description_separator);
        }

        View noteTextView = getNoteTextView(type);
        if (noteTextView != null && noteTextView.getVisibility() == VISIBLE) {
            contentDescription += noteTextView.getContentDescription();
            contentDescription += getResources().getString(R.string.content_description_separator);
        }

        setContentDescription(contentDescription);
    }

    public void updatePowerState(DevicePowerState powerState, UIGroupType type) {
        // For override
    }

    /**
     * These widget getters all return null in the base class. Subclasses return views from their
     * layouts, and callers must handle null, as updateContentDescription does.
     */
    public RelativeLayout getRelativeLayout(UIGroupType type) {
        return null;
    }

    public ImageView getPrimaryImageView(UIGroupType type) {
        return null;
    }

    public ImageView getSecondaryImageView(UIGroupType type) {
        return null;
    }

    public ImageView getTertiaryImageView(UIGroupType type) {
        return null;
    }

    /**
     * A null type, UNKNOWN and any unlisted type all give the single-device view. The three
     * Bluetooth stereo-style types share btMcDoubleGroupView, and broadcast and party connect
     * share btBcGroupView, so widgets looked up for those types are the same instances.
     */
    protected View getGroupView(UIGroupType type) {
        if (type == null) {
            return singleDeviceView;
        }

        switch (type) {
            case GROUP_MR:
                return mrGroupView;
            case GROUP_MC_STEREO:
                return mcStereoGroupView;
            case GROUP_MC_SURROUND:
                return mcSurroundGroupView;
            case GROUP_BTMC_STEREO:
            case GROUP_BTMC_DOUBLE:
            case GROUP_BT_STEREO_PAIR:
                return btMcDoubleGroupView;
            case GROUP_BT_BROADCAST:
            case GROUP_BT_PARTY_CONNECT:
                return btBcGroupView;
            case UNKNOWN:
            default:
                return singleDeviceView;
        }
    }

    public TextView getTitleTextView(UIGroupType type) {
        return null;
    }

    public TextView getSubtitleTextView(UIGroupType type) {
        return null;
    }

    /**
     * The base class returns the same layout for the Bluetooth double and broadcast groups, but
     * initViews still inflates it twice, giving two separate view trees.
     */
    protected int getBtBcGroupLayout() {
        return R.layout.device_image_bt_group;
    }

    protected int getBtMcDoubleGroupLayout() {
        return R.layout.device_image_bt_group;
    }

    protected int getMcStereoGroupLayout() {
        return R.layout.device_image_mc_stereo_group;
    }

    protected int getMcSurroundGroupLayout() {
        return R.layout.device_image_mc_surround_group;
    }

    protected int getMrGroupLayout() {
        return R.layout.device_image_mr_group;
    }


    protected int getSingleDeviceLayout() {
        return R.layout.device_image_single_device;
    }

    public LinearLayout getInfoLayout(UIGroupType type) {
        return null;
    }

    /**
     * Ignores the position: the single-device view uses single_device_image and every other group
     * view uses group_main_image. The dashboard subclass adds left and right slots.
     */
    protected ImageView getGroupImageView(UIGroupType type, GroupPosition groupMainMuted) {
        View groupView = getGroupView(type);

        if (singleDeviceView.equals(groupView)) {
            return (ImageView) groupView.findViewById(R.id.single_device_image);
        } else {
            return (ImageView) groupView.findViewById(R.id.group_main_image);
        }
    }

    public LinearLayout getDetailLayout(UIGroupType type) {
        return null;
    }

    public LinearLayout getExtraLayout(UIGroupType type) {
        return null;
    }

    public ImageView getIconView(UIGroupType type) {
        return null;
    }

    public ImageView getBadgeView(UIGroupType type) {
        return null;
    }

    public ImageView getLogoView(UIGroupType type) {
        return null;
    }

    public TextView getBatteryTextView(UIGroupType type) {
        return null;
    }

    public DashboardBatteryView getBatteryView(UIGroupType type) {
        return null;
    }

    public TextView getModelTextView(UIGroupType type) {
        return null;
    }

    public TextView getNoteTextView(UIGroupType type) {
        return null;
    }

    public DashboardBatteryView getLeftBatteryView(UIGroupType type) {
        return null;
    }

    /**
     * Does not call super, so calls through this class leave the view's framework enabled state
     * unchanged; a subclass must override it to react to isEnable.
     */
    @Override
    public void setEnabled(boolean isEnable) {
    }

    public TextView getLabelTextView(UIGroupType type) {
        return null;
    }

    public DashboardBatteryView getRightBatteryView(UIGroupType type) {
        return null;
    }

    public ImageView getSignalIconView(UIGroupType type) {
        return null;
    }

    public ImageView getWifiIconView(UIGroupType type) {
        return null;
    }

    public ImageView getCastIconView(UIGroupType type) {
        return null;
    }

    /**
     * Each layout is inflated with no parent, so root attributes that depend on a parent's layout
     * params are dropped, and addView then applies FrameLayout's default params. All six start
     * GONE, so nothing shows until showGroupImage makes one visible.
     */
    protected void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        singleDeviceView = layoutInflater.inflate(getSingleDeviceLayout(), null, false);
        addView(singleDeviceView);
        singleDeviceView.setVisibility(GONE);

        mrGroupView = layoutInflater.inflate(getMrGroupLayout(), null, false);
        addView(mrGroupView);
        mrGroupView.setVisibility(GONE);

        mcStereoGroupView = layoutInflater.inflate(getMcStereoGroupLayout(), null, false);
        addView(mcStereoGroupView);
        mcStereoGroupView.setVisibility(GONE);

        mcSurroundGroupView = layoutInflater.inflate(getMcSurroundGroupLayout(), null, false);
        addView(mcSurroundGroupView);
        mcSurroundGroupView.setVisibility(GONE);

        btMcDoubleGroupView = layoutInflater.inflate(getBtMcDoubleGroupLayout(), null, false);
        addView(btMcDoubleGroupView);
        btMcDoubleGroupView.setVisibility(GONE);

        btBcGroupView = layoutInflater.inflate(getBtBcGroupLayout(), null, false);
        addView(btBcGroupView);
        btBcGroupView.setVisibility(GONE);
    }

}
