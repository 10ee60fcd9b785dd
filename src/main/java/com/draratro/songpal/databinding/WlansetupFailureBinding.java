/*
 * Binds the wlansetup_failure layout. bind requires a cancel-button container and an OK-button
 * container, each wrapped in its own nested binding, plus a message text. The root must be a
 * RelativeLayout. If any of the three lookups fails, bind throws a NullPointerException naming the
 * first missing ID.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class WlansetupFailureBinding implements ViewBinding {
   private final RelativeLayout rootView;

   /**
    * Nested binding made from the cancel_button_layout view.
    */
   public final CommonCancelButtonLayoutBinding cancelButton;

   public final TextView messageText;

   /**
    * Nested binding made from the ok_button_layout view.
    */
   public final CommonOkButtonLayoutBinding okButton;

   private WlansetupFailureBinding(RelativeLayout root, CommonCancelButtonLayoutBinding cancelButton, CommonOkButtonLayoutBinding okButton, TextView messageText) {
      this.rootView = root;
      this.cancelButton = cancelButton;
      this.okButton = okButton;
      this.messageText = messageText;
   }

   /**
    * Lookups run cancel_button_layout, ok_button_layout, then failure_message, and each nested
    * bind runs right after its container is found. If failure_message is missing, both nested
    * bindings have already been built, id is R.id.failure_message, and the exception reports that
    * ID.
    */
   public static WlansetupFailureBinding bind(View view) {
      int id = R.id.cancel_button_layout;
      View cancelButtonView = ViewBindings.findChildViewById(view, id);
      if (cancelButtonView != null) {
         CommonCancelButtonLayoutBinding cancelButton = CommonCancelButtonLayoutBinding.bind(cancelButtonView);
         id = R.id.ok_button_layout;
         View okButtonView = ViewBindings.findChildViewById(view, id);
         if (okButtonView != null) {
            CommonOkButtonLayoutBinding okButton = CommonOkButtonLayoutBinding.bind(okButtonView);
            id = R.id.failure_message;
            TextView messageText = (TextView)ViewBindings.findChildViewById(view, id);
            if (messageText != null) {
               // Requires view to be a RelativeLayout; another root class throws
               // ClassCastException here.
               return new WlansetupFailureBinding((RelativeLayout)view, cancelButton, okButton, messageText);
            }
         }
      }

      // id still refers to the lookup that returned null, because it is reassigned before each
      // step.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static WlansetupFailureBinding inflate(LayoutInflater inflater) {
      return inflateAttached(inflater, null, false);
   }

   /**
    * Inflates unattached so that bind receives the layout root. If attachToParent is true, parent
    * must be non-null for addView.
    */
   public static WlansetupFailureBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.wlansetup_failure, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   @Override
   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
