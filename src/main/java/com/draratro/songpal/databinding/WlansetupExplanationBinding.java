/*
 * Binds the wlansetup_explanation layout to typed fields. bind resolves six plain views and two
 * included button containers, wrapping the containers in CommonCancelButtonLayoutBinding and
 * CommonNextButtonLayoutBinding. The root is kept as a plain View and is never cast. The inflate
 * methods produce the root and delegate to bind, and any missing required child aborts with a
 * NullPointerException naming it.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.widget.InnersizeChkScrollView;

public final class WlansetupExplanationBinding implements ViewBinding {
   /**
    * Typed as View because bind stores the incoming view without a cast, so any root class is
    * accepted and getRoot returns View.
    */
   private final View rootView;

   /**
    * Nested binding built from the cancel_button_layout view.
    */
   public final CommonCancelButtonLayoutBinding cancelButton;

   public final FrameLayout frameContainer;

   /**
    * Bound from the view with ID content_layout.
    */
   public final RelativeLayout headerLayout;

   public final ImageView imageView;

   /**
    * Nested binding built from the next_button_layout view.
    */
   public final CommonNextButtonLayoutBinding nextButton;

   public final InnersizeChkScrollView scrollView;

   public final TextView descriptionText;

   public final TextView titleText;

   /**
    * The arguments follow bind's lookup order. titleText and descriptionText are both TextView, so
    * swapping them would compile and show the texts in the wrong views.
    */
   private WlansetupExplanationBinding(View root, RelativeLayout headerLayout, CommonCancelButtonLayoutBinding cancelButton, FrameLayout frameContainer, CommonNextButtonLayoutBinding nextButton, ImageView imageView, InnersizeChkScrollView scrollView, TextView titleText, TextView descriptionText) {
      this.rootView = root;
      this.headerLayout = headerLayout;
      this.cancelButton = cancelButton;
      this.frameContainer = frameContainer;
      this.nextButton = nextButton;
      this.imageView = imageView;
      this.scrollView = scrollView;
      this.titleText = titleText;
      this.descriptionText = descriptionText;
   }

   /**
    * Runs eight lookups in a nested chain. The two nested bind calls happen as soon as their
    * container is found, before the remaining lookups. As a result, a later failure discards the
    * nested bindings already created. For example, if explanation_text is missing, cancel and next
    * are already bound, id is R.id.explanation_text, and the message names that ID.
    */
   public static WlansetupExplanationBinding bind(View view) {
      int id = R.id.content_layout;
      RelativeLayout headerLayout = (RelativeLayout)ViewBindings.findChildViewById(view, id);
      if (headerLayout != null) {
         id = R.id.cancel_button_layout;
         View cancelButtonView = ViewBindings.findChildViewById(view, id);
         if (cancelButtonView != null) {
            CommonCancelButtonLayoutBinding cancelButton = CommonCancelButtonLayoutBinding.bind(cancelButtonView);
            id = R.id.frame_container;
            FrameLayout frameContainer = (FrameLayout)ViewBindings.findChildViewById(view, id);
            if (frameContainer != null) {
               id = R.id.next_button_layout;
               View nextButtonView = ViewBindings.findChildViewById(view, id);
               if (nextButtonView != null) {
                  CommonNextButtonLayoutBinding nextButton = CommonNextButtonLayoutBinding.bind(nextButtonView);
                  id = R.id.explanation_image;
                  ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, id);
                  if (imageView != null) {
                     id = R.id.explanation_scroll;
                     InnersizeChkScrollView scrollView = (InnersizeChkScrollView)ViewBindings.findChildViewById(view, id);
                     if (scrollView != null) {
                        id = R.id.explanation_title;
                        TextView titleText = (TextView)ViewBindings.findChildViewById(view, id);
                        if (titleText != null) {
                           id = R.id.explanation_text;
                           TextView descriptionText = (TextView)ViewBindings.findChildViewById(view, id);
                           if (descriptionText != null) {
                              // The root is passed as-is, unlike layouts whose binding casts it to
                              // RelativeLayout, so no ClassCastException is possible here.
                              return new WlansetupExplanationBinding(view, headerLayout, cancelButton, frameContainer, nextButton, imageView, scrollView, titleText, descriptionText);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached when any of the eight lookups returned null. id holds the one that failed.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * Inflates with no parent, so the root gets no container layout parameters.
    */
   public static WlansetupExplanationBinding inflate(LayoutInflater inflater) {
      return inflateAttached(inflater, null, false);
   }

   /**
    * inflate is called with attachToParent false so that it returns the layout root instead of
    * parent. The optional addView afterwards needs a non-null parent.
    */
   public static WlansetupExplanationBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.wlansetup_explanation, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   @Override
   public View getRoot() {
      return this.rootView;
   }
}
