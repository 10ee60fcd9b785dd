/*
 * Wraps a player screen whose root is an RlPassTouchView, with 24 child views. Two of these are
 * separate PlayLaptimeLayoutBinding instances, and one, rightTouchView, is optional. The inflate
 * overloads lead to bind, which resolves the children in a fixed order. id tracks the current
 * lookup, so a missing required view ends the search and is reported by name. The result is
 * immutable; callers read its public fields and only need to null-check rightTouchView.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.DensityAdaptiveImageView;
import com.draratro.songpal.app.view.functions.player.widget.PlayControlView;
import com.draratro.songpal.app.view.gesturecontrol.LlPassTouchView;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;

public final class FragmentPlayerMusicserviceLayoutBinding implements ViewBinding {
  @NonNull
  private final RlPassTouchView root;

  /**
   * First of two nested PlayLaptimeLayoutBinding instances. Each wraps the child found under its
   * own id, so changes made through one do not reach the other.
   */
  @NonNull
  public final PlayLaptimeLayoutBinding laptimeLayout;

  @NonNull
  public final PlayControlView playControl;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final TextView fifthText;

  @NonNull
  public final TextView sixthText;

  @NonNull
  public final Button actionButton;

  /**
   * The only field here that may be null. bind stores whatever the optional lookup returned, so
   * callers must check it before use.
   */
  @Nullable
  public final RlPassTouchView rightTouchView;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView imageView;

  /**
   * Required, unlike rightTouchView. A layout without this view makes bind throw instead of
   * storing null.
   */
  @NonNull
  public final RlPassTouchView leftTouchView;

  @NonNull
  public final FrameLayout secondFrame;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ProgressBar coverProgress;

  @NonNull
  public final LlPassTouchView passTouchView;

  @NonNull
  public final DensityAdaptiveImageView densityImage;

  @NonNull
  public final ImageView iconImage;

  /**
   * Second nested laptime binding. It is resolved near the end of bind, so an earlier missing view
   * stops bind before this nested bind runs.
   */
  @NonNull
  public final PlayLaptimeLayoutBinding secondLaptime;

  @NonNull
  public final TextView statusText;

  /**
   * Called only by bind after every required lookup has succeeded. rightTouchView is the one
   * argument that can arrive as null.
   */
  private FragmentPlayerMusicserviceLayoutBinding(@NonNull RlPassTouchView root,
      @NonNull PlayLaptimeLayoutBinding laptimeLayout, @NonNull PlayControlView playControl,
      @NonNull TextView firstText, @NonNull FrameLayout frameContainer,
      @NonNull TextView secondText, @NonNull TextView thirdText, @NonNull TextView fourthText,
      @NonNull TextView fifthText, @NonNull TextView sixthText, @NonNull Button actionButton,
      @Nullable RlPassTouchView rightTouchView, @NonNull SeekBar seekBar,
      @NonNull ProgressBar progressBar, @NonNull ImageView imageView,
      @NonNull RlPassTouchView leftTouchView, @NonNull FrameLayout secondFrame,
      @NonNull TextView footerText, @NonNull ImageView coverImage,
      @NonNull ProgressBar coverProgress, @NonNull LlPassTouchView passTouchView,
      @NonNull DensityAdaptiveImageView densityImage, @NonNull ImageView iconImage,
      @NonNull PlayLaptimeLayoutBinding secondLaptime, @NonNull TextView statusText) {
    this.root = root;
    this.laptimeLayout = laptimeLayout;
    this.playControl = playControl;
    this.firstText = firstText;
    this.frameContainer = frameContainer;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.sixthText = sixthText;
    this.actionButton = actionButton;
    this.rightTouchView = rightTouchView;
    this.seekBar = seekBar;
    this.progressBar = progressBar;
    this.imageView = imageView;
    this.leftTouchView = leftTouchView;
    this.secondFrame = secondFrame;
    this.footerText = footerText;
    this.coverImage = coverImage;
    this.coverProgress = coverProgress;
    this.passTouchView = passTouchView;
    this.densityImage = densityImage;
    this.iconImage = iconImage;
    this.secondLaptime = secondLaptime;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public RlPassTouchView getRoot() {
    // Returns the same object bind received as rootView, cast to RlPassTouchView.
    return root;
  }

  @NonNull
  public static FragmentPlayerMusicserviceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerMusicserviceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false, then adds the view manually. A true flag with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.J1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerMusicserviceLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each required step assigns id before its lookup. A break therefore leaves id equal to the
    // view that was not found. For example, if the lookups up to R.id.M0 succeed and R.id.Z0
    // returns null, id is R.id.Z0 when control leaves the block.
    missingId: {
      id = R.id.f;
      View laptimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (laptimeLayout == null) {
        break missingId;
      }
      // Binds the nested layout only after the null check. The nested bind may throw on its own
      // missing children.
      PlayLaptimeLayoutBinding binding_laptimeLayout = PlayLaptimeLayoutBinding.bind(laptimeLayout);

      id = R.id.M;
      PlayControlView playControl = ViewBindings.findChildViewById(rootView, id);
      if (playControl == null) {
        break missingId;
      }

      id = R.id.e0;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.j0;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.x0;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.y0;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = R.id.L0;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = R.id.M0;
      TextView fifthText = ViewBindings.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      id = R.id.Z0;
      TextView sixthText = ViewBindings.findChildViewById(rootView, id);
      if (sixthText == null) {
        break missingId;
      }

      id = R.id.a1;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants
      RlPassTouchView rightTouchView = ViewBindings.findChildViewById(rootView, R.id.g1);

      // The optional lookup above neither assigns id nor breaks, so id is reassigned here before
      // the next required lookup. A missing seek bar is still reported under R.id.X2.
      id = R.id.X2;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.f6;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.X6;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.j9;
      RlPassTouchView leftTouchView = ViewBindings.findChildViewById(rootView, id);
      if (leftTouchView == null) {
        break missingId;
      }

      id = R.id.k9;
      FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondFrame == null) {
        break missingId;
      }

      id = R.id.ba;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.ga;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.Ga;
      ProgressBar coverProgress = ViewBindings.findChildViewById(rootView, id);
      if (coverProgress == null) {
        break missingId;
      }

      id = R.id.Ha;
      LlPassTouchView passTouchView = ViewBindings.findChildViewById(rootView, id);
      if (passTouchView == null) {
        break missingId;
      }

      id = R.id.Na;
      DensityAdaptiveImageView densityImage = ViewBindings.findChildViewById(rootView, id);
      if (densityImage == null) {
        break missingId;
      }

      id = R.id.Vb;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // Assigns id inline inside the call, which keeps the reporting rule intact: a missing second
      // laptime view is reported under R.id.Nd.
      View secondLaptime = ViewBindings.findChildViewById(rootView, id = R.id.Nd);
      if (secondLaptime == null) {
        break missingId;
      }
      PlayLaptimeLayoutBinding binding_secondLaptime = PlayLaptimeLayoutBinding.bind(secondLaptime);

      id = R.id.Od;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not an RlPassTouchView. It runs only
      // after all lookups pass.
      return new FragmentPlayerMusicserviceLayoutBinding((RlPassTouchView) rootView,
          binding_laptimeLayout, playControl, firstText, frameContainer, secondText, thirdText,
          fourthText, fifthText, sixthText, actionButton, rightTouchView, seekBar, progressBar,
          imageView, leftTouchView, secondFrame, footerText, coverImage, coverProgress,
          passTouchView, densityImage, iconImage, binding_secondLaptime, statusText);
    }
    // Reached only by a break, since the block otherwise returns. id names the failing lookup
    // here.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
