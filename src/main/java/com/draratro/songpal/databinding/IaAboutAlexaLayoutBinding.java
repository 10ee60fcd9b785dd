/*
 * Wraps one inflated layout and exposes nine of its child views as final, non-null fields next to
 * the root view. Both inflate methods end in bind, and a caller holding an already inflated root
 * can call bind directly. bind looks up every child by id in a fixed order and either returns a
 * fully filled instance or throws, so no instance ever holds a missing view. The private
 * constructor sets the fields once and they never change.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.alexa.widget.AlexaCallOutLayout;

public final class IaAboutAlexaLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final AlexaCallOutLayout callOutLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final ScrollView scrollView;

  private IaAboutAlexaLayoutBinding(@NonNull View rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull RelativeLayout relativeLayout,
      @NonNull AlexaCallOutLayout callOutLayout, @NonNull ImageView imageView,
      @NonNull TextView titleText, @NonNull View separatorView, @NonNull TextView bodyText,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.relativeLayout = relativeLayout;
    this.callOutLayout = callOutLayout;
    this.imageView = imageView;
    this.titleText = titleText;
    this.separatorView = separatorView;
    this.bodyText = bodyText;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IaAboutAlexaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root is inflated detached and gets no layout params
    // from a container until something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IaAboutAlexaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. Here parent only supplies layout params, and
    // attaching would make inflate return the parent instead of the layout root that bind must
    // search.
    View root = inflater.inflate(R.layout.E2, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    // The root is added before bind runs, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IaAboutAlexaLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // Lookups run in field order, so when several views are missing only the first absent one is
    // reported. Each result is cast to its declared type on assignment, so a view of another class
    // under that id throws ClassCastException instead of breaking out.
    missingId: {
      id = R.id.k0;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.O0;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.O1;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.V1;
      AlexaCallOutLayout callOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (callOutLayout == null) {
        break missingId;
      }

      id = R.id.x3;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.y3;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.b4;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.z8;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.rb;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new IaAboutAlexaLayoutBinding(rootView, firstButton, secondButton, relativeLayout,
          callOutLayout, imageView, titleText, separatorView, bodyText, scrollView);
    }
    // id still holds the value of the failed lookup. If the image view is absent after the first
    // four lookups succeed, id is R.id.x3 and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
