/*
 * Binds the volumecontrol_mrgroupvolume layout to typed fields. inflate and inflateAttached
 * inflate the layout and pass its root to bind. bind looks up seven required child views by ID and
 * hands them, together with the root cast to RelativeLayout, to the private constructor. If any
 * lookup fails, bind throws before an instance exists, so every public field of a constructed
 * binding is non-null. The fields are final and are only read afterwards.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;

public final class VolumecontrolMrgroupvolumeBinding implements ViewBinding {
   /**
    * Root view that bind received, cast to RelativeLayout; getRoot returns it unchanged.
    */
   private final RelativeLayout rootView;

   public final View frameContainer;

   public final CheckableButton checkableButton;

   public final LinearLayout groupLayout;

   public final ListView volumeList;

   public final Button firstButton;

   public final Button secondButton;

   public final TextView groupName;

   /**
    * The parameter order matches bind's lookup order, not the field declaration order. Two
    * arguments are both Button, so swapping them would still compile and would silently swap
    * firstButton and secondButton.
    */
   private VolumecontrolMrgroupvolumeBinding(RelativeLayout root, View frameContainer, LinearLayout groupLayout, TextView groupName, ListView volumeList, CheckableButton checkableButton, Button firstButton, Button secondButton) {
      this.rootView = root;
      this.frameContainer = frameContainer;
      this.groupLayout = groupLayout;
      this.groupName = groupName;
      this.volumeList = volumeList;
      this.checkableButton = checkableButton;
      this.firstButton = firstButton;
      this.secondButton = secondButton;
   }

   /**
    * Each lookup is nested inside the previous null check, so the first missing view ends the
    * search and later IDs are never examined. id is reassigned just before each lookup, so when
    * the chain falls through it still holds the ID that failed. For example, if group_name is
    * absent, frame_container and group_layout succeed, id becomes R.id.group_name, and the thrown
    * message names that resource.
    */
   public static VolumecontrolMrgroupvolumeBinding bind(View view) {
      int id = R.id.frame_container;
      View frameContainer = ViewBindings.findChildViewById(view, id);
      if (frameContainer != null) {
         id = R.id.group_layout;
         LinearLayout groupLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
         if (groupLayout != null) {
            id = R.id.group_name;
            TextView groupName = (TextView)ViewBindings.findChildViewById(view, id);
            if (groupName != null) {
               id = R.id.volume_list;
               ListView volumeList = (ListView)ViewBindings.findChildViewById(view, id);
               if (volumeList != null) {
                  id = R.id.checkable_button;
                  CheckableButton checkableButton = (CheckableButton)ViewBindings.findChildViewById(view, id);
                  if (checkableButton != null) {
                     id = R.id.first_button;
                     Button firstButton = (Button)ViewBindings.findChildViewById(view, id);
                     if (firstButton != null) {
                        id = R.id.second_button;
                        Button secondButton = (Button)ViewBindings.findChildViewById(view, id);
                        if (secondButton != null) {
                           // The cast assumes view is the root of this layout. A root of another
                           // class fails here with ClassCastException rather than the missing-view
                           // message.
                           return new VolumecontrolMrgroupvolumeBinding((RelativeLayout)view, frameContainer, groupLayout, groupName, volumeList, checkableButton, firstButton, secondButton);
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached only when one lookup returned null. getResourceName turns the failing ID into its
      // package:type/name form for the exception text.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * Same as inflateAttached with no parent and no attaching, so the inflated root gets no layout
    * parameters from a container.
    */
   public static VolumecontrolMrgroupvolumeBinding inflate(LayoutInflater inflater) {
      return inflateAttached(inflater, null, false);
   }

   /**
    * Inflates with attachToParent false so that inflate returns the layout's own root rather than
    * parent, while a non-null parent still supplies layout parameters. The root is then added by
    * hand when asked. parent must be non-null whenever attachToParent is true, or addView is
    * called on null.
    */
   public static VolumecontrolMrgroupvolumeBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.volumecontrol_mrgroupvolume, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      // Binding happens after any addView, so the root is already in parent if bind throws.
      return bind(view);
   }

   @Override
   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
