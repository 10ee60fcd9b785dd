/*
 * Wires a ConnectNetworkWithNeverShowFragment to its inflated layout. The constructor looks up
 * each required view under source, stores typed references in the fragment's fields and attaches
 * debounced click listeners that forward to the fragment's handlers; unbind reverses all of it.
 * Both network cards call the same onClickNetworkSetting handler, so the handler receives the
 * clicked FrameLayout to tell them apart. The constructor needs the layout already inflated, and
 * unbind may run only once per binding.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConnectNetworkWithNeverShowFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; unbind sets it to null, which is how a second unbind call is detected.
     */
    private ConnectNetworkWithNeverShowFragment target;

    public ConnectNetworkWithNeverShowFragment_ViewBinding(ConnectNetworkWithNeverShowFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent under source, naming this field and method
        // in the message, so a layout missing the card fails at bind time rather than on first
        // use.
        view = Utils.findRequiredView(source, R.id.ghaCardWifiAlexa, "field 'mGhaCardWifiAlexa' and method 'onClickNetworkSetting'");
        target.mGhaCardWifiAlexa = Utils.castView(view, R.id.ghaCardWifiAlexa, "field 'mGhaCardWifiAlexa'", FrameLayout.class);
        ghaCardWifiAlexaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam casts the clicked view to FrameLayout for the handler and throws if it
                // is some other type.
                target.onClickNetworkSetting(Utils.castParam(p0, "doClick", 0, "onClickNetworkSetting", 0, FrameLayout.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.ghaCardWifi, "field 'mGhaCardWifi' and method 'onClickNetworkSetting'");
        target.mGhaCardWifi = Utils.castView(view, R.id.ghaCardWifi, "field 'mGhaCardWifi'", FrameLayout.class);
        ghaCardWifiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNetworkSetting(Utils.castParam(p0, "doClick", 0, "onClickNetworkSetting", 0, FrameLayout.class));
            }
        });
        target.mNeverShowCheckBox = Utils.findRequiredViewAsType(source, R.id.never_show_checkbox, "field 'mNeverShowCheckBox'", CheckBox.class);
        target.mNwAlexaDescription = Utils.findRequiredViewAsType(source, R.id.nwAlexaDescription, "field 'mNwAlexaDescription'", TextView.class);
        view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onClickCancel'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancel(Utils.castParam(p0, "doClick", 0, "onClickCancel", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        ConnectNetworkWithNeverShowFragment target = this.target;
        // A second call finds target null and throws instead of silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGhaCardWifiAlexa = null;
        target.mGhaCardWifi = null;
        target.mNeverShowCheckBox = null;
        target.mNwAlexaDescription = null;

        // Each listener captures the fragment, so removing it stops these views from keeping the
        // fragment reachable.
        ghaCardWifiAlexaView.setOnClickListener(null);
        ghaCardWifiAlexaView = null;
        ghaCardWifiView.setOnClickListener(null);
        ghaCardWifiView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }

    /**
     * Clickable views are kept only so unbind can detach their listeners; views that are merely
     * stored need no such field.
     */
    private View ghaCardWifiAlexaView;
    private View ghaCardWifiView;
    private View cancelButtonView;
}
