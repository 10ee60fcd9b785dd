/*
 * Wraps one DSappli function as a dashboard panel. The panel type comes from the function type's
 * byte value through toPanelType, and the text, sub-text, icon and logo all come from that panel
 * type's resources. Equality and hash code use only the function type, so two functions of the
 * same type count as one panel. getSourceId gives the function's type index as the key for
 * FunctionSourceOrder.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.dsappli.DSappliFuncPresenter;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliFunction;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.Protocol;

import java.net.URI;

public class DSappliDashboardPanel implements DashboardPanel,FunctionSourceOrder {
    private final DSappliFunction function;
    private final DashboardPanelType panelType;

    public DSappliDashboardPanel(DSappliFunction function) {
        this.function = function;
        this.panelType = toPanelType(function.getType().getValue());
    }

    @Override
    public FunctionSource getFunctionSource() {
        return function;
    }

    @Override
    public DashboardPanelType getPanelType() {
        return panelType;
    }

    @Override
    public Presenter createPresenter() {
        return new DSappliFuncPresenter(function.getType());
    }

    @Override
    public URI getIconUri() {
        return ResourceUriUtil.toUri(getPanelType().getIconResId());
    }

    @Override
    public URI getLogoUri() {
        return ResourceUriUtil.toUri(getPanelType().getLogoResId());
    }

    @Override
    public boolean equals(Object o) {
        // Only the function types are compared with ==, so other fields of the two functions do
        // not affect equality.
        return o != null && o instanceof DSappliDashboardPanel
                && this.function.getType() == ((DSappliDashboardPanel) o).getFunction().getType();
    }

    @Override
    public int hashCode() {
        return function.getType().hashCode();
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public int getTextResId() {
        return getPanelType().getTextResId();
    }

    @Override
    public int getSubTextResId() {
        return getPanelType().getSubTextResId();
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.D_SAPPLI;
    }

    public DSappliFunction getFunction() {
        return function;
    }

    @Override
    public int getSourceId() {
        return function.getTypeIndex();
    }

    /**
     * Only the three codes below map to a real panel type; any other byte gives INVALID_TYPE, and
     * the DSappli loader does not filter those out, so such functions still show as panels with
     * INVALID_TYPE's resources.
     */
    private static DashboardPanelType toPanelType(byte typeCode) {
        DashboardPanelType type;
        switch (typeCode) {
            case TYPE_CODE_TUNER:
                type = DashboardPanelType.TUNER;
                break;
            case TYPE_CODE_USB_DAC:
                type = DashboardPanelType.USB_DAC;
                break;
            case TYPE_CODE_AUDIO_IN:
                type = DashboardPanelType.AUDIO_IN;
                break;
            default:
                type = DashboardPanelType.INVALID_TYPE;
                break;
        }

        return type;
    }

    // Function type codes
    private static final byte TYPE_CODE_TUNER = 0x20;
    private static final byte TYPE_CODE_USB_DAC = 0x23;
    private static final byte TYPE_CODE_AUDIO_IN = 0x24;
}
