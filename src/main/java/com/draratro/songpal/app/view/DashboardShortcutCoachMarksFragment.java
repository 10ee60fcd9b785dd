/*
 * Shows a full-screen, transparent PopupWindow over the activity's content area, with a coach mark
 * placed beside the toolbar shortcut buttons and a button that closes it. A caller adds the
 * fragment with show(), which sets showingFlag. onResume then posts showPopup on the handler,
 * which inflates the content with createContentView and sizes the popup to the area below the top
 * of the content view. onCreateOptionsMenu counts the shortcut items ranked past a resource
 * threshold, and updateMargins shifts the container's right margin so the mark sits left of those
 * buttons. showingFlag is saved with the instance state, so the popup comes back after recreation;
 * onPause dismisses it and drops any queued post.
 */
package com.draratro.songpal.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.draratro.songpal.R;

/**
 * "This feature helps you use this application" coach mark feature for the Dashboard screen.
 */
public class DashboardShortcutCoachMarksFragment extends Fragment {

    /** The Interface for notification Dismiss the coach mark screen. */
    public interface OnCoachMarksClosedListener {
        void onClosed();
    }

    /**
     * Created in onCreate and set to null by close() and onDestroyView(), so countShortcutItems,
     * close and onPause check it for null before use.
     */
    private PopupWindow popupWindow;
    /**
     * True from show() until close() dismisses a visible popup. It is saved under "showingFlagKey"
     * and read back in onActivityCreated, and onResume shows the popup only while it is true.
     * onPause leaves it set, so a paused then resumed screen shows the popup again.
     */
    private boolean showingFlag = false;

    /**
     * Bound to the looper of the thread that constructs the fragment; showCoachMarks posts onto it
     * and onPause clears everything still queued.
     */
    private final Handler handler = new Handler();

    /**
     * Number of shortcut items ordered past the threshold, rebuilt by countShortcutItems; each one
     * widens the right margin by one action-button width.
     */
    private int shortcutCount = 0;

    /** Right margin declared by the layout of the current content view. */
    private int layoutRightMargin = 0;

    /**
     * Return the shortcut menu ranking thresh. <br>
     * Notify only when to become the rank than this value.
     * 
     * @return the shortcut menu threshold
     */
    private int getOrderThreshold() {
        // Read from resources on every call; countShortcutItems counts only items whose order is
        // strictly greater than this value.
        return getResources().getInteger(R.integer.shortcut_menu_threshold);
    }

    /**
     * Sets the right margin from the layout margin and the current shortcutCount. Only call this while
     * popupWindow is non-null.
     */
    private void updateMargins() {
        // Recomputes the margin from createContentView but starts from layoutRightMargin, the base
        // captured there, so repeated menu builds replace the extra margin instead of stacking it.
        // getContentView is null until showPopup has set a view, and then nothing changes.
        View contentView = popupWindow.getContentView();
        if (contentView != null) {
            View containerLayout = contentView.findViewById(R.id.containerLayout);
            Resources.Theme theme = getActivity().getTheme();
            int overflowButtonSize = getOverflowButtonSize(theme);
            int actionButtonSize = getActionButtonSize(theme);
            int rightMargin = overflowButtonSize + shortcutCount * actionButtonSize + actionButtonSize / 2;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)containerLayout.getLayoutParams();
            // If the container has no layout params, new WRAP_CONTENT params with zero margins are
            // created so setMargins still has a target.
            if (params == null) {
                params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.setMargins(params.leftMargin, params.topMargin, layoutRightMargin + rightMargin, params.bottomMargin);
            containerLayout.setLayoutParams(params);

            // redraw with the new margins
            contentView.invalidate();
        }
    }

    /**
     * Called by showPopup each time the popup is shown, so every showing gets a freshly inflated
     * view, margined for the current shortcutCount and with the not-now button wired.
     */
    private View createContentView() {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dashboard_shortcut_coach_marks, null);

        // place the coach mark next to the shortcut buttons
        View containerLayout = contentView.findViewById(R.id.containerLayout);
        Resources.Theme theme = getActivity().getTheme();
        int overflowButtonSize = getOverflowButtonSize(theme);
        int actionButtonSize = getActionButtonSize(theme);
        // Example: an overflow minWidth of 48 px, an action minWidth of 48 px and two shortcuts
        // give 48 + 2 * 48 + 48 / 2 = 168 px.
        int rightMargin = overflowButtonSize + shortcutCount * actionButtonSize + actionButtonSize / 2;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)containerLayout.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Stores the layout's own right margin before it is enlarged; updateMargins adds onto this
        // base. With a layout margin of 16 px and the 168 px above, the container's right margin
        // becomes 184 px.
        layoutRightMargin = params.rightMargin;
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin + rightMargin, params.bottomMargin);
        containerLayout.setLayoutParams(params);

        Button notNowButton = (Button)contentView.findViewById(R.id.notNowButton);
        notNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                close();

                // notify callback that it is Dismiss
                Fragment parentFragment = getParentFragment();
                // close() dismisses the popup and removes the fragment first; the parent is
                // notified only if it implements OnCoachMarksClosedListener, and otherwise the
                // close is silent.
                if (parentFragment instanceof OnCoachMarksClosedListener) {
                    OnCoachMarksClosedListener listener = (OnCoachMarksClosedListener)parentFragment;
                    listener.onClosed();
                }
            }
        });
        return contentView;
    }

    /**
     * Resolves the theme's actionOverflowButtonStyle to a style resource and reads that style's
     * minWidth in pixels. Only index 0 (minWidth) of the second array is read, and 0 is returned
     * when it is missing. Both arrays are recycled after reading.
     */
    private int getOverflowButtonSize(Resources.Theme theme) {
        TypedArray typedArray = theme.obtainStyledAttributes(new int[] {
            com.google.android.material.R.attr.actionOverflowButtonStyle
        });
        TypedArray array = theme.obtainStyledAttributes(typedArray.getResourceId(0, 0), new int[] {
                android.R.attr.minWidth, android.R.attr.minHeight
        });
        int size = array.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        array.recycle();
        return size;
    }

    /**
     * Same two-step lookup for actionButtonStyle; this minWidth is counted once per shortcut and
     * then half once more in the margin.
     */
    private int getActionButtonSize(Resources.Theme theme) {
        TypedArray typedArray = theme.obtainStyledAttributes(new int[] {
            com.google.android.material.R.attr.actionButtonStyle
        });
        TypedArray array = theme.obtainStyledAttributes(typedArray.getResourceId(0, 0), new int[] {
                android.R.attr.minWidth, android.R.attr.minHeight
        });
        int size = array.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        array.recycle();
        return size;
    }

    /**
     * Menu item ids treated as shortcuts; items with any other id never change the margin,
     * whatever their order.
     */
    private final int[] shortcutIds = new int[] {
            R.id.action_appsettings, R.id.action_multi_player, R.id.menu_set_timer,
            R.id.action_equalizer, R.id.action_dsee, R.id.action_voice_assist, R.id.action_airplay,
            R.id.action_amp_settings
    };

    /**
     * Linear scan over the eight ids that stops at the first match.
     */
    private boolean isShortcutItem(int id) {
        boolean isShortcutItem = false;
        for (int item : shortcutIds) {
            if (item == id) {
                isShortcutItem = true;
                break;
            }
        }
        return isShortcutItem;
    }

    /**
     * factory method to create a new instance
     * 
     * @param <T>
     *            T only a fragment that implements the {@link OnCoachMarksClosedListener} can go to the parent
     * @param parent
     *            parent fragment
     * @return the new coach marks fragment
     */
    public static <T extends Fragment & OnCoachMarksClosedListener> DashboardShortcutCoachMarksFragment newInstance(
            T parent) {
        return new DashboardShortcutCoachMarksFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // important : make sure you call this method to use options menu
        setHasOptionsMenu(true);
        // The popup object exists from creation on, so countShortcutItems can adjust margins as
        // soon as a content view has been set.
        setupPopup();
    }

    private void setupPopup() {
        // The MATCH_PARENT size set here is replaced by explicit pixel sizes in showPopup.
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // With clipping disabled the window is not clamped to the screen bounds.
        popupWindow.setClippingEnabled(false);
        // A fully transparent color drawable, so only the inflated layout draws anything visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void showCoachMarks() {
        if (isAdded()) {
            // Defers showPopup to a later pass of the handler's loop instead of running it inside
            // onResume. isAdded is checked only when posting, and onPause removes the post if it
            // has not run yet.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    showPopup();
                }
            });
        }
    }

    private void showPopup() {
        Activity activity = getActivity();
        // Skips when the activity is gone or the popup is already showing, so repeated resumes do
        // not replace a visible content view.
        if (activity != null && !popupWindow.isShowing()) {
            popupWindow.setContentView(createContentView());

            WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);

            View parentLayout = activity.findViewById(android.R.id.content);
            Rect frame = new Rect();
            parentLayout.getGlobalVisibleRect(frame);
            // frame.top is the top of the content view in screen coordinates. Example: a display
            // 1920 px tall with content starting at 210 px gives a popup 1710 px high placed at y
            // = 210, covering only the content area.
            int offsetY = frame.top;
            int windowHeight = size.y - frame.top;
            int windowWidth = size.x;
            popupWindow.setHeight(windowHeight);
            popupWindow.setWidth(windowWidth);

            // Uses the platform toast animation when the popup appears and disappears.
            popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
            popupWindow.showAtLocation(parentLayout, Gravity.LEFT | Gravity.TOP, 0, offsetY);
        }
    }

    /**
     * Counts the shortcut items ordered after the threshold and updates the popup margins.
     * 
     * @param menu the options menu
     */
    private void countShortcutItems(Menu menu) {
        // Resets the count on each menu build so it reflects only the current menu. Only shortcut
        // ids with an order strictly above the threshold count: with a threshold of 100, an order
        // of 101 counts and an order of 100 does not.
        final int orderThreshold = getOrderThreshold();
        shortcutCount = 0;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (isShortcutItem(menuItem.getItemId())) {
                if (menuItem.getOrder() > orderThreshold) {
                    shortcutCount++;
                }
            }
        }

        // popupWindow is null after close() or onDestroyView(), and updateMargins changes nothing
        // before a content view exists.
        if (popupWindow != null) {
            updateMargins();
        }
    }

    /**
     * Dismisses the coach marks and removes this fragment.
     */
    public void close() {
        // showingFlag is cleared only when the popup is actually showing; the fragment removal
        // below runs either way.
        if (popupWindow != null && popupWindow.isShowing()) {
            showingFlag = false;
            popupWindow.dismiss();
            popupWindow = null;
        }

        // remove this fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    /**
     * It is the processing when the DIALOG is displayed. <br>
     * If you want to display from the outside added to the transaction.
     */
    public void show(FragmentManager manager, String tag) {
        // Set before the transaction, so when the added fragment resumes, onResume sees the flag
        // and posts the popup. commitAllowingStateLoss lets the add go through even after the host
        // has saved its state.
        showingFlag = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        countShortcutItems(menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Overrides the field only on recreation; a fresh fragment keeps the value set by show().
        if (savedInstanceState != null) {
            showingFlag = savedInstanceState.getBoolean("showingFlagKey", false);
        }
    }

    @Override
    public void onDestroyView() {
        // With the reference dropped, countShortcutItems and close skip the popup once the view
        // has been destroyed.
        popupWindow = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key that onActivityCreated reads back.
        outState.putBoolean("showingFlagKey", showingFlag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If you need to redraw
        if (showingFlag) {
            // Runs on each resume while the flag is set, which shows again the popup that onPause
            // dismissed.
            showCoachMarks();
        }
    }

    @Override
    public void onPause() {
        // Drops a queued showPopup so the popup cannot appear after pausing. Dismissing without
        // clearing showingFlag lets onResume show it again.
        handler.removeCallbacksAndMessages(null);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onPause();
    }
}
