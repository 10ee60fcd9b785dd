/*
 * Binds the wlansetup_passwordinput layout. bind resolves fifteen required IDs in a single nested
 * chain. Two of those views are button containers that it wraps in CommonOkButtonLayoutBinding and
 * CommonPrevButtonLayoutBinding. The root is stored as a plain View without a cast. inflate and
 * inflateAttached produce the root and delegate to bind. A binding exists only if every lookup
 * succeeded, and otherwise bind throws a NullPointerException naming the first missing ID.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class WlansetupPasswordinputBinding implements ViewBinding {
   /**
    * Plain View because bind passes the incoming view without casting it.
    */
   private final View rootView;

   /**
    * Bound from remember_check.
    */
   public final CheckBox rememberCheck;

   /**
    * Bound from remember_frame.
    */
   public final FrameLayout bottomFrame;

   /**
    * Bound from show_password_check.
    */
   public final CheckBox showPasswordCheck;

   /**
    * Bound from content_layout.
    */
   public final RelativeLayout firstRow;

   public final TextView footerText;

   public final TextView hintText;

   /**
    * Nested binding built from the ok_button_layout view.
    */
   public final CommonOkButtonLayoutBinding okButton;

   public final EditText passwordInput;

   /**
    * Nested binding built from the prev_button_layout view.
    */
   public final CommonPrevButtonLayoutBinding prevButton;

   /**
    * Bound from password_row.
    */
   public final RelativeLayout secondRow;

   public final TextView statusText;

   /**
    * Bound from remember_layout.
    */
   public final RelativeLayout thirdRow;

   public final TextView titleText;

   /**
    * Bound from show_password_label.
    */
   public final TextView label;

   /**
    * Bound from show_password_frame.
    */
   public final FrameLayout frameContainer;

   /**
    * The parameter order follows bind's lookup order, not the field declaration order. There are
    * several same-typed groups: five TextViews, three RelativeLayouts, two CheckBoxes, and two
    * FrameLayouts. A swap within any group would compile and wire fields to the wrong views
    * without any error.
    */
   private WlansetupPasswordinputBinding(View root, TextView titleText, CheckBox showPasswordCheck, FrameLayout frameContainer, TextView label, TextView hintText, RelativeLayout firstRow, RelativeLayout secondRow, CommonOkButtonLayoutBinding okButton, EditText passwordInput, CommonPrevButtonLayoutBinding prevButton, TextView statusText, RelativeLayout thirdRow, CheckBox rememberCheck, FrameLayout bottomFrame, TextView footerText) {
      this.rootView = root;
      this.titleText = titleText;
      this.showPasswordCheck = showPasswordCheck;
      this.frameContainer = frameContainer;
      this.label = label;
      this.hintText = hintText;
      this.firstRow = firstRow;
      this.secondRow = secondRow;
      this.okButton = okButton;
      this.passwordInput = passwordInput;
      this.prevButton = prevButton;
      this.statusText = statusText;
      this.thirdRow = thirdRow;
      this.rememberCheck = rememberCheck;
      this.bottomFrame = bottomFrame;
      this.footerText = footerText;
   }

   /**
    * The fifteen lookups nest one inside another, so each runs only after all earlier ones
    * succeeded. The OK and previous-button containers are bound to nested bindings as soon as they
    * are found. For example, if password_input is missing, ok_button_layout has already been
    * bound, the remaining six IDs are never checked, id equals R.id.password_input, and the
    * exception names it.
    */
   public static WlansetupPasswordinputBinding bind(View view) {
      int id = R.id.password_title;
      TextView titleText = (TextView)ViewBindings.findChildViewById(view, id);
      if (titleText != null) {
         id = R.id.show_password_check;
         CheckBox showPasswordCheck = (CheckBox)ViewBindings.findChildViewById(view, id);
         if (showPasswordCheck != null) {
            id = R.id.show_password_frame;
            FrameLayout frameContainer = (FrameLayout)ViewBindings.findChildViewById(view, id);
            if (frameContainer != null) {
               id = R.id.show_password_label;
               TextView label = (TextView)ViewBindings.findChildViewById(view, id);
               if (label != null) {
                  id = R.id.password_hint;
                  TextView hintText = (TextView)ViewBindings.findChildViewById(view, id);
                  if (hintText != null) {
                     id = R.id.content_layout;
                     RelativeLayout firstRow = (RelativeLayout)ViewBindings.findChildViewById(view, id);
                     if (firstRow != null) {
                        id = R.id.password_row;
                        RelativeLayout secondRow = (RelativeLayout)ViewBindings.findChildViewById(view, id);
                        if (secondRow != null) {
                           id = R.id.ok_button_layout;
                           View okButtonView = ViewBindings.findChildViewById(view, id);
                           if (okButtonView != null) {
                              CommonOkButtonLayoutBinding okButton = CommonOkButtonLayoutBinding.bind(okButtonView);
                              id = R.id.password_input;
                              EditText passwordInput = (EditText)ViewBindings.findChildViewById(view, id);
                              if (passwordInput != null) {
                                 id = R.id.prev_button_layout;
                                 View prevButtonView = ViewBindings.findChildViewById(view, id);
                                 if (prevButtonView != null) {
                                    CommonPrevButtonLayoutBinding prevButton = CommonPrevButtonLayoutBinding.bind(prevButtonView);
                                    id = R.id.password_status;
                                    TextView statusText = (TextView)ViewBindings.findChildViewById(view, id);
                                    if (statusText != null) {
                                       id = R.id.remember_layout;
                                       RelativeLayout thirdRow = (RelativeLayout)ViewBindings.findChildViewById(view, id);
                                       if (thirdRow != null) {
                                          id = R.id.remember_check;
                                          CheckBox rememberCheck = (CheckBox)ViewBindings.findChildViewById(view, id);
                                          if (rememberCheck != null) {
                                             id = R.id.remember_frame;
                                             FrameLayout bottomFrame = (FrameLayout)ViewBindings.findChildViewById(view, id);
                                             if (bottomFrame != null) {
                                                id = R.id.password_footer;
                                                TextView footerText = (TextView)ViewBindings.findChildViewById(view, id);
                                                if (footerText != null) {
                                                   // All fifteen lookups succeeded. The root is passed
                                                   // uncast, so this layout's root may be of any View
                                                   // class.
                                                   return new WlansetupPasswordinputBinding(view, titleText, showPasswordCheck, frameContainer, label, hintText, firstRow, secondRow, okButton, passwordInput, prevButton, statusText, thirdRow, rememberCheck, bottomFrame, footerText);
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // id identifies the single lookup that came back null. Earlier successful views and nested
      // bindings are dropped.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * Inflates with no parent, so the root has no container layout parameters.
    */
   public static WlansetupPasswordinputBinding inflate(LayoutInflater inflater) {
      return inflateAttached(inflater, null, false);
   }

   /**
    * inflate is given attachToParent false so that it returns the layout root for bind, and the
    * root is attached by hand when requested. A null parent with attachToParent true fails at
    * addView.
    */
   public static WlansetupPasswordinputBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.wlansetup_passwordinput, parent, false);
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
