/*
 * Wraps one inflated layout whose top view is a LinearLayout and exposes its required child views
 * as final fields: a text entry, a list, a radio button, a scroll view, two buttons, a divider and
 * a container. Both inflate overloads end in bind. bind looks up every child by resource ID and
 * only then calls the private constructor, so a built object holds all eight views non-null. The
 * first child that cannot be found stops binding with a NullPointerException naming that ID's
 * resource name.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class AlexaInitialSetupFriendlyNameSelectionLayoutBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot; bind casts it to LinearLayout, so a root of any
   * other type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final EditText editText;

  @NonNull
  public final ListView listView;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument for null.
   */
  private AlexaInitialSetupFriendlyNameSelectionLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button button, @NonNull View divider, @NonNull LinearLayout container,
      @NonNull EditText editText, @NonNull ListView listView, @NonNull Button secondButton,
      @NonNull RadioButton radioButton, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.button = button;
    this.divider = divider;
    this.container = container;
    this.editText = editText;
    this.listView = listView;
    this.secondButton = secondButton;
    this.radioButton = radioButton;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaInitialSetupFriendlyNameSelectionLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaInitialSetupFriendlyNameSelectionLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot even when attaching: the parent only supplies layout params
    // here, and the add is done by hand below so that bind receives the inflated root rather than
    // the parent.
    View root = inflater.inflate(R.layout.k, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, which therefore requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaInitialSetupFriendlyNameSelectionLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID.
    int id;
    missingId: {
      // Each required lookup sets id first, so when a lookup returns null the break leaves id
      // holding that view's ID; e.g. if the first four views exist and the list view is missing,
      // the message names the resource name of R.id.f5.
      id = R.id.N0;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.Q1;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.Y2;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.s4;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.f5;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.t9;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.Ra;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.rb;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new AlexaInitialSetupFriendlyNameSelectionLayoutBinding((LinearLayout) rootView,
          button, divider, container, editText, listView, secondButton, radioButton, scrollView);
    }
    // Reached only via a break; turns the numeric ID of the missing view into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
