/*
 * Turns the full player layout into a set of typed references. inflate loads
 * R.layout.localplayer_fullplayer_layout without attaching it, adds it to the parent only on
 * request, and always finishes through bind. bind looks up ten required children by id in a fixed
 * order. The last two, meta_control_area and seek_time_area, are wrapped in their own bindings, so
 * callers reach those areas' views through nested objects. The first id not found ends the search
 * and is reported by resource name in a NullPointerException. Once built, the binding holds only
 * final references and keeps no other state.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.localplayer.widget.LPImageSwitcher;

/**
 * The local player's full player: header, jacket, meta and control area, seek time.
 */
public final class LocalplayerFullplayerLayoutBinding implements ViewBinding {
  /**
   * Filled by casting the root passed to bind, so a root that is not a RelativeLayout fails with
   * ClassCastException, and only after every child lookup has succeeded.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout touchView;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView textView;

  @NonNull
  public final RelativeLayout jacketArea;

  @NonNull
  public final LPImageSwitcher imageSwitcher;

  @NonNull
  public final View view;

  @NonNull
  public final LinearLayout slideLayout;

  @NonNull
  public final RelativeLayout relativeLayout;

  /**
   * A binding, not a View: its getRoot returns the view that bind found under id
   * meta_control_area.
   */
  @NonNull
  public final LocaplayerMetaControlAreaLayoutBinding metaControlArea;

  /**
   * A binding, not a View: its getRoot returns the view found under id seek_time_area.
   */
  @NonNull
  public final PlaySeektimeLayoutBinding seekTimeArea;

  /**
   * Private, so instances come only from bind, which has already checked every view argument for
   * null.
   */
  private LocalplayerFullplayerLayoutBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout touchView, @NonNull TextView headerText, @NonNull TextView textView, @NonNull RelativeLayout jacketArea, @NonNull LPImageSwitcher imageSwitcher, @NonNull View view, @NonNull LinearLayout slideLayout, @NonNull RelativeLayout relativeLayout, @NonNull LocaplayerMetaControlAreaLayoutBinding metaControlArea, @NonNull PlaySeektimeLayoutBinding seekTimeArea) {
    this.rootView = rootView;
    this.touchView = touchView;
    this.headerText = headerText;
    this.textView = textView;
    this.jacketArea = jacketArea;
    this.imageSwitcher = imageSwitcher;
    this.view = view;
    this.slideLayout = slideLayout;
    this.relativeLayout = relativeLayout;
    this.metaControlArea = metaControlArea;
    this.seekTimeArea = seekTimeArea;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalplayerFullplayerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater cannot resolve the root's XML layout params against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalplayerFullplayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than parent,
    // and bind receives that root. When attachToParent is true, parent must be non-null or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.localplayer_fullplayer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalplayerFullplayerLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each failed lookup breaks out of the labeled block with id still naming that view, so the
    // code after the block runs only on failure. The String missingId later on shares the label's
    // name, which Java allows because labels and variables live in separate namespaces.
    missingId: {
      id = R.id.touch_view;
      RelativeLayout touchView = ViewBindings.findChildViewById(rootView, id);
      if (touchView == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.jacket_area;
      RelativeLayout jacketArea = ViewBindings.findChildViewById(rootView, id);
      if (jacketArea == null) {
        break missingId;
      }

      id = R.id.image_switcher;
      LPImageSwitcher imageSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (imageSwitcher == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.slide_layout;
      LinearLayout slideLayout = ViewBindings.findChildViewById(rootView, id);
      if (slideLayout == null) {
        break missingId;
      }

      id = R.id.relative_layout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.meta_control_area;
      View metaControlArea = ViewBindings.findChildViewById(rootView, id);
      if (metaControlArea == null) {
        break missingId;
      }
      // The nested bind runs as soon as its view is found and before seek_time_area is checked, so
      // any exception it throws leaves this method ahead of the remaining lookup.
      LocaplayerMetaControlAreaLayoutBinding binding_metaControlArea = LocaplayerMetaControlAreaLayoutBinding.bind(metaControlArea);

      id = R.id.seek_time_area;
      View seekTimeArea = ViewBindings.findChildViewById(rootView, id);
      if (seekTimeArea == null) {
        break missingId;
      }
      PlaySeektimeLayoutBinding binding_seekTimeArea = PlaySeektimeLayoutBinding.bind(seekTimeArea);

      // Example: if header_text is absent, the block exits at the second check with id =
      // R.id.header_text, and the exception message ends with that id's full resource name.
      return new LocalplayerFullplayerLayoutBinding((RelativeLayout) rootView, touchView, headerText, textView, jacketArea, imageSwitcher, view, slideLayout, relativeLayout, binding_metaControlArea, binding_seekTimeArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
