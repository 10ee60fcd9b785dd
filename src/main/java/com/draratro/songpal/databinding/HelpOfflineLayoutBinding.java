/*
 * Binds layout R.layout.D2, whose root is a RelativeLayout, to a WebView and a navigation area
 * bound through AppsettingsEulaNavigationLayoutBinding. bind finds the WebView, then finds the
 * navigation view and binds it, and builds this binding only if both are present. Otherwise it
 * throws with the missing id's name.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class HelpOfflineLayoutBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout so that getRoot can return the narrower type. This depends on the cast
   * made in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView webView;

  /**
   * A nested binding, so the navigation's own children are reached through it.
   */
  @NonNull
  public final AppsettingsEulaNavigationLayoutBinding navigation;

  private HelpOfflineLayoutBinding(@NonNull RelativeLayout rootView, @NonNull WebView webView,
      @NonNull AppsettingsEulaNavigationLayoutBinding navigation) {
    this.rootView = rootView;
    this.webView = webView;
    this.navigation = navigation;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpOfflineLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpOfflineLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; adding the root to it happens on the next line
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.D2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpOfflineLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.F5;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.Va;
      View navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }
      // Bound as soon as its view is found. Anything thrown by the nested bind propagates out of
      // this method.
      AppsettingsEulaNavigationLayoutBinding bindingNavigation = AppsettingsEulaNavigationLayoutBinding.bind(navigation);

      // A root that is not a RelativeLayout fails here with a ClassCastException.
      return new HelpOfflineLayoutBinding((RelativeLayout) rootView, webView, bindingNavigation);
    }
    // id names the lookup that failed, either the WebView or the navigation view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
