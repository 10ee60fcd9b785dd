/*
 * Binds the crossfade settings layout: a separator, title, value and unit texts, a SeekBar, a
 * controls LinearLayout and an included list item that gets its own nested binding. bind checks
 * seven required children in order and throws naming the first one missing. The included child is
 * found as a plain View and passed to List1LineWItemBinding.bind. Its inner views are therefore
 * reached through includedItem rather than directly on this class.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class PlayCrossfadeLayoutBinding implements ViewBinding {

  @NonNull private final RelativeLayout rootView;

  /**
   * Held as a plain View, so any view class under that id is accepted.
   */
  @NonNull public final View separatorView;

  @NonNull public final TextView titleText;

  @NonNull public final TextView valueText;

  @NonNull public final TextView unitText;

  @NonNull public final SeekBar crossfadeSeekBar;

  @NonNull public final LinearLayout controlsLayout;

  /**
   * A nested binding over the included child view, built during bind after all the other required
   * views have been found.
   */
  @NonNull public final List1LineWItemBinding includedItem;

  private PlayCrossfadeLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull View separatorView, @NonNull TextView titleText, @NonNull TextView valueText,
      @NonNull TextView unitText, @NonNull SeekBar crossfadeSeekBar,
      @NonNull LinearLayout controlsLayout, @NonNull List1LineWItemBinding includedItem) {
    this.rootView = rootView;
    this.separatorView = separatorView;
    this.titleText = titleText;
    this.valueText = valueText;
    this.unitText = unitText;
    this.crossfadeSeekBar = crossfadeSeekBar;
    this.controlsLayout = controlsLayout;
    this.includedItem = includedItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayCrossfadeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayCrossfadeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately by addView, so the inflater returns the layout root that bind
    // expects.
    View root = inflater.inflate(R.layout.play_crossfade_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayCrossfadeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup sets id before searching, so a break leaves the missing view's id for
    // the message below.
    missingId: {
      id = R.id.separator_view;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.crossfade_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.unit_text;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      id = R.id.crossfade_seek_bar;
      SeekBar crossfadeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (crossfadeSeekBar == null) {
        break missingId;
      }

      id = R.id.crossfade_controls_layout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      // Only the include's root is checked here. After this, id does not change, so this method's
      // message cannot name views inside the included layout.
      id = R.id.included_item;
      View includedItem = ViewBindings.findChildViewById(rootView, id);
      if (includedItem == null) {
        break missingId;
      }
      // Hands the included subtree to that binding's own bind; any checks it makes are its own and
      // do not use this method's id.
      List1LineWItemBinding binding_includedItem = List1LineWItemBinding.bind(includedItem);

      // Casting the root throws ClassCastException if it is not a RelativeLayout.
      return new PlayCrossfadeLayoutBinding((RelativeLayout) rootView, separatorView, titleText,
          valueText, unitText, crossfadeSeekBar, controlsLayout, binding_includedItem);
    }
    // Example: if crossfade_seek_bar is missing, the separator and text lookups succeeded, id
    // holds R.id.crossfade_seek_bar, and the nested binding is never built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
