/*
 * Binds the connection-prompt layout: a RelativeLayout root with ten required children, three of
 * them included layouts that get their own nested bindings. Both inflate overloads end in bind.
 * bind looks the ids up in a fixed order under the root. It either returns a binding with every
 * final field set or throws for the first absent view, so callers never see a partly filled
 * object.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.widget.InnersizeChkScrollView;

public final class ConnectNetworkWithNeverShowLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonCancelButtonLayoutBinding cancelButtonLayout;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final FrameLayout connectFrame;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final CheckBox neverShowCheckBox;

  @NonNull
  public final LinearLayout checkboxLayout;

  /**
   * Built by GhaCardBWifiBinding.bind from the view found under n5; the sibling card under o5 is
   * wrapped the same way into cardAWifiAlexaBinding.
   */
  @NonNull
  public final GhaCardBWifiBinding cardBWifiBinding;

  @NonNull
  public final GhaCardAWifiAlexaBinding cardAWifiAlexaBinding;

  @NonNull
  public final InnersizeChkScrollView scrollView;

  /**
   * Arguments are positional and several share a type, such as messageText and descriptionText, so
   * swapping them in bind's call would compile yet bind the wrong views; their order follows
   * bind's lookups.
   */
  private ConnectNetworkWithNeverShowLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull CommonCancelButtonLayoutBinding cancelButtonLayout,
      @NonNull TextView messageText, @NonNull FrameLayout connectFrame,
      @NonNull GhaCardBWifiBinding cardBWifiBinding,
      @NonNull GhaCardAWifiAlexaBinding cardAWifiAlexaBinding,
      @NonNull CheckBox neverShowCheckBox, @NonNull LinearLayout checkboxLayout, @NonNull TextView descriptionText,
      @NonNull InnersizeChkScrollView scrollView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.cancelButtonLayout = cancelButtonLayout;
    this.messageText = messageText;
    this.connectFrame = connectFrame;
    this.cardBWifiBinding = cardBWifiBinding;
    this.cardAWifiAlexaBinding = cardAWifiAlexaBinding;
    this.neverShowCheckBox = neverShowCheckBox;
    this.checkboxLayout = checkboxLayout;
    this.descriptionText = descriptionText;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectNetworkWithNeverShowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no layout params from a container and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectNetworkWithNeverShowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false lets the inflater derive layout params from it while
    // attachment waits for addView below; attachToParent true with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.N0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectNetworkWithNeverShowLayoutBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    // Only the first absent view in lookup order is reported: if both s3 and wb are missing, the
    // break at s3 leaves id set to it and wb is never checked.
    missingId: {
      id = R.id.N1;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.X1;
      View cancelButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (cancelButtonLayout == null) {
        break missingId;
      }
      // Only the include's root is checked here; the found view is handed to the nested bind,
      // which builds the object exposed as cancelButtonLayout.
      CommonCancelButtonLayoutBinding _cancelButtonLayout = CommonCancelButtonLayoutBinding.bind(cancelButtonLayout);

      id = R.id.s3;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.b4;
      FrameLayout connectFrame = ViewBindings.findChildViewById(rootView, id);
      if (connectFrame == null) {
        break missingId;
      }

      id = R.id.n5;
      View cardBWifi = ViewBindings.findChildViewById(rootView, id);
      if (cardBWifi == null) {
        break missingId;
      }
      GhaCardBWifiBinding _cardBWifiBinding = GhaCardBWifiBinding.bind(cardBWifi);

      id = R.id.o5;
      View cardAWifiAlexa = ViewBindings.findChildViewById(rootView, id);
      if (cardAWifiAlexa == null) {
        break missingId;
      }
      GhaCardAWifiAlexaBinding _cardAWifiAlexaBinding = GhaCardAWifiAlexaBinding.bind(cardAWifiAlexa);

      id = R.id.q9;
      CheckBox neverShowCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (neverShowCheckBox == null) {
        break missingId;
      }

      id = R.id.r9;
      LinearLayout checkboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkboxLayout == null) {
        break missingId;
      }

      id = R.id.s9;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.wb;
      InnersizeChkScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the cast happens here, so a root that is not a
      // RelativeLayout fails with ClassCastException rather than the missing-view message.
      return new ConnectNetworkWithNeverShowLayoutBinding((RelativeLayout) rootView, contentLayout,
          _cancelButtonLayout, messageText, connectFrame, _cardBWifiBinding, _cardAWifiAlexaBinding,
          neverShowCheckBox, checkboxLayout, descriptionText, scrollView);
    }
    // getResourceName maps the numeric id back to its resource name for the message and throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
