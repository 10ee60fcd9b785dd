/*
 * Dashboard panel for one TANDEM function. It wraps a TdmFunction and a protocol, and works out
 * its panel type once from the function's type code. That type supplies the list icon, banner,
 * secondary icon and background. The title is the function's own text rather than a string
 * resource. Equality and hash code follow the wrapped function only. A loader sets the mutable
 * position after ordering the panels, and getOrder gives the function's index for
 * FunctionSourceOrder.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;

public class TdmDashboardPanel implements DashboardPanel, FunctionSourceOrder {

    private final TdmFunction function;
    private final Protocol protocol;
    private final DashboardPanelType panelType;
    /**
     * -1 means no position has been assigned; TdmAutomotiveDashboardPanelLoader sets it to the
     * panel's index in its sorted list.
     */
    private int position = -1;

    public TdmDashboardPanel(TdmFunction function, Protocol protocol) {
        this.function = function;
        this.protocol = protocol;
        // Worked out once here; function is final, so the type can't change later.
        this.panelType = toPanelType(function.getTypeCode());
    }

    // Maps a TANDEM function type code to its dashboard panel type.
    private static DashboardPanelType toPanelType(byte type) {
        // Any code not listed falls through to INVALID_TYPE; for example, 0x01 gives TUNER, while
        // 0x03 gives INVALID_TYPE.
        switch (type) {
            case 0x01:
                return DashboardPanelType.TUNER;
            case 0x02:
                return DashboardPanelType.USB;
            case 0x04:
                return DashboardPanelType.CD;
            case 0x05:
                return DashboardPanelType.AUDIO_IN;
            case 0x07:
                return DashboardPanelType.DAB;
            case 0x08:
                return DashboardPanelType.SXM;
            case 0x0a:
                return DashboardPanelType.BT_PHONE;
            case 0x0d:
                return DashboardPanelType.IPHONE;
            case 0x0e:
                return DashboardPanelType.WALKMAN;
            case 0x10:
                return DashboardPanelType.FM;
            case 0x11:
                return DashboardPanelType.AM;
            case 0x12:
                return DashboardPanelType.USB_DAC;
            case 0x13:
                return DashboardPanelType.DISC;
            case 0x0c:
                return DashboardPanelType.USB_VIDEO;
            case 0x14:
                return DashboardPanelType.GAME;
            case 0x15:
                return DashboardPanelType.SAT_CATV;
            case 0x16:
                return DashboardPanelType.VIDEO;
            case 0x17:
                return DashboardPanelType.TV;
            case 0x18:
                return DashboardPanelType.HDMI;
            case 0x19:
                return DashboardPanelType.ANALOG;
            case 0x1a:
                return DashboardPanelType.COAXIAL;
            case 0x1b:
                return DashboardPanelType.OPTICAL;
            case 0x1d:
                return DashboardPanelType.SOURCE;
            case 0x22:
                return DashboardPanelType.USB_A_INPUT;
            default:
                return DashboardPanelType.INVALID_TYPE;
        }
    }

    @Override
    public Protocol getProtocol() {
        // The protocol given to the constructor is returned as is, not derived from the function.
        return protocol;
    }

    @Override
    public DashboardPanelType getPanelType() {
        return this.panelType;
    }

    @Override
    public FunctionSource getFunctionSource() {
        return function;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public URI getIconUri() {
        // The list icon comes from the panel type, so a panel with INVALID_TYPE shows that type's
        // icon.
        return ResourceUriUtil.createResourceUri(getPanelType().getListIconResId());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TdmDashboardPanel)) {
            return false;
        }

        TdmDashboardPanel tdmPanel = (TdmDashboardPanel) obj;
        // Protocol and position are ignored, so panels for equal functions compare equal even at
        // different positions.
        return function.equals(tdmPanel.function);
    }

    @Override
    public URI getBannerUri() {
        return ResourceUriUtil.createResourceUri(getPanelType().getIconResId());
    }

    @Override
    public int getIconResourceId() {
        return getPanelType().getSecondaryIconResId();
    }

    @Override
    public int getOrder() {
        // The order comes from the function's index, not from the position that loaders assign.
        return function.getIndex();
    }

    @Override
    public Presenter getTitle() {
        // DirectPresenter shows the function's title text as is, with no resource lookup.
        return new DirectPresenter(function.getTitle());
    }

    @Override
    public int getBackgroundResourceId() {
        return getPanelType().getBackgroundColor();
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the wrapped function.
        return function.hashCode();
    }

    public int getPosition() {
        return this.position;
    }

    public TdmFunction getFunction() {
        return function;
    }

    public void setPosition(int position) {
        // Stored without a range check; callers pass a list index.
        this.position = position;
    }
}
