/*
 * Binds the layout R.layout.A1, which has a RelativeLayout root, a ViewPager under R.id.B3 and a
 * subtree under R.id.v9 that is wrapped in a CommonButtonNextBottomBinding. Both inflate methods
 * funnel into bind. bind looks up the two views in that order and throws a NullPointerException
 * naming the first missing id. On success it returns an unchangeable holder of the root and both
 * references.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.draratro.songpal.R;

public final class FragmentDescriptionPagerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final CommonButtonNextBottomBinding commonButtonNextBottom;

  private FragmentDescriptionPagerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewPager viewPager, @NonNull CommonButtonNextBottomBinding commonButtonNextBottom) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.commonButtonNextBottom = commonButtonNextBottom;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDescriptionPagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDescriptionPagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent shape the root's layout parameters,
    // while the explicit addView keeps the inflated root, not the parent, as bind's input; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.A1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDescriptionPagerLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.B3;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.v9;
      View commonButtonNextBottomView = ViewBindings.findChildViewById(rootView, id);
      if (commonButtonNextBottomView == null) {
        break missingId;
      }
      // The v9 subtree is bound only after its view is known to exist, so the nested bind never
      // sees null.
      CommonButtonNextBottomBinding commonButtonNextBottom =
          CommonButtonNextBottomBinding.bind(commonButtonNextBottomView);

      // The cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new FragmentDescriptionPagerLayoutBinding((RelativeLayout) rootView, viewPager,
          commonButtonNextBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
