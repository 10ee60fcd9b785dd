/*
 * Binds a LinearLayout-rooted layout whose seven children are all required: a custom call-out
 * layout view, a divider, two buttons, two text views and a scroll view. The inflate overloads
 * hand the inflated root to bind. bind finds each child by ID in order and constructs the object
 * only if all are present; otherwise it throws a NullPointerException with the resource name of
 * the first missing one.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.alexa.widget.AlexaCallOutLayout;

public final class AlexaInitialSetupThingsToTryCompletedLayoutBinding implements ViewBinding {
  /**
   * Must be a LinearLayout, because bind casts the root before constructing.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the app's custom call-out view; if the view under R.id.V1 is of another class, the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AlexaCallOutLayout callOutLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final Button button;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView secondTextView;

  /**
   * Private; instances come only from bind, with every argument already non-null.
   */
  private AlexaInitialSetupThingsToTryCompletedLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AlexaCallOutLayout callOutLayout, @NonNull View divider, @NonNull Button button,
      @NonNull Button secondButton, @NonNull TextView textView, @NonNull ScrollView scrollView,
      @NonNull TextView secondTextView) {
    this.rootView = rootView;
    this.callOutLayout = callOutLayout;
    this.divider = divider;
    this.button = button;
    this.secondButton = secondButton;
    this.textView = textView;
    this.scrollView = scrollView;
    this.secondTextView = secondTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaInitialSetupThingsToTryCompletedLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaInitialSetupThingsToTryCompletedLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so bind sees the layout's root; attaching, when asked, happens by
    // hand afterwards.
    View root = inflater.inflate(R.layout.r, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaInitialSetupThingsToTryCompletedLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID.
    int id;
    missingId: {
      // Updating id before each lookup keeps the error below pointing at the exact view that was
      // missing.
      id = R.id.V1;
      AlexaCallOutLayout callOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (callOutLayout == null) {
        break missingId;
      }

      id = R.id.Z2;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.i4;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.v9;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.O9;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // E.g. if every view up to R.id.O9 is found but R.id.rb is not, binding stops here and the
      // message names the resource name of R.id.rb.
      id = R.id.rb;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.Rd;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      return new AlexaInitialSetupThingsToTryCompletedLayoutBinding((LinearLayout) rootView,
          callOutLayout, divider, button, secondButton, textView, scrollView, secondTextView);
    }
    // Only the break path reaches this line, with id naming the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
