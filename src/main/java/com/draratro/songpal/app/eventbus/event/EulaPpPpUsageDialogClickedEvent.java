/*
 * Event describing a dialog button press. It holds the screen type it came from, which of three
 * button kinds was pressed, and a free-form label.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.view.eulapp.EulaPpPpUsageDialogFragment;

public class EulaPpPpUsageDialogClickedEvent {

    private ButtonType buttonType;
    /**
     * Package-private, so classes in this package can read or reassign it directly without the
     * getter.
     */
    EulaPpPpUsageDialogFragment.ScreenType screenType;
    private String label;

    public EulaPpPpUsageDialogClickedEvent(EulaPpPpUsageDialogFragment.ScreenType screenType, ButtonType buttonType, String label) {
        this.screenType = screenType;
        this.buttonType = buttonType;
        this.label = label;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public EulaPpPpUsageDialogFragment.ScreenType getScreenType() {
        return screenType;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Three button kinds. Receivers distinguish CANCEL from DECLINE through this value alone.
     */
    public enum ButtonType {
        CONFIRM,
        DECLINE,
        CANCEL,
    }
}
