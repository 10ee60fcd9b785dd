/*
 * Wraps navigation layout R.layout.B, a RelativeLayout root, in back, next and close ImageButtons,
 * a ProgressBar and the root itself. inflate builds the tree and bind fills the fields. Four
 * children are found by id and all are required. navigationLayout is not looked up; it is the root
 * view cast to RelativeLayout.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class AppsettingsEulaNavigationLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageButton nextButton;

  /**
   * Always the same object as rootView and getRoot(), so changes made through either reference
   * affect the same view.
   */
  @NonNull
  public final RelativeLayout navigationLayout;

  @NonNull
  public final ProgressBar progressBar;

  private AppsettingsEulaNavigationLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backButton, @NonNull ImageButton closeButton,
      @NonNull ImageButton nextButton, @NonNull RelativeLayout navigationLayout,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.nextButton = nextButton;
    this.navigationLayout = navigationLayout;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppsettingsEulaNavigationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppsettingsEulaNavigationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is null and attachToParent is false, the root has no parent and no layout
    // parameters from one.
    View root = inflater.inflate(R.layout.B, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppsettingsEulaNavigationLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run back P0, next Z4, progress Ea, close Ua. If several are missing, only the
      // earliest in this order is reported.
      id = R.id.P0;
      ImageButton _backButton = ViewBindings.findChildViewById(rootView, id);
      if (_backButton == null) {
        break missingId;
      }

      id = R.id.Z4;
      ImageButton _nextButton = ViewBindings.findChildViewById(rootView, id);
      if (_nextButton == null) {
        break missingId;
      }

      id = R.id.Ea;
      ProgressBar _progressBar = ViewBindings.findChildViewById(rootView, id);
      if (_progressBar == null) {
        break missingId;
      }

      id = R.id.Ua;
      ImageButton _closeButton = ViewBindings.findChildViewById(rootView, id);
      if (_closeButton == null) {
        break missingId;
      }

      // Taken straight from rootView instead of by id, so it cannot be missing and needs no null
      // check.
      RelativeLayout _navigationLayout = (RelativeLayout) rootView;

      return new AppsettingsEulaNavigationLayoutBinding((RelativeLayout) rootView, _backButton,
          _closeButton, _nextButton, _navigationLayout, _progressBar);
    }
    // Only the four id lookups can lead here, so the named resource is always one of P0, Z4, Ea or
    // Ua.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
