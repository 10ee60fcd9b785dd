/*
 * Defines the common node of a setting tree. Each node holds a fixed parent, an optional child
 * list, a depth level and a label, and subclasses supply display and presentation details. Whether
 * a node can hold children is decided once at construction: leaves ignore additions and report no
 * children. Nodes are observable, and a change notification also notifies the direct parent.
 * Applying a presenter through updateWithPresenter is followed by logging the node's title and
 * value under the setting category found for it.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.param.AlSettingCategory;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.WeakObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a node of the setting tree.
 */
public abstract class TreeItem<T extends TreeItem<T, V>, V extends Presenter>
        extends WeakObservable {
    /**
     * Starts at 0 and changes only through setLevel; it is not derived from the parent here.
     */
    private int level = 0;
    private final TreeItem<T, V> parent;
    /**
     * Null for a leaf and never reallocated, so a node that starts as a leaf stays one.
     */
    private final List<T> children;
    /**
     * Null until setLabel is called.
     */
    private String label;

    public static final int labelResId = R.string.ek;

    public enum DisplayType {
        READ_ONLY,
        DIRECTORY,
        CHECK_BOX,
        PICKER_INTEGER,
        PICKER_DOUBLE,
        SELECTION_DIALOG,
        SELECTION_DIALOG_WITH_DIALOG,
        EDIT_TEXT_DIALOG,
        VOLUME_DIALOG,
        SOUND_FIELD_LIST,
        CUSTOM_LAYOUT,
        DIRECT_EXECUTE,
        X_TIME_ZONE,
        X_WEB_LINK,
        X_FW_UPDATE,
        X_EQUALIZER_DIRECTORY,
        X_HORIZONTAL_SLIDER,
        X_VERTICAL_SLIDER,
        X_JOG_DIAL,
        X_NETWORK_SETTING,
        X_NETWORK_SETTING_GHA,
        X_NETWORK_SETTING_GHA_OSUSOWAKE,
        X_INTERNET_DIAGNOSTICS,
        X_WIFI_STRENGTH_DIAGNOSTICS,
        X_LIGHTING_CONTROL,
        X_ONE_TOUCH_PLAY,
        X_ONE_TOUCH_PLAY_SELECTION,
        X_CONCIERGE_DIRECT,
        X_EDIT_MC_GROUP_NAME,
        X_CALIBRATION,
        X_ECIA_WEB_LINK,
        X_MOBILE_DEVICE_EQUALIZER,
        X_MOBILE_DEVICE_SOUND_DIRECTORY,
        X_VPT_MODE,
        X_SELECTION_LIST,
        X_SPEAKER_ACTION_CONTROL_SETTING,
        X_ALEXA_SPEAKER_SETTING,
        X_ALEXA_INITIAL_SETUP,
        X_ALEXA_THINGS_TO_TRY,
        X_ALEXA_CHANGE_LANGUAGE,
        X_ALEXA_CHECKING_FRIENDLY_NAME,
        X_ALEXA_PREFERRED_SPEAKER,
        X_ALEXA_MULTIROOM,
        X_ALEXA_SIGN_OUT,
        X_ALEXA_LAUNCH_ALEXA_APP,
        X_MOBILE_DEVICE_CROSSFADE,
        X_MOBILE_DEVICE_USE_OS_SETTING,
        X_DIRECT_SELECT_SOUND_CALIBRATION,
        X_CHROMECAST_BUILT_IN_SETTINGS,
        X_SONY_360RA_SETTINGS,
        X_PAIRING_DEVICE_MANAGEMENT,
        X_MOBILE_DEVICE_AUDIO_SOURCE_OUTPUT;
    }

    /**
     * hasChildren fixes whether the node gets a child list; parent may be null for a root.
     */
    public TreeItem(TreeItem<T, V> parent,
                    boolean hasChildren) {
        this.parent = parent;
        this.children = hasChildren ? new ArrayList<T>() : null;
    }

    public abstract List<V> getPresenters();

    public abstract Presenter getTitlePresenter();

    public abstract Presenter getSummaryPresenter();

    public abstract Presenter getValuePresenter();

    public abstract DisplayType getDisplayType();

    public abstract boolean isSelectable();

    public abstract boolean isChangeable();

    public abstract void setChecked(boolean checked);

    public abstract String getDisplayName();

    protected abstract void applyPresenter(Presenter presenter);

    public void setLevel(int level) {
        this.level = level;
    }

    public TreeItem<T, V> getParent() {
        return parent;
    }

    /**
     * Builds a new list on each call, empty for a leaf, so callers can iterate while adding to
     * this node, and edits to the result never reach the node.
     */
    public List<T> getChildren() {
        if (children == null) {
            return new ArrayList<>();
        }

        return new ArrayList<>(children);
    }

    /**
     * Uses the list's equals-based lookup and returns -1 for a leaf or an absent item.
     */
    public int indexOfChild(T item) {
        if (children == null) {
            return -1;
        }
        return children.indexOf(item);
    }

    public boolean hasChildren() {
        return children != null;
    }

    /**
     * Ignored for a leaf; otherwise an index outside 0..size makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public void addChildAt(int index, T item) {
        if (children == null) {
            return;
        }
        children.add(index, item);
    }

    /**
     * Ignored for a leaf, so the item is dropped without error; duplicates are not checked.
     */
    public void addChild(T item) {
        if (children == null) {
            return;
        }
        children.add(item);
    }

    public int getLevel() {
        return level;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * Marks and notifies this node, then only its direct parent; ancestors further up are not
     * notified from here.
     */
    protected final void notifyChanged() {
        setChanged();
        notifyObservers();

        if (this.parent != null) {
            this.parent.setChanged();
            this.parent.notifyObservers();
        }
    }

    /**
     * The presenter is applied first, so the title and value text are read for the log after the
     * change.
     */
    final public void updateWithPresenter(Presenter presenter) {
        applyPresenter(presenter);
        logChange(this);
    }

    /**
     * Nothing is logged when no category root is found; otherwise the same category, title and
     * value text go to both log calls.
     */
    private void logChange(TreeItem<?, ?> presenterHolder) {
        final TreeItem<?, ?> rootItem = AlUtils.findCategoryRoot(presenterHolder);
        if (rootItem == null) {
            return;
        }

        final AlSettingCategory category = AlUtils.toSettingCategory(rootItem, presenterHolder);
        RemoteDeviceLog.selectedSettingItem(category, presenterHolder.getTitlePresenter().getText(), presenterHolder.getValuePresenter().getText());
        RemoteDeviceLog.sendChangingAudioDeviceSettingLog(category,
                presenterHolder.getTitlePresenter().getText(), presenterHolder.getValuePresenter().getText());
    }

    /**
     * Returns this for chaining.
     */
    public final TreeItem<T, V> setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Declared public and only delegates to WeakObservable.
     */
    @Override
    public void setChanged() {
        super.setChanged();
    }
}
