/*
 * Supplies the rows of an overflow menu list from a list of MenuItem objects, with one layout for
 * the information item and another for every other item. getView inflates the layout that matches
 * the row's view type and keeps a ViewHolder with the matching data binding in the view's tag. It
 * then sets the title, shows or hides the information badge and sets the dividers from the row's
 * position. Reads of the list lock on the list object itself.
 */
package com.draratro.songpal.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.information.InformationToUsersController;
import com.draratro.songpal.databinding.OverflowMenuListInformationItemLayoutBinding;
import com.draratro.songpal.databinding.OverflowMenuListItemLayoutBinding;

import java.util.List;

/**
 * View adapter for OverflowMenu
 */
public class OverflowMenuListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Shared with the caller, not copied; getItem and getCount lock on it, so writers that
     * synchronize on the same list are serialized with these reads.
     */
    private final List<MenuItem> menuItems;


    OverflowMenuListAdapter(final Context context, final List<MenuItem> menuItems) {
        this.inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
    }

    @Override
    public MenuItem getItem(final int position) {
        synchronized (menuItems) {
            return menuItems.get(position);
        }
    }

    @Override
    public int getCount() {
        synchronized (menuItems) {
            return menuItems.size();
        }
    }

    /**
     * Ids are only positions, so they change whenever the items move.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Must stay below getViewTypeCount. 1 marks the information item and 0 marks every other item,
     * so ListView hands back only recycled views of the same kind, and their tag holds a
     * ViewHolder with the matching binding.
     */
    @Override
    public int getItemViewType(final int position) {
        return getItem(position).getItemId() == R.id.menu_information ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = getItem(position);
        boolean isInformation = item.getItemId() == R.id.menu_information;
        ViewHolder holder;

        // A recycled view already carries its ViewHolder in the tag, so a binding is created only
        // when a layout is inflated.
        if (convertView == null) {
            if (isInformation) {
                convertView = inflater.inflate(R.layout.overflow_menu_list_information_item_layout, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.overflow_menu_list_item_layout, parent, false);
            }

            holder = new ViewHolder(convertView, isInformation);
            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }

        TextView titleView = holder.getTitleView();
        if (titleView != null) {
            titleView.setText(item.getTitle());
        }

        View topDivider, bottomDivider;

        // The badge icon is visible only while InformationToUsersController reports contents. Only
        // in that case is the container's content description set to the title, a separator and
        // the badge description.
        if (isInformation) {
            StringBuilder contentDescription = new StringBuilder(item.getTitle().toString());
            ImageView iconView = holder.getIconView();

            if (iconView != null) {
                if (InformationToUsersController.getInstance().hasContents()) {
                    contentDescription.append(convertView.getContext().getString(R.string.content_description_separator));
                    contentDescription.append(convertView.getContext().getString(R.string.information_badge_description));

                    iconView.setVisibility(View.VISIBLE);

                    LinearLayout descriptionContainer = holder.getDescriptionContainer();
                    if (descriptionContainer != null) {
                        descriptionContainer.setContentDescription(contentDescription.toString());
                    }
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }
        }

        topDivider = holder.getTopDivider();
        bottomDivider = holder.getBottomDivider();

        // With three rows, row 0 shows only the top divider, row 2 only the bottom one and row 1
        // neither. With a single row the first branch wins, so that row shows the top divider
        // only.
        if (position == 0) {
            if (topDivider != null) {
                topDivider.setVisibility(View.VISIBLE);
            }
            if (bottomDivider != null) {
                bottomDivider.setVisibility(View.GONE);
            }
        } else if (position == getCount() - 1) {
            if (topDivider != null) {
                topDivider.setVisibility(View.GONE);
            }
            if (bottomDivider != null) {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        } else {
            if (topDivider != null) {
                topDivider.setVisibility(View.GONE);
            }
            if (bottomDivider != null) {
                bottomDivider.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds exactly one of the two bindings, chosen by the view type at inflation. Each getter
     * reads from whichever binding is set, and getIconView has a view only for the information
     * layout, so callers null-check every result.
     */
    static final class ViewHolder {
        private OverflowMenuListItemLayoutBinding itemBinding;
        private OverflowMenuListInformationItemLayoutBinding informationBinding;

        ViewHolder(View view, boolean isInformation) {

            if (isInformation) {
                this.informationBinding = OverflowMenuListInformationItemLayoutBinding.bind(view);
            } else {
                this.itemBinding = OverflowMenuListItemLayoutBinding.bind(view);
            }
        }

        @Nullable
        ImageView getIconView() {
            return this.informationBinding != null ? this.informationBinding.iconImage : null;
        }

        @Nullable
        View getBottomDivider() {
            if (this.itemBinding != null) {
                return this.itemBinding.icon;
            } else if (this.informationBinding != null) {
                return this.informationBinding.arrowImage;
            }
            return null;
        }

        @Nullable
        View getTopDivider() {
            if (this.itemBinding != null) {
                return this.itemBinding.arrow;
            } else if (this.informationBinding != null) {
                return this.informationBinding.badgeImage;
            }
            return null;
        }

        @Nullable
        LinearLayout getDescriptionContainer() {
            if (this.itemBinding != null) {
                return this.itemBinding.container;
            } else if (this.informationBinding != null) {
                return this.informationBinding.linearLayout;
            }
            return null;
        }

        @Nullable
        TextView getTitleView() {
            if (this.itemBinding != null) {
                return this.itemBinding.title;
            } else if (this.informationBinding != null) {
                return this.informationBinding.textView;
            }
            return null;
        }
    }
}
