/*
 * Binds ConnectNetworkOrBtFragment's three choice cards, each a FrameLayout stored in the fragment
 * and wired to a click handler, plus the Alexa description text. The two Wi-Fi cards share
 * onClickUseNetwork, so the callback alone cannot tell the fragment which one was tapped. The
 * Bluetooth card calls onClickUseBluetooth. unbind clears the four fields, then detaches all three
 * listeners, and may run only once.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class ConnectNetworkOrBtFragment_ViewBinding implements Unbinder {
  private ConnectNetworkOrBtFragment target;

  /**
   * This field and the next two mirror the card fields in the fragment. They are kept so the
   * listeners can still be removed after those fields are nulled.
   */
  private View wifiAlexaCardView;

  private View wifiCardView;

  private View bluetoothCardView;

  public ConnectNetworkOrBtFragment_ViewBinding(final ConnectNetworkOrBtFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.gha_card_wifi_alexa, "field 'mGhaCardWifiAlexa' and method 'onClickUseNetwork'");
    target.mGhaCardWifiAlexa = Utils.castView(view, R.id.gha_card_wifi_alexa, "field 'mGhaCardWifiAlexa'", FrameLayout.class);
    wifiAlexaCardView = view;
    // Each card gets its own listener instance, even where two cards call the same handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUseNetwork();
      }
    });
    // This card has the same handler as the Alexa card above, so a tap on either Wi-Fi card
    // reaches onClickUseNetwork with no argument.
    view = Utils.findRequiredView(source, R.id.gha_card_wifi, "field 'mGhaCardWifi' and method 'onClickUseNetwork'");
    target.mGhaCardWifi = Utils.castView(view, R.id.gha_card_wifi, "field 'mGhaCardWifi'", FrameLayout.class);
    wifiCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUseNetwork();
      }
    });
    view = Utils.findRequiredView(source, R.id.gha_card_bluetooth, "field 'mGhaCardBluetooth' and method 'onClickUseBluetooth'");
    target.mGhaCardBluetooth = Utils.castView(view, R.id.gha_card_bluetooth, "field 'mGhaCardBluetooth'", FrameLayout.class);
    bluetoothCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUseBluetooth();
      }
    });
    // This is bound last, after the cards; its lookup does not depend on them, but a missing id
    // still fails the whole bind.
    target.mNwAlexaDescription = Utils.findRequiredViewAsType(source, R.id.description_alexa, "field 'mNwAlexaDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    ConnectNetworkOrBtFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGhaCardWifiAlexa = null;
    target.mGhaCardWifi = null;
    target.mGhaCardBluetooth = null;
    target.mNwAlexaDescription = null;

    // The listeners are removed after the fields are cleared, in the order the cards were bound.
    wifiAlexaCardView.setOnClickListener(null);
    wifiAlexaCardView = null;
    wifiCardView.setOnClickListener(null);
    wifiCardView = null;
    bluetoothCardView.setOnClickListener(null);
    bluetoothCardView = null;
  }
}
