/*
 * Gives typed access to the views of the layout R.layout.p4, whose root must be a
 * GraphicItemSettingsCheckable. Both inflate overloads build the view tree and pass its root to
 * bind. bind looks up five required child views by ID and hands them to the private constructor,
 * so a binding exists only once every one of them was found. Lookups stop at the first absent ID
 * and report its resource name in a NullPointerException. All fields are final, so a binding keeps
 * pointing at the same views for its whole life.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.GraphicItemSettingsCheckable;

public final class PreferenceGraphicalListItemLayoutBinding implements ViewBinding {
  @NonNull
  private final GraphicItemSettingsCheckable rootView;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final TextView secondText;

  /**
   * Parameters arrive in lookup order, not field order, and bind passes them by position. Swapping
   * the two TextView arguments would still compile but would attach each field to the other view.
   */
  private PreferenceGraphicalListItemLayoutBinding(@NonNull GraphicItemSettingsCheckable rootView,
      @NonNull TextView firstText, @NonNull FrameLayout frameLayout,
      @NonNull RelativeLayout relativeLayout, @NonNull ImageView imageView,
      @NonNull TextView secondText) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.frameLayout = frameLayout;
    this.relativeLayout = relativeLayout;
    this.imageView = imageView;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public GraphicItemSettingsCheckable getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceGraphicalListItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceGraphicalListItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params while the returned
    // root stays the inflated view itself, so bind receives that view and not the parent. The
    // addView call below then attaches it; when attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.p4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceGraphicalListItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID in id before the lookup, so breaking out of this block leaves id
    // holding the first ID not found. For example, if r3, b4 and R4 are found and X5 returns null,
    // the message below names X5's resource.
    missingId: {
      id = R.id.r3;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.b4;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.R4;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.X5;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.Ed;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // This cast throws ClassCastException if rootView is not a GraphicItemSettingsCheckable, and
      // it only runs after all five lookups succeeded.
      return new PreferenceGraphicalListItemLayoutBinding((GraphicItemSettingsCheckable) rootView,
          firstText, frameLayout, relativeLayout, imageView, secondText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
