/*
 * Binds a layout with a plain View root that mixes required and optional children. An image, two
 * containers, two buttons, two text views and a check box must exist, while three dividers, three
 * scroll views and a guideline may be absent. bind looks the children up in declaration order:
 * required ones go through id and abort on null, while optional ones use a literal ID and are
 * stored even when null. Callers therefore must null-check every @Nullable field before use, while
 * bind guarantees the @NonNull ones.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class AlexaInitialSetupNotificationLayoutBinding implements ViewBinding {
  /**
   * Stored as View, so no cast is applied to the root in bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout container;

  /**
   * May be null: bind stores whatever the lookup under R.id.Q1 returns without checking.
   */
  @Nullable
  public final View divider;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView textView;

  @NonNull
  public final LinearLayout secondContainer;

  @Nullable
  public final View firstDivider;

  @Nullable
  public final View secondDivider;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final CheckBox checkBox;

  /**
   * All three scroll views are optional and independent; any combination of them can be null.
   */
  @Nullable
  public final ScrollView scrollView;

  @Nullable
  public final ScrollView secondScrollView;

  @Nullable
  public final ScrollView thirdScrollView;

  @NonNull
  public final Button secondButton;

  /**
   * Optional as well; null when the lookup under R.id.Fe finds nothing.
   */
  @Nullable
  public final Guideline guideline;

  private AlexaInitialSetupNotificationLayoutBinding(@NonNull View rootView,
      @NonNull ImageView imageView, @NonNull LinearLayout container, @Nullable View divider,
      @NonNull Button button, @NonNull TextView textView, @NonNull LinearLayout secondContainer,
      @Nullable View firstDivider, @Nullable View secondDivider, @NonNull TextView secondTextView,
      @NonNull CheckBox checkBox, @Nullable ScrollView scrollView,
      @Nullable ScrollView secondScrollView, @Nullable ScrollView thirdScrollView,
      @NonNull Button secondButton, @Nullable Guideline guideline) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.container = container;
    this.divider = divider;
    this.button = button;
    this.textView = textView;
    this.secondContainer = secondContainer;
    this.firstDivider = firstDivider;
    this.secondDivider = secondDivider;
    this.secondTextView = secondTextView;
    this.checkBox = checkBox;
    this.scrollView = scrollView;
    this.secondScrollView = secondScrollView;
    this.thirdScrollView = thirdScrollView;
    this.secondButton = secondButton;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaInitialSetupNotificationLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaInitialSetupNotificationLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so bind receives the layout root; adding to parent is done by hand
    // afterwards.
    View root = inflater.inflate(R.layout.o, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaInitialSetupNotificationLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID;
    // optional views may be null.
    int id;
    missingId: {
      id = R.id.D0;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.O1;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Optional lookups pass the ID directly and leave id untouched, so a missing optional view
      // neither breaks out nor changes which ID a later failure reports.
      View divider = ViewBindings.findChildViewById(rootView, R.id.Q1);

      id = R.id.W1;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.h2;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.o2;
      LinearLayout secondContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondContainer == null) {
        break missingId;
      }

      // Both dividers are optional; a null here is carried into the constructor as is.
      View firstDivider = ViewBindings.findChildViewById(rootView, R.id.c4);

      View secondDivider = ViewBindings.findChildViewById(rootView, R.id.d4);

      id = R.id.I4;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = R.id.L6;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // Optional scroll views; e.g. if only R.id.tb is present, scrollView and thirdScrollView are
      // null and secondScrollView is set.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.rb);

      ScrollView secondScrollView = ViewBindings.findChildViewById(rootView, R.id.tb);

      ScrollView thirdScrollView = ViewBindings.findChildViewById(rootView, R.id.ub);

      // Last required check; passing it means all eight @NonNull fields have values.
      id = R.id.dc;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.Fe);

      return new AlexaInitialSetupNotificationLayoutBinding(rootView, imageView, container, divider,
          button, textView, secondContainer, firstDivider, secondDivider, secondTextView, checkBox,
          scrollView, secondScrollView, thirdScrollView, secondButton, guideline);
    }
    // id here can only be one of the required IDs, since optional lookups never assign it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
