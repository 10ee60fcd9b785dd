/*
 * Binds connect_network_or_bt_layout: a RelativeLayout root holding a status TextView, a custom
 * scroll view and three included cards, each card wrapped in its own nested binding. bind checks
 * ids in a fixed order, statusText, card2, card3, card4 and scroll_view, and reports the first one
 * absent. Each card view is handed to its nested binding's bind as soon as it is found, before the
 * later ids are checked. Callers therefore get a binding whose fields are all set, or an
 * exception.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.widget.InnersizeChkScrollView;

public final class ConnectNetworkOrBtLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Wraps the view found under id card2; field names do not match the card ids.
   */
  @NonNull
  public final GhaCardBBtBinding btCard;

  /**
   * Wraps the view found under id card4.
   */
  @NonNull
  public final GhaCardAWifiAlexaBinding alexaCard;

  @NonNull
  public final InnersizeChkScrollView scrollView;

  @NonNull
  public final TextView statusText;

  /**
   * Wraps the view found under id card3.
   */
  @NonNull
  public final GhaCardBWifiBinding wifiCard;

  private ConnectNetworkOrBtLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull GhaCardBBtBinding btCard, @NonNull GhaCardAWifiAlexaBinding alexaCard,
      @NonNull InnersizeChkScrollView scrollView, @NonNull TextView statusText,
      @NonNull GhaCardBWifiBinding wifiCard) {
    this.rootView = rootView;
    this.btCard = btCard;
    this.alexaCard = alexaCard;
    this.scrollView = scrollView;
    this.statusText = statusText;
    this.wifiCard = wifiCard;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectNetworkOrBtLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectNetworkOrBtLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the call return the layout's own RelativeLayout for bind, while a
    // given parent still supplies layout params.
    View root = inflater.inflate(R.layout.connect_network_or_bt_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectNetworkOrBtLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.card2;
      View card2 = ViewBindings.findChildViewById(rootView, id);
      if (card2 == null) {
        break missingId;
      }
      // The nested bind runs before card3, card4 and scroll_view are looked up, so it has already
      // run even if a later lookup then throws.
      GhaCardBBtBinding btCard = GhaCardBBtBinding.bind(card2);

      id = R.id.card3;
      View card3 = ViewBindings.findChildViewById(rootView, id);
      if (card3 == null) {
        break missingId;
      }
      GhaCardBWifiBinding wifiCard = GhaCardBWifiBinding.bind(card3);

      id = R.id.card4;
      View card4 = ViewBindings.findChildViewById(rootView, id);
      if (card4 == null) {
        break missingId;
      }
      GhaCardAWifiAlexaBinding alexaCard = GhaCardAWifiAlexaBinding.bind(card4);

      id = R.id.scroll_view;
      InnersizeChkScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, not the lookup order, so the three card bindings
      // must be matched by type here: card2 goes to btCard, card4 to alexaCard and card3 to
      // wifiCard.
      return new ConnectNetworkOrBtLayoutBinding((RelativeLayout) rootView, btCard, alexaCard,
          scrollView, statusText, wifiCard);
    }
    // The id left from the last assignment names the failing view, so a missing scroll_view yields
    // a message ending in package:id/scroll_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
