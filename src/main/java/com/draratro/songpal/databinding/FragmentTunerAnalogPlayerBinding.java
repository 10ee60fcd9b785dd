/*
 * Gives typed, ready-made references to the views of one layout resource whose root is an
 * RlPassTouchView. inflate builds the view tree and hands its root to bind. bind looks up each
 * listed ID, stops at the first required view that is missing, and passes the results to the
 * private constructor. Fields marked @Nullable hold null when bind finds no view with their ID, so
 * callers must check them before use. getRoot returns the same object that is stored in
 * passTouchView.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.gesturecontrol.LlPassTouchView;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;
import com.draratro.songpal.app.widget.InnersizeChkScrollView;

/**
 * The constructor is private, so every instance comes from bind, either directly or through
 * inflate.
 */
public final class FragmentTunerAnalogPlayerBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as RlPassTouchView rather than plain View so
   * callers need no cast.
   */
  @NonNull
  private final RlPassTouchView rootView;

  @NonNull
  public final FrameLayout topLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Not looked up by ID: bind assigns the root itself here, so this and getRoot() refer to the
   * same object.
   */
  @NonNull
  public final RlPassTouchView passTouchView;

  /**
   * A nested binding for an included layout; it is null when no view with R.id.ta exists, and in
   * that case the nested bind is skipped.
   */
  @Nullable
  public final PlayRadioPresetControlLayoutBinding presetControl;

  @Nullable
  public final RlPassTouchView leftTouchView;

  @Nullable
  public final LlPassTouchView linearTouchView;

  @NonNull
  public final ImageButton firstButton;

  @NonNull
  public final ImageButton secondButton;

  @Nullable
  public final InnersizeChkScrollView scrollView;

  @NonNull
  public final TextView firstLabel;

  @Nullable
  public final RelativeLayout firstPanel;

  @NonNull
  public final TextView secondLabel;

  @Nullable
  public final FrameLayout secondFrame;

  @NonNull
  public final TextView thirdLabel;

  @Nullable
  public final RelativeLayout secondPanel;

  @NonNull
  public final TextView fourthLabel;

  /**
   * Required in this binding, while the DAB player binding treats the same R.id.ge as optional.
   */
  @NonNull
  public final RlPassTouchView rightTouchView;

  @NonNull
  public final TextView bottomLabel;

  @NonNull
  public final ImageView iconView;

  private FragmentTunerAnalogPlayerBinding(@NonNull RlPassTouchView rootView,
      @NonNull FrameLayout topLayout, @NonNull TextView titleText,
      @NonNull RlPassTouchView passTouchView,
      @Nullable PlayRadioPresetControlLayoutBinding presetControl,
      @Nullable RlPassTouchView leftTouchView, @Nullable LlPassTouchView linearTouchView,
      @NonNull ImageButton firstButton, @NonNull ImageButton secondButton,
      @Nullable InnersizeChkScrollView scrollView, @NonNull TextView firstLabel,
      @Nullable RelativeLayout firstPanel, @NonNull TextView secondLabel,
      @Nullable FrameLayout secondFrame, @NonNull TextView thirdLabel,
      @Nullable RelativeLayout secondPanel, @NonNull TextView fourthLabel,
      @NonNull RlPassTouchView rightTouchView, @NonNull TextView bottomLabel,
      @NonNull ImageView iconView) {
    this.rootView = rootView;
    this.topLayout = topLayout;
    this.titleText = titleText;
    this.passTouchView = passTouchView;
    this.presetControl = presetControl;
    this.leftTouchView = leftTouchView;
    this.linearTouchView = linearTouchView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.scrollView = scrollView;
    this.firstLabel = firstLabel;
    this.firstPanel = firstPanel;
    this.secondLabel = secondLabel;
    this.secondFrame = secondFrame;
    this.thirdLabel = thirdLabel;
    this.secondPanel = secondPanel;
    this.fourthLabel = fourthLabel;
    this.rightTouchView = rightTouchView;
    this.bottomLabel = bottomLabel;
    this.iconView = iconView;
  }

  @Override
  @NonNull
  public RlPassTouchView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTunerAnalogPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent LayoutParams to apply to the root, and the root
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTunerAnalogPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot set to false so the returned view is the layout root itself;
    // passing parent still lets the inflater build LayoutParams for that parent type.
    View root = inflater.inflate(R.layout.P1, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTunerAnalogPlayerBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the ID of the first required view that is missing.
    int id;
    // The labeled block is left either by the return at its end or by a break, so code after the
    // block runs only on a missing required view.
    missingId: {
      id = R.id.j0;
      FrameLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.S0;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not an RlPassTouchView, before any later
      // lookup runs.
      RlPassTouchView passTouchView = (RlPassTouchView) rootView;

      // Optional: a missing view leaves presetControl1 null instead of breaking out, and the
      // nested bind is never handed null.
      View presetControl = ViewBindings.findChildViewById(rootView, R.id.ta);
      PlayRadioPresetControlLayoutBinding presetControl1 = presetControl != null ? PlayRadioPresetControlLayoutBinding.bind(presetControl) : null;

      // Optional lookups do not assign id, because they never break and so never need to report an
      // ID.
      RlPassTouchView leftTouchView = ViewBindings.findChildViewById(rootView, R.id.ua);

      LlPassTouchView linearTouchView = ViewBindings.findChildViewById(rootView, R.id.wa);

      // Checks run in this order, so if both R.id.Fb and R.id.Gb are missing, the exception names
      // R.id.Fb only.
      id = R.id.Fb;
      ImageButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.Gb;
      ImageButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // Optional here, while the DAB player binding requires R.id.ld.
      InnersizeChkScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.ld);

      id = R.id.Xd;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      RelativeLayout firstPanel = ViewBindings.findChildViewById(rootView, R.id.Yd);

      id = R.id.Zd;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, R.id.ae);

      id = R.id.be;
      TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      RelativeLayout secondPanel = ViewBindings.findChildViewById(rootView, R.id.ce);

      id = R.id.de;
      TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fourthLabel == null) {
        break missingId;
      }

      id = R.id.ge;
      RlPassTouchView rightTouchView = ViewBindings.findChildViewById(rootView, id);
      if (rightTouchView == null) {
        break missingId;
      }

      id = R.id.he;
      TextView bottomLabel = ViewBindings.findChildViewById(rootView, id);
      if (bottomLabel == null) {
        break missingId;
      }

      id = R.id.ie;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // Reached only when every required lookup returned non-null.
      return new FragmentTunerAnalogPlayerBinding((RlPassTouchView) rootView, topLayout, titleText,
          passTouchView, presetControl1, leftTouchView, linearTouchView, firstButton, secondButton,
          scrollView, firstLabel, firstPanel, secondLabel, secondFrame, thirdLabel, secondPanel,
          fourthLabel, rightTouchView, bottomLabel, iconView);
    }
    // id holds the ID whose lookup returned null; getResourceName turns it into its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never get a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
