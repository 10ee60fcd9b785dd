/*
 * Binds the layout R.layout.D4, rooted at a RelativeLayout, to seven required views, among them a
 * ListView, a FontTextView and a second RelativeLayout held as overlayLayout. Both inflate
 * overloads hand the new tree to bind, which finds the seven in a fixed order and builds the
 * binding only when all are present. A missing ID ends the search and is reported in a
 * NullPointerException carrying its resource name.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.devicesetting.widget.FontTextView;

public final class PreferenceListFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final FontTextView fontTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final RelativeLayout overlayLayout;

  @NonNull
  public final RelativeLayout relativeLayout;

  /**
   * Two RelativeLayout parameters sit in different slots (relativeLayout second, overlayLayout
   * sixth); mixing them up would compile but swap the fields.
   */
  private PreferenceListFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout relativeLayout, @NonNull TextView emptyText, @NonNull ListView listView,
      @NonNull FontTextView fontTextView, @NonNull RelativeLayout overlayLayout,
      @NonNull Button button, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.relativeLayout = relativeLayout;
    this.emptyText = emptyText;
    this.listView = listView;
    this.fontTextView = fontTextView;
    this.overlayLayout = overlayLayout;
    this.button = button;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The manual addView after unattached inflation keeps the inflated view as bind's input;
    // parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.D4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceListFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.P1;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      // Found under the framework ID android.R.id.empty, while the list below uses the app ID D7
      // rather than android.R.id.list.
      id = android.R.id.empty;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.D7;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.S7;
      // findChildViewById returns whatever type the variable asks for, so a view under S7 that is
      // not a FontTextView throws ClassCastException here instead of reaching the
      // NullPointerException below.
      FontTextView fontTextView = ViewBindings.findChildViewById(rootView, id);
      if (fontTextView == null) {
        break missingId;
      }

      id = R.id.T7;
      RelativeLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = R.id.v9;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.ac;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // This cast throws ClassCastException if rootView is not a RelativeLayout.
      return new PreferenceListFragmentBinding((RelativeLayout) rootView, relativeLayout,
          emptyText, listView, fontTextView, overlayLayout, button, imageView);
    }
    // id still names the lookup that broke out; a missing ac after six successes reports R.id.ac's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
