/*
 * Displays a questionnaire offer as a non-cancelable alert dialog. createInstance copies the
 * response fields into string arguments. onCreateDialog reads them back into fields, fills the
 * inflated layout and adds a "later" button. bindViews hides each text view whose value is
 * missing, and hides the next button when there is no URL or no controller. A global layout
 * listener first widens the window to the screen width less the side margins, then sets the
 * separator's visibility and removes itself. Both buttons reach QuestionnaireController through
 * the activity's Accessor: next opens the URL, and later postpones the questionnaire.
 */
package com.draratro.songpal.app.view.questionnaire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.adsdkfunctions.questionnaire.QuestionnaireResponseInfo;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.XperiaBadgeManager;
import com.draratro.songpal.util.SpLog;

public class QuestionnaireDialog extends DialogFragment {

    private static final String TAG = QuestionnaireDialog.class.getSimpleName();

    /**
     * Index 0 holds a placeholder so that a month number can index the array directly; only 1 to
     * 12 are looked up.
     */
    private static final int[] MONTH_STRING_IDS = new int[]{
            -1,
            R.string.questionnaire_month_1,
            R.string.questionnaire_month_2,
            R.string.questionnaire_month_3,
            R.string.questionnaire_month_4,
            R.string.questionnaire_month_5,
            R.string.questionnaire_month_6,
            R.string.questionnaire_month_7,
            R.string.questionnaire_month_8,
            R.string.questionnaire_month_9,
            R.string.questionnaire_month_10,
            R.string.questionnaire_month_11,
            R.string.questionnaire_month_12
    };

    /**
     * The questionnaire data is passed as fragment arguments, so it is available again when the
     * fragment is recreated.
     */
    static QuestionnaireDialog createInstance(QuestionnaireResponseInfo questionnaireInfo) {
        QuestionnaireDialog dialog = new QuestionnaireDialog();
        dialog.setArguments(createArguments(questionnaireInfo));
        return dialog;
    }

    private static Bundle createArguments(QuestionnaireResponseInfo questionnaireInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("title", questionnaireInfo.getTitle());
        bundle.putString("description", questionnaireInfo.getBody());
        bundle.putString("questionnaire_url", questionnaireInfo.getUrl());
        bundle.putString("day_start", questionnaireInfo.getDayStart());
        bundle.putString("day_end", questionnaireInfo.getDayEnd());
        bundle.putString("month_start", questionnaireInfo.getMonthStart());
        bundle.putString("month_end", questionnaireInfo.getMonthEnd());
        bundle.putString("year_start", questionnaireInfo.getYearStart());
        bundle.putString("year_end", questionnaireInfo.getYearEnd());
        bundle.putString("item_count_max", questionnaireInfo.getItemCountMax());
        bundle.putString("item_count_min", questionnaireInfo.getItemCountMin());
        bundle.putString("work_minute_max", questionnaireInfo.getWorkMinuteMax());
        bundle.putString("work_minute_min", questionnaireInfo.getWorkMinuteMin());
        return bundle;
    }

    /**
     * Each field starts empty, and an empty value means "absent": bindViews hides the related
     * view.
     */
    private String title = "";
    private String description = "";
    private String questionnaireUrl = "";
    private String dayStart = "";
    private String dayEnd = "";
    private String monthStart = "";
    private String monthEnd = "";
    private String yearStart = "";
    private String yearEnd = "";
    private String itemCountMax = "";
    private String itemCountMin = "";
    private String workMinuteMax = "";
    private String workMinuteMin = "";
    /**
     * Kept so that the layout listener can find views in the dialog content and later unregister
     * itself.
     */
    private View contentView = null;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are expected to be set, as createInstance does; readArguments dereferences
        // them without a null check.
        readArguments(getArguments());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.QuestionnaireDialogTheme);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Given a non-null root, inflate attaches the layout to the new FrameLayout and returns
        // that FrameLayout, so contentView is the wrapper holding the layout.
        contentView = inflater.inflate(R.layout.questionnaire_dialog, new FrameLayout(getContext()));

        bindViews(contentView);

        builder.setView(contentView);

        builder.setNegativeButton(R.string.questionnaire_later, this::onNegativeClick);

        // The listener is stored so that updateSeparator can remove this exact instance.
        layoutListener = this::updateSeparator;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The dialog is not closed by back or by an outside touch, so it leaves through its
        // buttons.
        setCancelable(false);

        return builder.create();
    }

    /**
     * Postponing runs only when both the controller and the activity are available, while the
     * badge update runs in every case.
     */
    private void onNegativeClick(DialogInterface dialog, int which) {
        QuestionnaireController controller = getController();

        if (controller != null) {
            //noinspection ConstantConditions
            FragmentActivity act = getActivity();
            if (act != null) {
                controller.postponeQuestionnaire(act);
                LoggerWrapper.logQuestionnairePostponed(questionnaireUrl);
            }
        }

        XperiaBadgeManager.getInstance().updateBadge(XperiaBadgeManager.Reason.PUSH_NOTIFICATION, false);
    }

    /**
     * Runs on each layout pass. While adjustWindowWidth changes the width, it returns true and the
     * listener stays registered for the relayout that follows. For example, with a 1080-pixel
     * display and a 48-pixel margin, the first pass sets the width to 984 and the next pass finds
     * 984 already set. At that point the separator is shown only if the scroll view can scroll,
     * and the listener is removed, so the separator is judged at the final width.
     */
    private void updateSeparator() {
        if (contentView == null) {
            return;
        }

        ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.questionnaire_dialog_scroll);
        View separator = contentView.findViewById(R.id.separator);

        if (!adjustWindowWidth()) {
            if (scrollView != null && separator != null) {
                if (ScrollViewUtil.canScroll(scrollView)) {
                    separator.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the separator's space in the layout.
                    separator.setVisibility(View.INVISIBLE);
                }
            }

            if (layoutListener != null) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    private void bindViews(View contentView) {

        TextView questionnaireTitle = (TextView) contentView.findViewById(R.id.questionnaire_title);
        if (questionnaireTitle != null) {
            if (!title.isEmpty()) {
                questionnaireTitle.setText(title);
            } else {
                questionnaireTitle.setVisibility(View.GONE);
            }
        }

        TextView questionnaireDescription = (TextView) contentView.findViewById(R.id.questionnaire_description);
        if (questionnaireDescription != null) {
            if (!description.isEmpty()) {
                questionnaireDescription.setText(description);
            } else {
                questionnaireDescription.setVisibility(View.GONE);
            }
        }

        TextView approximateTime = (TextView) contentView.findViewById(R.id.questionnaire_approximate_time);
        if (approximateTime != null) {
            // The displayed text is the label followed by the formatted maximum minutes.
            if (!workMinuteMax.isEmpty()) {
                int time = Integer.parseInt(workMinuteMax);
                String text = getString(R.string.questionnaire_approximate_time);
                approximateTime.setText(text.concat(
                        String.format(getString(R.string.questionnaire_approximate_time_minutes), time)));
            } else {
                approximateTime.setVisibility(View.GONE);
            }
        }

        TextView numberOfQuestions = (TextView) contentView.findViewById(R.id.number_of_questions);
        if (numberOfQuestions != null) {
            // Both counts present give the min-max form, for example min "5" and max "10"
            // formatted as 5 and 10. Only a maximum gives the max-only form, and a minimum without
            // a maximum hides the view.
            if (!itemCountMax.isEmpty()) {
                int max = Integer.parseInt(itemCountMax);
                if (!itemCountMin.isEmpty()) {
                    int min = Integer.parseInt(itemCountMin);
                    String text = getString(R.string.questionnaire_number_of_questions);
                    numberOfQuestions.setText(text.concat(String.format(getString(R.string.questionnaire_questions_min_max), min, max)));
                } else {
                    String text = getString(R.string.questionnaire_number_of_questions);
                    numberOfQuestions.setText(text.concat(String.format(getString(R.string.questionnaire_questions_max), max)));
                }
            } else {
                numberOfQuestions.setVisibility(View.GONE);
            }
        }

        TextView distributionDate = (TextView) contentView.findViewById(R.id.questionnaire_distribution_period);
        if (distributionDate != null) {
            // All six parts are required. The months hold localized names from getMonthString, so
            // a month such as "13" becomes empty and hides the whole period.
            if (!yearStart.isEmpty() && !yearEnd.isEmpty() && !monthStart.isEmpty()
                    && !monthEnd.isEmpty() && !dayStart.isEmpty() && !dayEnd.isEmpty()) {
                String period = getString(R.string.questionnaire_period);
                String date = String.format(getString(R.string.questionnaire_period_dates),
                        yearStart, monthStart, dayStart, yearEnd, monthEnd, dayEnd);
                // The label and the date range go on two lines.
                distributionDate.setText(String.format("%s\n%s", period, date));
            } else {
                distributionDate.setVisibility(View.GONE);
            }
        }

        Button nextButton = (Button) contentView.findViewById(R.id.questionnaire_next);
        if (nextButton != null) {
            QuestionnaireController controller = getController();

            // Without a URL or a controller there is nothing for the next button to do, so it is
            // hidden.
            if (!questionnaireUrl.isEmpty() && controller != null) {
                nextButton.setOnClickListener(v -> onNextClick(controller, v));
            } else {
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The URL is opened through the controller before the action is logged and the dialog is
     * dismissed.
     */
    private void onNextClick(QuestionnaireController controller, View v) {
        controller.openUrl(questionnaireUrl, getContext());

        LoggerWrapper.logQuestionnaireOpened(questionnaireUrl);
        XperiaBadgeManager.getInstance().updateBadge(XperiaBadgeManager.Reason.PUSH_NOTIFICATION, false);
        dismiss();
    }

    /**
     * Bundle.getString with a default returns "" both for a missing key and for a key stored with
     * null, so null getters on the response become empty fields.
     */
    private void readArguments(Bundle arguments) {
        title = arguments.getString("title", "");
        description = arguments.getString("description", "");
        questionnaireUrl = arguments.getString("questionnaire_url", "");
        dayStart = arguments.getString("day_start", "");
        dayEnd = arguments.getString("day_end", "");
        monthStart = getMonthString(arguments, "month_start");
        monthEnd = getMonthString(arguments, "month_end");
        yearStart = arguments.getString("year_start", "");
        yearEnd = arguments.getString("year_end", "");
        itemCountMax = arguments.getString("item_count_max", "");
        itemCountMin = arguments.getString("item_count_min", "");
        workMinuteMax = arguments.getString("work_minute_max", "");
        workMinuteMin = arguments.getString("work_minute_min", "");
    }

    /**
     * For example, "3" gives the name at MONTH_STRING_IDS[3], while "0", "13" or a non-number give
     * "", and the non-number case is also logged. This calls getString, so the fragment must be
     * attached, as it is when onCreateDialog runs.
     */
    private String getMonthString(Bundle arguments, String key) {
        String number = arguments.getString(key, "");
        String month = "";
        if (!number.isEmpty()) {
            try {
                int monthNumber = Integer.parseInt(number, 10);
                if (monthNumber > 0 && monthNumber < MONTH_STRING_IDS.length) {
                    month = getString(MONTH_STRING_IDS[monthNumber]);
                }
            } catch (NumberFormatException e) {
                SpLog.debug(TAG, String.format("getMonthString() detect bad %s parameter : %s", key, number));
            }
        }

        return month;
    }

    /**
     * Sets the window width to the screen width minus the side margins.
     *
     * @return true if the window width was changed
     */
    private boolean adjustWindowWidth() {
        Dialog dialog = getDialog();

        // The target width is the display width minus twice the side margin.
        int windowWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        int sideMargin = getResources().getDimensionPixelSize(R.dimen.questionnaire_dialog_side_margin);

        // When there is no window, or the margin is negative, it returns false, which lets
        // updateSeparator finish on the first pass.
        if (dialog.getWindow() != null && sideMargin >= 0) {
            int width = dialog.getWindow().getAttributes().width;
            if (width != windowWidth - (sideMargin * 2)) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = windowWidth - (sideMargin * 2);
                dialog.getWindow().setAttributes(params);
                return true;
            }
        }

        return false;
    }

    /**
     * Null when the activity does not implement Accessor, including when getActivity() is null, since
     * instanceof is false for null.
     */
    private QuestionnaireController getController() {
        Object activity = getActivity();

        if (activity instanceof QuestionnaireController.Accessor) {
            return ((QuestionnaireController.Accessor) activity).getQuestionnaireController();
        } else {
            return null;
        }
    }
}
