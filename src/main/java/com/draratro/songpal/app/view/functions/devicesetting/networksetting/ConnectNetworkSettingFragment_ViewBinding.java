/*
 * Binds two network setup cards and a cancel button. Both cards are stored in the fragment, and
 * both send their debounced clicks to the same network setting handler, which receives the tapped
 * card as its argument. The cancel button is kept only here, not in the fragment, so unbind() can
 * detach its listener together with those of the cards.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConnectNetworkSettingFragment_ViewBinding implements Unbinder {
  private ConnectNetworkSettingFragment target;

  private View ghaCardWifiAlexaView;

  private View ghaCardWifiView;

  private View cancelView;

  public ConnectNetworkSettingFragment_ViewBinding(final ConnectNetworkSettingFragment target,
      View source) {
    this.target = target;

    View view;
    // A view bound both as a field and to a method is looked up once with findRequiredView and
    // then cast with castView, which throws IllegalStateException if the view is not a
    // FrameLayout.
    view = Utils.findRequiredView(source, 2131296798, "field 'mGhaCardWifiAlexa' and method 'onClickNetworkSetting'");
    target.mGhaCardWifiAlexa = Utils.castView(view, 2131296798, "field 'mGhaCardWifiAlexa'", FrameLayout.class);
    ghaCardWifiAlexaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNetworkSetting(Utils.castParam(v, "doClick", 0, "onClickNetworkSetting", 0, FrameLayout.class));
      }
    });
    view = Utils.findRequiredView(source, 2131296797, "field 'mGhaCardWifi' and method 'onClickNetworkSetting'");
    target.mGhaCardWifi = Utils.castView(view, 2131296797, "field 'mGhaCardWifi'", FrameLayout.class);
    ghaCardWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNetworkSetting(Utils.castParam(v, "doClick", 0, "onClickNetworkSetting", 0, FrameLayout.class));
      }
    });
    view = Utils.findRequiredView(source, 2131296519, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel(Utils.castParam(v, "doClick", 0, "onClickCancel", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    ConnectNetworkSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGhaCardWifiAlexa = null;
    target.mGhaCardWifi = null;

    // Each of the three stored views has its listener removed before being nulled, so none keeps
    // the fragment reachable.
    ghaCardWifiAlexaView.setOnClickListener(null);
    ghaCardWifiAlexaView = null;
    ghaCardWifiView.setOnClickListener(null);
    ghaCardWifiView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
