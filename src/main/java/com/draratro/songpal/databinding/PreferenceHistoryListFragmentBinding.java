/*
 * Binds the layout R.layout.q4, whose root is a RelativeLayout, to typed fields: seven plain views
 * plus two nested bindings. The nested bindings are built by handing the found child views to
 * CommonCancelButtonLayoutBinding.bind and CommonRemoveButtonLayoutBinding.bind. Both inflate
 * overloads end in bind, which checks each required ID in a fixed order and throws a
 * NullPointerException naming the first one it cannot find. The emptyText and recyclerView fields
 * are found under framework IDs, android.R.id.empty and android.R.id.list, rather than the app's
 * own IDs.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class PreferenceHistoryListFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds a nested binding rather than a view; it is made from the view found under R.id.Y1.
   */
  @NonNull
  public final CommonCancelButtonLayoutBinding cancelButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout relativeLayout;

  /**
   * Also a nested binding, made from the view found under R.id.lb.
   */
  @NonNull
  public final CommonRemoveButtonLayoutBinding removeButton;

  @NonNull
  public final TextView textView;

  @NonNull
  public final FrameLayout wrapperFrame;

  /**
   * Arguments follow lookup order, not field order. Several share a type (two TextViews, two
   * FrameLayouts), so a reordered call would compile yet bind the wrong views.
   */
  private PreferenceHistoryListFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull CommonCancelButtonLayoutBinding cancelButton,
      @NonNull TextView textView, @NonNull RelativeLayout relativeLayout,
      @NonNull FrameLayout frameLayout, @NonNull TextView emptyText,
      @NonNull RecyclerView recyclerView, @NonNull FrameLayout wrapperFrame,
      @NonNull CommonRemoveButtonLayoutBinding removeButton) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.cancelButton = cancelButton;
    this.textView = textView;
    this.relativeLayout = relativeLayout;
    this.frameLayout = frameLayout;
    this.emptyText = emptyText;
    this.recyclerView = recyclerView;
    this.wrapperFrame = wrapperFrame;
    this.removeButton = removeButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceHistoryListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceHistoryListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned root the inflated view, so bind gets
    // it directly; parent must be non-null when attachToParent is true, since addView is then
    // called on it.
    View root = inflater.inflate(R.layout.q4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceHistoryListFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so at a break it names the lookup that failed; a null from Y1
    // after P1 succeeded leaves id as R.id.Y1.
    missingId: {
      id = R.id.P1;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.Y1;
      // Found as a plain View because only the nested bind needs it. That bind runs at once, so a
      // view missing inside the included layout is reported by that call, not by the throw at the
      // end of this method. No try surrounds it, so its exception passes through unchanged.
      View cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }
      CommonCancelButtonLayoutBinding binding_cancelButton = CommonCancelButtonLayoutBinding.bind(cancelButton);

      id = R.id.r3;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.v3;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.w3;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The same R.id.r3 is bound in other layouts too, which is fine because each lookup searches
      // only this root's subtree.
      id = android.R.id.empty;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = android.R.id.list;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.E7;
      FrameLayout wrapperFrame = ViewBindings.findChildViewById(rootView, id);
      if (wrapperFrame == null) {
        break missingId;
      }

      id = R.id.lb;
      // Handled like the cancel button: located as a View, then bound before the remaining checks
      // would run.
      View removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }
      CommonRemoveButtonLayoutBinding binding_removeButton = CommonRemoveButtonLayoutBinding.bind(removeButton);

      // This cast throws ClassCastException if rootView is not a RelativeLayout.
      return new PreferenceHistoryListFragmentBinding((RelativeLayout) rootView, linearLayout,
          binding_cancelButton, textView, relativeLayout, frameLayout, emptyText, recyclerView,
          wrapperFrame, binding_removeButton);
    }
    // Reached only through a break, with id holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
