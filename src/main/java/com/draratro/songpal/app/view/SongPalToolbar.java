/*
 * Replaces the toolbar's title and navigation handling with views from its own inflated layout: a
 * TextView for the title and an ImageView for the navigation icon. Clicks on the icon are
 * forwarded to a listener that may be set at any time. Static helpers look up the toolbar in an
 * activity under R.id.toolbar and change its title or icon from outside. Construction must run
 * inflate, then findViews, then setupNavigationClick, because each step needs the views found by
 * the step before.
 */
package com.draratro.songpal.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.draratro.songpal.R;

public class SongPalToolbar extends Toolbar {
    private TextView titleView;
    private ImageView navigationIcon;
    private OnNavigationClickListener navigationListener;
    private boolean navigationIconShown = false;

    /**
     * Both setTitle overrides write to the layout's TextView, not to the title of the base
     * Toolbar.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int resourceId) {
        titleView.setText(resourceId);
    }

    public SongPalToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public enum NavigationImageType {
        LEFT_ARROW,
        CLOSE
    }

    /**
     * Does nothing when the activity is null, has no toolbar under R.id.toolbar, or imageType
     * matches neither branch.
     */
    public static void applyNavigationImage(Activity activity, NavigationImageType imageType) {
        if (activity != null) {
            SongPalToolbar songPalToolbar = activity.findViewById(R.id.toolbar);
            if (songPalToolbar != null) {
                if (imageType == NavigationImageType.LEFT_ARROW) {
                    // LEFT_ARROW uses the same drawable and description that showNavigationIcon
                    // sets.
                    songPalToolbar.navigationIcon.setImageResource(R.drawable.b);
                    songPalToolbar.navigationIcon.setContentDescription(activity.getResources().getString(R.string.y1));
                } else if (imageType == NavigationImageType.CLOSE) {
                    songPalToolbar.navigationIcon.setImageResource(R.drawable.B);
                    songPalToolbar.navigationIcon.setContentDescription(activity.getResources().getString(R.string.B1));
                }
            }
        }
    }

    private void findViews() {
        navigationIcon = findViewById(R.id.y6);
        titleView = findViewById(R.id.re);
    }



    private void init() {
        // Passing this as the root attaches the inflated children to the toolbar itself, which is
        // why findViewById can locate them next.
        inflate(getContext(), R.layout.O0, this);
        findViews();
        setupNavigationClick();
    }

    private void setupNavigationClick() {
        // If the layout has no icon view, no click listener is attached and navigation clicks are
        // never reported.
        if (navigationIcon != null) {
            navigationIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before a listener is set, or after it is set to null, a click does nothing.
                    if (navigationListener != null) {
                        navigationListener.onNavigationClick();
                    }
                }
            });
        }
    }

    public static void setActivityTitleRes(Activity activity, int resId) {
        if (activity != null) {
            SongPalToolbar songPalToolbar = activity.findViewById(R.id.toolbar);
            if(songPalToolbar != null){
                songPalToolbar.titleView.setText(resId);
            }
        }
    }

    public static void setActivityTitleText(Activity activity, String text) {
        if (activity != null) {
            SongPalToolbar songPalToolbar = activity.findViewById(R.id.toolbar);
            if(songPalToolbar != null){
                // A null title is written as an empty string, which clears the shown title.
                if (text!=null) {
                    songPalToolbar.titleView.setText(text);
                } else {
                    songPalToolbar.titleView.setText("");
                }
            }
        }
    }

    private int getThemeControlColorPrimary() {
        TypedValue typedValue = new TypedValue();
        TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[] { android.R.attr.colorControlNormal });
        // getColor falls back to -1 when the attribute does not resolve to a color; as an ARGB int
        // that is 0xFFFFFFFF, opaque white.
        int color = a.getColor(0, -1);
        // The TypedArray is recycled before returning, because the color has already been copied
        // into an int.
        a.recycle();
        return color;
    }

    public void hideNavigationIcon() {
        navigationIcon.setVisibility(GONE);
        // navigationIconShown tracks only hideNavigationIcon and showNavigationIcon;
        // applyNavigationImage changes the image without touching it.
        navigationIconShown = false;
    }

    public boolean isNavigationIconShown() {
        return navigationIconShown;
    }

    public void showNavigationIcon() {
        // Showing the icon always resets it to the left-arrow image and its description, replacing
        // a close image set by applyNavigationImage.
        navigationIcon.setImageResource(R.drawable.b);
        // SRC_ATOP tints the icon's opaque pixels with the theme's colorControlNormal and keeps
        // its transparent areas.
        navigationIcon.setColorFilter(getThemeControlColorPrimary(), PorterDuff.Mode.SRC_ATOP);
        navigationIcon.setVisibility(VISIBLE);
        navigationIconShown = true;
        navigationIcon.setContentDescription(getResources().getString(R.string.y1));
    }

    public void setOnNavigationClickListener(OnNavigationClickListener listener) {
        navigationListener = listener;
    }

    /**
     * Implemented by callers that want to hear about clicks on the navigation icon.
     */
    public interface OnNavigationClickListener{
        void onNavigationClick();
    }
}
