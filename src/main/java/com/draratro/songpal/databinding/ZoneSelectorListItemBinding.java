/*
 * Binds the zone_selector_list_item layout, whose root must be a LinearLayout, to its single
 * required TextView zone_name. inflate and inflateAttached inflate the layout and delegate to
 * bind. bind throws a NullPointerException naming zone_name when that view is absent.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class ZoneSelectorListItemBinding implements ViewBinding {
   private final LinearLayout rootView;

   public final TextView zoneName;

   private ZoneSelectorListItemBinding(LinearLayout root, TextView zoneName) {
      this.rootView = root;
      this.zoneName = zoneName;
   }

   /**
    * With only one lookup there is no chain. The null check throws directly, and the message
    * always names zone_name.
    */
   public static ZoneSelectorListItemBinding bind(View view) {
      int id = R.id.zone_name;
      TextView zoneName = (TextView)ViewBindings.findChildViewById(view, id);
      if (zoneName == null) {
         String resourceName = view.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
      } else {
         // The cast requires the row's root to be a LinearLayout; any other class throws
         // ClassCastException.
         return new ZoneSelectorListItemBinding((LinearLayout)view, zoneName);
      }
   }

   public static ZoneSelectorListItemBinding inflate(LayoutInflater inflater) {
      return inflateAttached(inflater, null, false);
   }

   /**
    * Inflates unattached so that the returned view is the item's own root. Callers that pass
    * attachToParent true must supply a non-null parent.
    */
   public static ZoneSelectorListItemBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.zone_selector_list_item, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   @Override
   public LinearLayout getRoot() {
      return this.rootView;
   }
}
