/*
 * Wraps one TobFunction source as a dashboard panel. The constructor maps the function's
 * SrcFuncType to a panel type once: HDMI1 to HDMI4 get their own types, and every other type
 * becomes INVALID_TYPE, which TobDashboardPanelLoader filters out. Icon, banner and background are
 * all derived from that panel type. Equality and hashing look only at the wrapped function, so the
 * protocol and index play no part. The loader sets the index after sorting its panel list.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tob.data.TobFunction;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;
import java.util.Objects;

public class TobDashboardPanel implements DashboardPanel,FunctionSourceOrder {
    private final TobFunction function;
    private final DashboardPanelType panelType;
    private final Protocol protocol;

    /**
     * Stays -1 until TobDashboardPanelLoader.getPanels stores the panel's position in the sorted
     * list.
     */
    private int index = -1;

    TobDashboardPanel(final TobFunction tobFunction, Protocol protocol) {
        function = tobFunction;
        panelType = toPanelType(tobFunction.getSrcFuncType());
        this.protocol = protocol;
    }
    @Override
    public Protocol getProtocol() {
        return protocol;
    }
    /**
     * Unlisted source types fall to INVALID_TYPE rather than throwing, so callers must check for
     * it.
     */
    private static DashboardPanelType toPanelType(SrcFuncType functionType) {
        switch (functionType) {
            case HDMI1:
                return DashboardPanelType.HDMI1;
            case HDMI2:
                return DashboardPanelType.HDMI2;
            case HDMI3:
                return DashboardPanelType.HDMI3;
            case HDMI4:
                return DashboardPanelType.HDMI4;
            default:
                return DashboardPanelType.INVALID_TYPE;
        }
    }

    public TobFunction getFunction() {
        return function;
    }

    @Override
    public DashboardPanelType getPanelType() {
        return panelType;
    }

    @Override
    public FunctionSource getFunctionSource() {
        return function;
    }

    @Override
    public Drawable getIcon() {
        // No drawable is supplied; the icon is only available as a resource URI or id.
        return null;
    }

    @Override
    public URI getIconUri() {
        // Uses the panel type's list icon, while getBannerUri below uses its main icon resource.
        return ResourceUriUtil.createResourceUri(getPanelType().getListIconResId());
    }

    @Override
    public final int hashCode() {
        // Hashes only the function, matching equals, so panels for the same function with
        // different protocols collide and compare equal.
        return Objects.hash(function);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TobDashboardPanel)) {
            return false;
        }
        final TobDashboardPanel that = (TobDashboardPanel) o;
        return function.equals(that.function);
    }

    @Override
    public URI getBannerUri() {
        return ResourceUriUtil.createResourceUri(getPanelType().getIconResId());
    }

    @Override
    public int getIconResourceId() {
        return getPanelType().getIconResId();
    }

    @Override
    public int getOrder() {
        // Every instance returns the same value, whatever index was set.
        return -1;
    }

    @Override
    public Presenter getTitle() {
        return new DirectPresenter(function.getTitle());
    }

    @Override
    public int getBackgroundResourceId() {
        return getPanelType().getBackgroundColor();
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
