/*
 * Wraps one Scalar-protocol Function as a dashboard panel. The constructor maps the function's
 * type to a DashboardPanelType once, and the banner, secondary icon and background all come from
 * that type. The list icon prefers the function's own icon info and falls back to the type.
 * Identity rests on the function's URI and title, which equals and hashCode both use, and getOrder
 * exposes the function's position.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;

public class ScalarDashboardPanel implements DashboardPanel, FunctionSourceOrder {
    private final Function function;
    /**
     * Computed once in the constructor from the function type.
     */
    private final DashboardPanelType type;

    public ScalarDashboardPanel(final Function function) {
        this.function = function;
        this.type = toPanelType(function.getFunctionType());
    }

    /**
     * CD and INPUT_SACD_CD both map to CD. Any type not listed maps to INVALID_TYPE, which the
     * loader uses to skip that function.
     */
    static DashboardPanelType toPanelType(final Function.Type functionType) {

        switch (functionType) {
            case CD:
            case INPUT_SACD_CD:
                return DashboardPanelType.CD;
            case INPUT_BD:
                return DashboardPanelType.DISC;
            case USB:
                return DashboardPanelType.USB;
            case IPHONE:
                return DashboardPanelType.IPHONE;
            case FM:
                return DashboardPanelType.FM;
            case AM:
                return DashboardPanelType.AM;
            case DAB:
                return DashboardPanelType.DAB;
            case HOME_NETWORK:
                return DashboardPanelType.HOME_NETWORK;
            case INPUT_AUX:
                return DashboardPanelType.AUDIO_IN;
            case INPUT_USB_DAC:
                return DashboardPanelType.USB_DAC;
            case INPUT_GAME:
                return DashboardPanelType.GAME;
            case INPUT_SAT_CATV:
                return DashboardPanelType.SAT_CATV;
            case INPUT_VIDEO:
                return DashboardPanelType.VIDEO;
            case INPUT_TV:
                return DashboardPanelType.TV;
            case INPUT_HDMI:
                return DashboardPanelType.HDMI;
            case INPUT_ANALOG:
                return DashboardPanelType.ANALOG;
            case INPUT_SOURCE:
                return DashboardPanelType.SOURCE;
            case INPUT_COAXIAL:
                return DashboardPanelType.COAXIAL;
            case INPUT_OPTICAL:
                return DashboardPanelType.OPTICAL;
            case INPUT_MEDIA_BOX:
                return DashboardPanelType.MEDIA_BOX;
            default:
                return DashboardPanelType.INVALID_TYPE;
        }
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.SCALAR;
    }

    @Override
    public DashboardPanelType getPanelType() {
        return type;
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
        // A known icon info on the function wins. With UNKNOWN, the panel type's list icon is
        // used; for example, an HDMI function with unknown icon info shows the HDMI type's icon.
        if (function.getIconIdInfo() != FunctionSource.IconIdInfo.UNKNOWN) {
            return ResourceUriUtil.createResourceUri(function.getIconIdInfo().getListIconResId());
        } else {
            return ResourceUriUtil.createResourceUri(getPanelType().getListIconResId());
        }
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof ScalarDashboardPanel)) {
            return false;
        }

        ScalarDashboardPanel otherPanel = (ScalarDashboardPanel) other;
        // Both URI and title must match, so two functions that share a URI but have different
        // titles remain separate panels.
        return function.getUri().equals(otherPanel.function.getUri())
                && function.getTitle().equals(otherPanel.function.getTitle());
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
        // The ordering value is the function's own position.
        return function.getPosition();
    }

    @Override
    public Presenter getTitle() {
        // The title is the function's name as text, not a string resource.
        return new DirectPresenter(function.getName());
    }

    @Override
    public int getBackgroundResourceId() {
        return getPanelType().getBackgroundColor();
    }

    @Override
    public int hashCode() {
        // Hashes the URI string joined with the title, the same two values that equals compares,
        // so equal panels hash alike.
        return (function.getUri().toString() + function.getTitle()).hashCode();
    }


    public Function getFunction() {
        return function;
    }

    public boolean isAvailable() {
        return function.isAvailable();
    }
}
