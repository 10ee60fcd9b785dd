/*
 * Holds the data one settings row needs so SettingsAdapter can pick a view type and bind text,
 * check state, app info or a device image. Items are made only through Builder, whose build
 * validates custom rows and hands itself to the private constructor, which copies each value.
 * Type, subtitle, check state and resolved app stay mutable after building, so a row that is
 * already shown can be updated; the other values are fixed.
 */
package com.draratro.songpal.app.view.adapter;

import android.content.pm.ResolveInfo;
import android.view.View;

import com.draratro.songpal.app.util.Presenter;

public class SettingsItem {
    /**
     * The adapter reads this to pick the layout and the view type key, so changing it with setType
     * changes which recycled view type the row uses.
     */
    Type type;
    final Presenter titlePresenter;
    Presenter subtitlePresenter;
    /**
     * Boxed so it can be unset; null reads as unchecked both here and in the adapter.
     */
    Boolean checked;
    ResolveInfo resolveInfo;
    final Presenter devicePresenter;
    /**
     * Matched by the adapter's findItemByKey; it stays null when no key was set.
     */
    final Enum key;
    /**
     * Non-zero whenever the type was CUSTOM_LAYOUT at build time, as build enforces.
     */
    final int customLayoutId;
    final CustomItemBehaviorInjector behaviorInjector;

    private SettingsItem(Builder builder) {
        // The static read methods give the constructor access to the builder's private fields.
        this.type = Builder.readType(builder);
        this.titlePresenter = Builder.readTitlePresenter(builder);
        this.subtitlePresenter = Builder.readSubtitlePresenter(builder);
        this.checked = Builder.readChecked(builder);
        this.resolveInfo = Builder.readResolveInfo(builder);
        this.devicePresenter = Builder.readDevicePresenter(builder);
        this.key = Builder.readKey(builder);
        this.customLayoutId = builder.customLayoutId;
        this.behaviorInjector = builder.behaviorInjector;
    }

    public CustomItemBehaviorInjector getBehaviorInjector() {
        return this.behaviorInjector;
    }

    public int getCustomLayoutId() {
        return this.customLayoutId;
    }

    public Enum getKey() {
        return this.key;
    }

    public Type getType() {
        return this.type;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public void setSubtitlePresenter(Presenter subtitle) {
        this.subtitlePresenter = subtitle;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }

    public boolean isChecked() {
        // A null value counts as false.
        return checked != null && checked;
    }

    /**
     * The adapter derives view type keys for non-custom rows from the ordinal, so reordering
     * constants renumbers those keys but keeps them negative and distinct.
     */
    public enum Type {
        INFO,
        CHECK_BOX,
        SWITCH,
        ICON_SWITCH,
        SWITCH_SELECT,
        NEXT_SCREEN,
        EXT_APP_SELECTION,
        INACTIVE,
        CUSTOM_LAYOUT
    }

    public static class Builder {
        private Presenter titlePresenter;
        private Presenter subtitlePresenter;
        /**
         * Set only by the constructor, which makes it the one value every builder has.
         */
        private final Type type;
        private Boolean checked;
        private ResolveInfo resolveInfo;
        private Presenter devicePresenter;
        private Enum key;
        /**
         * Package-private and read directly by the item constructor, unlike the fields above.
         */
        int customLayoutId;
        CustomItemBehaviorInjector behaviorInjector;

        public Builder(Type type) {
            this.type = type;
        }

        static ResolveInfo readResolveInfo(Builder builder) {
            return builder.resolveInfo;
        }

        static Boolean readChecked(Builder builder) {
            return builder.checked;
        }

        static Presenter readSubtitlePresenter(Builder builder) {
            return builder.subtitlePresenter;
        }

        static Presenter readDevicePresenter(Builder builder) {
            return builder.devicePresenter;
        }

        static Enum readKey(Builder builder) {
            return builder.key;
        }

        static Presenter readTitlePresenter(Builder builder) {
            return builder.titlePresenter;
        }

        static Type readType(Builder builder) {
            return builder.type;
        }

        public Builder setResolveInfo(ResolveInfo resolveInfo) {
            this.resolveInfo = resolveInfo;
            return this;
        }

        public SettingsItem build() {
            // Zero is the int default, so a custom row built without setCustomLayoutId fails here.
            // The adapter relies on a non-zero id as that row's view type key.
            if (type == Type.CUSTOM_LAYOUT && customLayoutId == 0) {
                throw new IllegalArgumentException("customLayoutId MUST be set, when using CUSTOM_LAYOUT type");
            }
            return new SettingsItem(this);
        }

        public Builder setChecked(boolean isChecked) {
            this.checked = isChecked;
            return this;
        }

        public Builder setBehaviorInjector(CustomItemBehaviorInjector injector) {
            this.behaviorInjector = injector;
            return this;
        }

        public Builder setCustomLayoutId(int layoutId) {
            this.customLayoutId = layoutId;
            return this;
        }

        public Builder setSubtitlePresenter(Presenter subtitle) {
            this.subtitlePresenter = subtitle;
            return this;
        }

        public Builder setDevicePresenter(Presenter image) {
            this.devicePresenter = image;
            return this;
        }

        public Builder setKey(Enum key) {
            this.key = key;
            return this;
        }

        public Builder setTitlePresenter(Presenter title) {
            this.titlePresenter = title;
            return this;
        }
    }

    /**
     * Interface for behavior customization of Custom Layout items
     */
    public interface CustomItemBehaviorInjector {
        /**
         * Method gives injector an opportunity to setup listeners or other behaviors that should apply
         * to a certain occurrence of custom item type.
         *
         * @param inflated - view inflated from custom layout resource given by {@code customLayoutId}
         */
        void onViewInflated(View inflated);
    }
}
