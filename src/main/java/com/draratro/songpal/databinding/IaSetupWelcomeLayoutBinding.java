/*
 * Binds an inflated layout whose RelativeLayout root must contain eleven required children: two
 * Buttons, two LinearLayouts, three TextViews, an ImageView, a CheckBox, a plain View and a
 * ScrollView. Both inflate paths end in bind, which also accepts a root inflated elsewhere. bind
 * checks the children in a fixed order and throws on the first one missing, naming its id, so any
 * returned instance has every field set. The root is cast only after all children are found.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class IaSetupWelcomeLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView textView;

  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final LinearLayout secondLinearLayout;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Private, so instances come only from bind, after every view has been checked.
   */
  private IaSetupWelcomeLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageView, @NonNull LinearLayout linearLayout, @NonNull Button button,
      @NonNull TextView textView, @NonNull View separatorView, @NonNull TextView titleText,
      @NonNull CheckBox checkBox, @NonNull LinearLayout secondLinearLayout,
      @NonNull TextView secondTextView, @NonNull Button secondButton,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.button = button;
    this.textView = textView;
    this.separatorView = separatorView;
    this.titleText = titleText;
    this.checkBox = checkBox;
    this.secondLinearLayout = secondLinearLayout;
    this.secondTextView = secondTextView;
    this.secondButton = secondButton;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IaSetupWelcomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IaSetupWelcomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left out of the inflater call so that it returns the layout root, which bind
    // must receive. parent only contributes layout params.
    View root = inflater.inflate(R.layout.J2, parent, false);
    // Needs a non-null parent when true, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IaSetupWelcomeLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // The ids are checked from R.id.B0 through R.id.rb in the order below. Each assignment casts
    // the found view, so a view of the wrong class under an id throws ClassCastException instead
    // of breaking out.
    missingId: {
      id = R.id.B0;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.O1;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.W1;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.r3;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.b4;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.E5;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.q9;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.r9;
      LinearLayout secondLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLinearLayout == null) {
        break missingId;
      }

      id = R.id.s9;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = R.id.t9;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.rb;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Because rootView is cast last, a root that is not a RelativeLayout is reported only after
      // every child passes, and the missing-view message takes priority.
      return new IaSetupWelcomeLayoutBinding((RelativeLayout) rootView, imageView, linearLayout,
          button, textView, separatorView, titleText, checkBox, secondLinearLayout, secondTextView,
          secondButton, scrollView);
    }
    // id holds the last lookup tried. If the CheckBox is absent after six successes, the message
    // names the resource of R.id.q9.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
