/*
 * Binds one inflated layout, checking that seven child views exist and exposing them as final
 * fields with the root. inflate builds the root from a layout resource and hands it to bind, and
 * bind alone can be used on a root inflated elsewhere. A returned binding is always complete,
 * since bind throws as soon as one lookup fails.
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

public final class IaAboutChromecastLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View separatorView;

  @NonNull
  public final ScrollView scrollView;

  private IaAboutChromecastLayoutBinding(@NonNull View rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull RelativeLayout relativeLayout,
      @NonNull ImageView imageView, @NonNull TextView titleText, @NonNull View separatorView,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.relativeLayout = relativeLayout;
    this.imageView = imageView;
    this.titleText = titleText;
    this.separatorView = separatorView;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IaAboutChromecastLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated detached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IaAboutChromecastLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for its layout params, since attaching here would return the parent
    // instead of the root.
    View root = inflater.inflate(R.layout.F2, parent, false);
    // Requires a non-null parent when true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IaAboutChromecastLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // The views are required in this order. The first one not found decides the reported id, and
    // the views after it are not looked up.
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

      id = R.id.rb;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; rootView is stored as given, with no cast.
      return new IaAboutChromecastLayoutBinding(rootView, firstButton, secondButton,
          relativeLayout, imageView, titleText, separatorView, scrollView);
    }
    // Builds the message from the id of the failing lookup. For example, a missing scroll view
    // yields the resource name of R.id.rb.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
