/*
 * Binds a layout whose root is kept as a plain View, exposing two required buttons and a message
 * text view. inflate produces the root, and bind resolves the three children by ID before
 * constructing. If a child is missing, bind throws a NullPointerException with the resource name
 * of the first one not found.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class AlexaInitialSetupMultiroomSetupLayoutBinding implements ViewBinding {
  /**
   * Unlike the LinearLayout-rooted bindings, this root is stored and returned as View, so bind
   * accepts any root type without a cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final TextView message;

  private AlexaInitialSetupMultiroomSetupLayoutBinding(@NonNull View rootView,
      @NonNull Button button, @NonNull Button secondButton, @NonNull TextView message) {
    this.rootView = rootView;
    this.button = button;
    this.secondButton = secondButton;
    this.message = message;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaInitialSetupMultiroomSetupLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaInitialSetupMultiroomSetupLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind is given the inflated root; attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.n, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaInitialSetupMultiroomSetupLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID.
    int id;
    missingId: {
      // Setting id before each lookup lets the shared error path name the exact view that was not
      // found.
      id = R.id.A0;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.u2;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.r3;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // rootView is passed uncast, matching the View-typed field.
      return new AlexaInitialSetupMultiroomSetupLayoutBinding(rootView, button, secondButton,
          message);
    }
    // Converts the numeric ID left in id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
