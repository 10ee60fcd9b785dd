/*
 * Builds a dialog with one radio button per supplied locale, checking the row whose country
 * matches the given code or else the last row, which is relabelled. On the Welcome screen,
 * checking a row reports that locale to the listener and dismisses at once; on the other screens
 * the choice is kept in mSelectedIndex until OK is pressed. After the first layout, the scroll
 * view is scrolled so the selected row is in view, and its divider callbacks show or hide the top
 * and bottom dividers. The arguments come from newInstance, and the listener is found in onAttach.
 */
package com.draratro.songpal.app.view.eulapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.CountryUtil;
import com.draratro.songpal.app.widget.DividerScrollView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The dialog which shows a list of selectable countries.
 */
public class SelectionCountryDialogFragment extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener{
    public interface Listener {
        void onLocaleSelected(Locale locale);
    }

    public enum ScreenType {
        Welcome,
        ReAgreeEulaPp,
        AboutThisAppSelectionCountry,
    }

    /**
     * Sets both each row's height and the scroll offset in onGlobalLayout, so the two stay in step
     * only while every row is exactly this tall.
     */
    private static final int ROW_HEIGHT_DP = 48; // dp
    private static final int ROW_HORIZONTAL_PADDING_DP = 32; // dp
    private static final int TITLE_TV_MARGIN_BOTTOM_DP = 24; // dp
    private static final int COUNTRY_LL_MARGIN_BOTTOM_DP = 21; // dp
    private ScreenType mScreenType = ScreenType.ReAgreeEulaPp;
    private Listener mListener;
    private DividerScrollView mDividerScrollView;
    private View mTopDivider;
    private View mBottomDivider;
    private int mRowHeight;
    /**
     * Index into the locale list, and also the view id of the matching radio button; stays -1
     * until onCreateDialog picks a row.
     */
    private int mSelectedIndex = -1;

    /**
     * Rounds to the nearest pixel; at density 2.0, 48 dp gives 96 px and 21 dp gives 42 px.
     */
    private int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Does nothing before onCreateDialog has looked up the dividers; on the Welcome screen the
     * bottom divider keeps its layout visibility.
     */
    private void setDividerVisibility(boolean isShowTop, boolean isShowBottom) {
        if (mTopDivider == null || mBottomDivider == null) {
            return;
        }
        mTopDivider.setVisibility(isShowTop ? View.VISIBLE : View.INVISIBLE);
        if (mScreenType != ScreenType.Welcome) {
            mBottomDivider.setVisibility(isShowBottom ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * checkedId is a button's view id, which onCreateDialog set to its list index, so it indexes
     * localeList directly.
     */
    private void onCountryChecked(ArrayList<Locale> localeList, RadioGroup radioGroup, int checkedId) {
        if (mScreenType == ScreenType.Welcome) {
            if (mListener != null) {
                mListener.onLocaleSelected(localeList.get(checkedId));
            }
            dismiss();
        } else {
            mSelectedIndex = checkedId;
        }
    }

    /**
     * Reports the row last checked, or the row preset in onCreateDialog if the user never changed
     * it.
     */
    private void onPositiveClick(ArrayList<Locale> localeList, DialogInterface dialogInterface, int which) {
        if (mListener != null) {
            mListener.onLocaleSelected(localeList.get(mSelectedIndex));
        }
        dialogInterface.dismiss();
    }

    /**
     * The values go into the arguments Bundle, so they are read back in onCreateDialog after the
     * fragment is recreated.
     */
    public static SelectionCountryDialogFragment newInstance(ArrayList<Locale> localeList, String currentCountryCode, ScreenType screenType) {
        SelectionCountryDialogFragment instance = new SelectionCountryDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("key_locale_list", localeList);
        args.putSerializable("key_screen_type", screenType);
        args.putString("key_country_code", currentCountryCode);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Without arguments, the plain default dialog of DialogFragment is shown.
        if (args == null) {
            return super.onCreateDialog(savedInstanceState);
        } else {
            ArrayList<Locale> localeList = (ArrayList<Locale>) args.getSerializable("key_locale_list");
            String currentCountryCode = args.getString("key_country_code");
            mScreenType = (ScreenType) args.getSerializable("key_screen_type");
            // A null list yields an empty AlertDialog with no rows or buttons.
            if (localeList == null) {
                return new AlertDialog.Builder(requireActivity()).create();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View customTitle = inflater.inflate(R.layout.v4_country_select_item, null);
            builder.setView(customTitle);

            final Context context = requireContext();
            RadioGroup radioGroup = (RadioGroup) customTitle.findViewById(R.id.country_radio_group);

            mRowHeight = dpToPx(ROW_HEIGHT_DP, context);
            int left = dpToPx(ROW_HORIZONTAL_PADDING_DP, context);
            for (int i = 0; i < localeList.size(); i++) {
                final Locale locale = localeList.get(i);
                RadioButton rb = new RadioButton(requireActivity());
                rb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Using the loop index as the id lets checked-change callbacks map straight back
                // to localeList.
                rb.setId(i);

                rb.setText(CountryUtil.getCountryName(context, locale));
                radioGroup.addView(rb);
                rb.setPadding(left, 0, 0, 0);
                ViewGroup.LayoutParams layoutParams = rb.getLayoutParams();
                layoutParams.height = mRowHeight;
                rb.setLayoutParams(layoutParams);
                // Country codes are compared ignoring case; if several locales match, the later
                // one overwrites mSelectedIndex and stays checked.
                if (locale.getCountry().equalsIgnoreCase(currentCountryCode)) {
                    mSelectedIndex = i;
                    rb.setChecked(true);
                }
                // The last row shows a fixed string instead of its country name and is the
                // fallback choice: with three locales and no match, index 2 is checked.
                if (i == localeList.size() - 1) {
                    rb.setText(getString(R.string.Country_list_checking_item));
                    if (mSelectedIndex < 0) {
                        mSelectedIndex = i;
                        rb.setChecked(true);
                    }
                }
            }

            // Added after the preset checks above, so preselecting a row does not fire
            // onCountryChecked, which on the Welcome screen would dismiss the dialog at once.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> onCountryChecked(localeList, group, checkedId));

            // In case of other than the welcome page
            if (mScreenType != ScreenType.Welcome) {
                // Non-Welcome screens show the message and need OK to confirm, since checking a
                // row only records it there.
                TextView tv = (TextView) customTitle.findViewById(R.id.country_select_message);
                tv.setVisibility(View.VISIBLE);
                builder.setPositiveButton(R.string.Gen_OK, (dialogInterface, which) -> onPositiveClick(localeList, dialogInterface, which));
            } else {
                // Welcome has no button row, so the title and content get larger bottom margins
                // instead.
                TextView titleTv = (TextView) customTitle.findViewById(R.id.country_select_title);
                ViewGroup.MarginLayoutParams tvMlp = (ViewGroup.MarginLayoutParams) titleTv.getLayoutParams();
                tvMlp.setMargins(tvMlp.leftMargin, tvMlp.topMargin, tvMlp.rightMargin, dpToPx(TITLE_TV_MARGIN_BOTTOM_DP, context));
                titleTv.setLayoutParams(tvMlp);

                RelativeLayout llButton = (RelativeLayout) customTitle.findViewById(R.id.country_select_content);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) llButton.getLayoutParams();
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, dpToPx(COUNTRY_LL_MARGIN_BOTTOM_DP, context));
            }

            mTopDivider = customTitle.findViewById(R.id.divider_top);
            mBottomDivider = customTitle.findViewById(R.id.divider_bottom);
            mDividerScrollView = (DividerScrollView) customTitle.findViewById(R.id.country_scroll_view);
            final ViewTreeObserver vto = mDividerScrollView.getViewTreeObserver();
            // Scrolling has to wait for layout, when the scroll view's content has been measured;
            // onGlobalLayout does it.
            vto.addOnGlobalLayoutListener(this);

            // The scroll view decides when each divider should show; this only applies the result.
            mDividerScrollView.setOnDividerStateChangeListener((isShowTop, isShowBottom) -> setDividerVisibility(isShowTop, isShowBottom));

            final Dialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // All three ScreenType values are listed, so the dialog is cancelable; the else branch
            // is reached only when no screen type was stored.
            if (ScreenType.ReAgreeEulaPp.equals(mScreenType)
                    || ScreenType.AboutThisAppSelectionCountry.equals(mScreenType)
                    || ScreenType.Welcome.equals(mScreenType)){
                setCancelable(true);
            } else {
                setCancelable(false);
            }

            // Touches outside the dialog do not cancel it, though the back key still can while it
            // is cancelable.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only the re-agree screen closes the host activity on cancel; the isFinishing check skips
        // a second finish.
        if (ScreenType.ReAgreeEulaPp.equals(mScreenType)) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        if (mDividerScrollView == null) {
            return;
        }
        // Removed on first call so later layouts do not jump the list back to the selected row.
        mDividerScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Example: selected index 5 with 96 px rows scrolls to y = 480, putting that row at the
        // top.
        mDividerScrollView.scrollTo(0, mRowHeight * mSelectedIndex);
    }

    @Override
    public void onAttach(Context context) {
        // If neither the target fragment nor the context implements Listener, mListener stays null
        // and selections are not reported, though the dialog still dismisses.
        super.onAttach(context);
        Fragment fragment = getTargetFragment();
        // A Listener found through getTargetFragment() takes precedence over the context.
        if (fragment instanceof Listener) {
            mListener = (Listener) fragment;
        } else if (context instanceof Listener) {
            mListener = (Listener) context;
        }
    }
}
