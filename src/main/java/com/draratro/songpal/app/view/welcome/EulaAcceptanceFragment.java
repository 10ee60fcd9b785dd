/*
 * Shows the welcome screen where the user picks a country and agrees to the EULA. The agree
 * checkbox stays disabled until the EULA configuration loads and its URL proves reachable. Each
 * onResume checks the network, shows a progress dialog and starts EulaPpConfLoader. Its callback
 * retries failed loads using values from RETRY_DELAYS, and a successful load runs a background URL
 * check whose result is posted to the main thread to enable the checkbox or show an error dialog.
 * Between onStart and onStop a Handler drives a loop that cycles three image and title pairs
 * through two ViewAnimators. The agree button opens PpActivity only when the checkbox is checked,
 * and the host activity receives its result.
 */
package com.draratro.songpal.app.view.welcome;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpConfLoader;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.CountryUtil;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.UrlAccessibilityCheckTask;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.eulapp.SelectionCountryDialogFragment;
import com.draratro.songpal.app.view.eulapp.pp.PpActivity;
import com.draratro.songpal.app.view.functions.functionlist.ProgressDialogFragment;
import com.draratro.songpal.app.widget.DividerScrollView;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.network.HttpException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Fragment used for Welcome.
 */
public class EulaAcceptanceFragment extends Fragment implements OutOfBackStack, SelectionCountryDialogFragment.Listener {
    private static final String TAG = EulaAcceptanceFragment.class.getSimpleName();

    /**
     * Seconds passed to loadConfigAsync, indexed by retryCount: the first load uses 5, the first
     * retry 10, the second retry 30, and a third failure gives up.
     */
    private static final int[] RETRY_DELAYS = {5, 10, 30};

    private DividerScrollView scrollView;
    private View bottomBar;
    private ViewAnimator imageAnimator;
    private ImageView imageView;
    private ViewAnimator titleAnimator;
    private TextView titleText;
    private TextView countryText;
    private TextView eulaText;
    private CheckBox agreeCheckBox;
    private TextView agreeText;
    private View agreeButton;
    private ProgressDialogFragment progressDialog;

    /**
     * Number of failed loads since the last reset in loadEulaConfig or onResume; it selects the
     * RETRY_DELAYS entry for the next attempt.
     */
    private int retryCount = 0;
    /**
     * Non-null only between onStart and onStop; cycleImage posts nothing while it is null, which
     * ends the animation loop.
     */
    private Handler handler = null;
    /**
     * True from a flip until that flip's out-animation ends and calls cycleImage; onStart reads it
     * so it does not start a second loop beside a pending one.
     */
    private boolean flipped = false;
    /**
     * False while the image animator shows its Space child; it picks the next post delay in
     * cycleImage and whether a new image is loaded.
     */
    private boolean isSecondPhase = false;
    /**
     * Next pair to show, always 0 to 2 because cycleImage wraps it modulo 3.
     */
    private int imageIndex = 0;

    /**
     * Maps an index of 0 to 2 to an image; any other index throws, so callers must keep imageIndex
     * wrapped.
     */
    private static int getImageResource(final int index) {
        switch (index) {
            case 0: return R.drawable.a4;
            case 1: return R.drawable.b4;
            case 2: return R.drawable.c4;
            default: throw new IllegalArgumentException("Invalid image index: " + index);
        }
    }

    /**
     * Title counterpart of getImageResource for the same index, so an image and its title always
     * change together.
     */
    private static int getTitleResource(final int index) {
        switch (index) {
            case 0: return R.string.Qj;
            case 1: return R.string.Rj;
            case 2: return R.string.Sj;
            default: throw new IllegalArgumentException("Invalid title index: " + index);
        }
    }

    private final EulaPpConfLoader.Callback loadCallback = new EulaPpConfLoader.Callback() {
        @Override
        public void onInfoLoaded() {
            // A successful load moves on to checking that the EULA URL can be reached; the
            // checkbox is enabled only after that check passes.
            SpLog.error(TAG, "onInfoLoaded");
            checkEulaUrl();
        }

        @Override
        public void onError(HttpException error) {
            // Each failure raises the count before it is captured, so the first failure creates a
            // task with index 1, the second with 2 and the third with 3.
            retryCount++;
            postToMainThread(new LoadFailureTask(retryCount));
        }

        @Override
        public void onInvalidConfig() {
            // An invalid configuration is not retried: the load error dialog is shown at once.
            SpLog.error(TAG, "onInvalidConfigLoaded");
            postToMainThread(() -> retryConfigLoad());
        }

        private void retryConfigLoad() {
            // The post may run after the fragment is detached or its state saved, when showing
            // dialogs or touching views is not allowed.
            if (!isAdded() || isStateSaved()) return;

            showLoadErrorDialog();
            setAgreeEnabled(false);
        }
    };

    /**
     * Runs on the main thread after a failed load and either starts the next attempt or gives up.
     */
    private class LoadFailureTask implements Runnable {
        private final int retryIndex;
        private LoadFailureTask(int retryIndex) {
            this.retryIndex = retryIndex;
        }
        @Override
        public void run() {
            if (!isAdded() || isStateSaved()) return;

            // With three entries the last usable index is 2, so index 3, reached on the third
            // failure, gives up.
            if (RETRY_DELAYS.length - 1 < retryIndex) {
                // Retry count exhausted.
                SpLog.warn(TAG, "Retry count exhausted. Giving up.");
                showLoadErrorDialog();
                setAgreeEnabled(false);
                return;
            }
            SpLog.warn(TAG, "Retry loading EULA");
            EulaPpConfLoader.loadConfigAsync(loadCallback, RETRY_DELAYS[retryIndex], TimeUnit.SECONDS);
        }
    }

    /**
     * Holds the fragment weakly so a queued flip does not keep a destroyed fragment alive; a
     * collected fragment makes the run a no-op.
     */
    private static final class AnimationRunnable implements Runnable {
        private final WeakReference<EulaAcceptanceFragment> fragmentRef;
        AnimationRunnable(EulaAcceptanceFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override public void run() {
            EulaAcceptanceFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.flipViews();
        }
    }
    private final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Registering for this sticky action delivers the current state at once; onResume has
            // already started a load, so that first delivery is skipped.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // Reload whenever the connectivity changes.
            loadEulaConfig();
        }
    };

    private void loadEulaConfig() {
        // Without a network no load is tried; the error dialog stays until onPause dismisses it or
        // a connectivity change reloads.
        if (!((SongPal) SongPal.getContext()).isNetworkConnected()) {
            showNetworkErrorDialog();
            setAgreeEnabled(false);
            return;
        }

        showProgressDialog();

        // A fresh load restarts the retry sequence so a new failure run gets all three attempts.
        retryCount = 0; // reset
        EulaPpConfLoader.loadConfigAsync(loadCallback, RETRY_DELAYS[0], TimeUnit.SECONDS);
    }

    private void checkEulaUrl() {
        // The check runs in the background and reports to onUrlResult, which reposts the result to
        // the main thread.
        new UrlAccessibilityCheckTask().checkInBackground(EulaPpInfo.getEula().buildFullMessage(), this::onUrlResult);
    }

    private void dismissProgressDialog() {
        if (progressDialog == null) return;
        Dialog dialog = progressDialog.getDialog();
        // Dismisses only a dialog that is actually showing; after onDestroyView the null field
        // makes this a no-op.
        if (dialog == null || !dialog.isShowing()) return;
        progressDialog.dismiss();
    }

    /**
     * These posts go to a new Handler, not the animation handler, so onStop does not cancel them.
     * The isAdded() and isStateSaved() checks in the posted code gate them instead; onResume loads
     * again.
     */
    private void postToMainThread(final Runnable runnable) {
        // Binds to the main looper explicitly, so callbacks from the loader and URL check reach
        // the UI thread whatever thread they arrive on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    private void onUrlChecked(final UrlAccessibilityCheckTask.Result result) {
        // The same gate as the other posted tasks, since the check can finish after the fragment
        // has left.
        if (!isAdded() || isStateSaved()) return;

        switch (result) {
            case ACCESSIBLE:
                dismissProgressDialog();
                setAgreeEnabled(true);
                return;
            case NETWORK_ERROR:
                showNetworkErrorDialog();
                setAgreeEnabled(false);
                return;
            case ACCESS_ERROR:
                showLoadErrorDialog();
                setAgreeEnabled(false);
                return;
            // Any other result leaves the dialogs and checkbox as they are.
            default:
                return;
        }
    }

    private void onUrlResult(final UrlAccessibilityCheckTask.Result result) {
        postToMainThread(() -> onUrlChecked(result));
    }

    private void onEulaLinkClicked(View v) {
        // Runs for clicks on the whole text view and acts only under TalkBack; the ClickableSpan
        // in setupEulaLink handles the other case, so one click opens the URL at most once.
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            SpLog.debug(TAG, "click EULA link");
            Uri uri = Uri.parse(EulaPpInfo.getEula().buildFullMessage());
            DebugToast.logDebugMessage(SongPal.getContext(), uri.toString());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void onAgreeButtonClicked(final View view) {
        checkAgreementAndProceed();
    }

    private void onDividerStateChanged(final boolean topVisible, final boolean bottomVisible) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the scroll content
        // does not shift as the divider toggles.
        final int bottomVisibility = bottomVisible ? View.VISIBLE : View.INVISIBLE;
        bottomBar.setVisibility(bottomVisibility);
    }

    private void showCountrySelection(final Context context, final ArrayList locales, View v) {
        FragmentManager fm = getFragmentManager();
        // Returns null once the fragment is detached, in which case no dialog is shown.
        if (fm == null) return;
        String country = CountryUtil.getSavedCountry(context);
        // Passing the saved code through a Locale normalises it to the upper-case form getCountry
        // returns.
        SelectionCountryDialogFragment dialog = SelectionCountryDialogFragment.newInstance(locales, new Locale("", country).getCountry(), SelectionCountryDialogFragment.ScreenType.Welcome);
        // Sets this fragment as the target so the dialog can report the choice through
        // onLocaleSelected.
        dialog.setTargetFragment(this, 0);
        dialog.show(fm, null);
    }

    private void setupEulaLink() {
        String linkText = getString(R.string.F1);
        // The link text is formatted into a longer sentence, and the span covers the first place
        // it occurs.
        String text = getString(R.string.a7, linkText);
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // Acts only without TalkBack; with TalkBack, onEulaLinkClicked opens the link
                // instead.
                if (!AccessibilityUtil.isTalkBackEnabled(getContext())) {
                    SpLog.debug(TAG, "click EULA link");
                    Uri uri = Uri.parse(EulaPpInfo.getEula().buildFullMessage());
                    DebugToast.logDebugMessage(SongPal.getContext(), uri.toString());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            }
        }, text.indexOf(linkText), text.indexOf(linkText) + linkText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        eulaText.setText(styledText);
        eulaText.setOnClickListener(this::onEulaLinkClicked);
        // LinkMovementMethod is what lets taps on the ClickableSpan reach onClick.
        eulaText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static EulaAcceptanceFragment newInstance() {
        return new EulaAcceptanceFragment();
    }

    /**
     * Advances both animators, so each flip starts the out-animation whose end calls cycleImage
     * again.
     */
    private void flipViews() {
        imageAnimator.showNext();
        titleAnimator.showNext();
        isSecondPhase = !isSecondPhase;
        flipped = true;
    }

    /**
     * Sets up the next step of the loop: in the Space phase it loads the next pair, then posts a
     * flip after 200 ms, or after 4500 ms while an image is shown. Example: with imageIndex 2 it
     * shows pair 2 and wraps the index to 0.
     */
    private void cycleImage() {
        flipped = false;

        if (!isSecondPhase) {
            imageView.setImageResource(getImageResource(imageIndex));
            titleText.setText(getTitleResource(imageIndex));
            imageIndex = (imageIndex + 1) % 3;
        }

        final Handler h = handler;
        if (h != null) {
            h.postDelayed(new AnimationRunnable(this), isSecondPhase ? 4500 : 200);
        }
    }

    private void showProgressDialog() {
        // No-op when the view is gone or the dialog already shows, so repeated loads never stack
        // progress dialogs.
        if (progressDialog == null
                || (progressDialog.getDialog() != null && progressDialog.getDialog().isShowing())) {
            return;
        }

        // Not cancelable, so the user cannot dismiss it while a load is running.
        progressDialog.setCancelable(false);
        progressDialog.show(getChildFragmentManager(), ProgressDialogFragment.class.getName());
    }

    private void showLoadErrorDialog() {
        dismissProgressDialog();

        // Returns if a load error dialog is already present, avoiding duplicates when several
        // failures arrive.
        if (getFragmentManager().findFragmentByTag("EULA_LOAD_ERROR_DIALOG_TAG") != null) return;
        // Dismiss Agreement Error Dialog, if exist
        Fragment f = getFragmentManager().findFragmentByTag("EULA_AGREE_ERROR_DIALOG_TAG");
        if (f instanceof OkDialogFragment) {
            ((OkDialogFragment) f).dismiss();
        }

        new OkDialogFragment.Builder(R.string.K7).build().show(getFragmentManager(), "EULA_LOAD_ERROR_DIALOG_TAG");
    }

    private void showNetworkErrorDialog() {
        dismissProgressDialog();

        // Same duplicate guard and dialog replacement as showLoadErrorDialog, under its own tag.
        if (getFragmentManager().findFragmentByTag("EULA_NETWORK_ERROR_DIALOG_TAG") != null) return;
        // Dismiss Agreement Error Dialog, if exist
        Fragment f = getFragmentManager().findFragmentByTag("EULA_AGREE_ERROR_DIALOG_TAG");
        if (f instanceof OkDialogFragment) {
            ((OkDialogFragment) f).dismiss();
        }

        new OkDialogFragment.Builder(R.string.B8).build().show(getFragmentManager(), "EULA_NETWORK_ERROR_DIALOG_TAG");
    }

    private void openPpActivity() {
        Intent intent = new Intent(getActivity(), PpActivity.class);
        // Started on the activity with request code 1, so WelcomeActivity.onActivityResult
        // receives the agreement result, not this fragment.
        getActivity().startActivityForResult(intent, 1);
    }

    private void setAgreeEnabled(final boolean enabled) {
        agreeCheckBox.setEnabled(enabled);
        int colorId = enabled ? R.color.l : R.color.n;
        agreeText.setTextColor(getResources().getColor(colorId));
        // Enabling reapplies the saved country; updateCountry unchecks the box if the shown name
        // differs.
        if (enabled) {
            final Context context = requireContext();
            String region = CountryUtil.getSavedCountry(context);
            updateCountry(new Locale("", region));
        }
    }

    private void updateCountry(final Locale locale) {
        final Context context = requireContext();
        String countryName = CountryUtil.getCountryName(context, locale);
        // A changed country name unchecks the box, so agreement must be given again for the new
        // country; the comparison ignores case.
        if (!countryText.getText().toString().equalsIgnoreCase(countryName)) {
            agreeCheckBox.setChecked(false);
        }

        countryText.setText(countryName);
        // Saves the code after every update, including when the name is unchanged.
        CountryUtil.saveRegion(locale.getCountry());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v5, container, false);
        scrollView = view.findViewById(R.id.rb);
        bottomBar = view.findViewById(R.id.sb);
        imageAnimator = view.findViewById(R.id.Ye);
        imageView = view.findViewById(R.id.Xe);
        titleAnimator = view.findViewById(R.id.Fd);
        titleText = view.findViewById(R.id.Ed);
        countryText = view.findViewById(R.id.c3);
        eulaText = view.findViewById(R.id.H4);
        agreeCheckBox = view.findViewById(R.id.s0);
        agreeText = view.findViewById(R.id.E4);
        agreeButton = view.findViewById(R.id.v9);

        agreeButton.setOnClickListener(this::onAgreeButtonClicked);

        imageIndex = 0;
        // The out-animation's end is the only place cycleImage is called during the loop, so flips
        // stay in step with the animation.
        imageAnimator.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cycleImage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flipped = false;

        scrollView.setOnDividerStateChangeListener(this::onDividerStateChanged);
        final Context context = requireContext();
        final ArrayList locales = CountryUtil.getSortedLocales(context);
        String country = CountryUtil.getSavedCountry(context);
        final Locale locale = new Locale("", country);
        // Shows the saved country before the load finishes; setAgreeEnabled(true) applies it again
        // later.
        countryText.setText(CountryUtil.getCountryName(context, locale));
        countryText.setOnClickListener(v -> showCountrySelection(context, locales, v));

        // A new dialog fragment per view; showProgressDialog attaches it to the child fragment
        // manager.
        progressDialog = new ProgressDialogFragment();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Views are released here because the fragment can outlive its view; code running later
        // must not rely on them being non-null.
        scrollView = null;
        bottomBar = null;
        imageAnimator = null;
        imageView = null;
        titleAnimator = null;
        titleText = null;
        countryText = null;
        eulaText = null;
        agreeCheckBox = null;
        agreeText = null;
        agreeButton = null;
        progressDialog = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        retryCount = 0;

        // Dismiss a progress dialog left over from a previous run.
        Fragment f = getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getName());
        // A progress dialog restored by the child fragment manager is not this view's instance, so
        // it is found by tag and dismissed before the new load shows its own.
        if (f instanceof ProgressDialogFragment) {
            ProgressDialogFragment dialog = (ProgressDialogFragment) f;
            Dialog dialogOnlySize = dialog.getDialog();
            if (dialogOnlySize != null && dialogOnlySize.isShowing()) {
                dialog.dismiss();
            }
        }

        // A load starts on every resume; it is paired with the receiver registered next, which
        // pauses with the fragment.
        loadEulaConfig();

        getContext().registerReceiver(connectivityReceiver, connectivityFilter);
    }

    @Override
    public void onPause() {
        // Unregisters the receiver registered in onResume; the two calls must stay paired.
        getContext().unregisterReceiver(connectivityReceiver);

        // Dismiss error dialogs.
        Fragment networkErrorFragment = getFragmentManager().findFragmentByTag("EULA_NETWORK_ERROR_DIALOG_TAG");
        if (networkErrorFragment instanceof OkDialogFragment) {
            ((OkDialogFragment) networkErrorFragment).dismiss();
        }

        Fragment loadErrorFragment = getFragmentManager().findFragmentByTag("EULA_LOAD_ERROR_DIALOG_TAG");
        if (loadErrorFragment instanceof OkDialogFragment) {
            ((OkDialogFragment) loadErrorFragment).dismiss();
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Recomputes the phase from the animator itself, since the view may have been recreated in
        // either phase.
        isSecondPhase = !(imageAnimator.getCurrentView() instanceof Space);

        // Bound to the thread calling onStart, the main thread; onStop clears it to stop the loop.
        handler = new Handler();
        // When a flip is already under way its animation end will call cycleImage, so calling it
        // here would run two loops.
        if (!flipped) {
            cycleImage();
        }

        setupEulaLink();
    }

    @Override
    public void onStop() {
        final Handler h = handler;
        if (h != null) {
            // Removes any pending AnimationRunnable; posts made through postToMainThread use other
            // handlers and are not affected.
            h.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onStop();
    }

    @Override
    public void onLocaleSelected(final Locale locale) {
        updateCountry(locale);
    }

    /**
     * Package-private entry point for the agree action; without a checked box it shows the
     * agreement error dialog and goes no further.
     */
    void checkAgreementAndProceed() {
        if (!agreeCheckBox.isChecked()) {
            new OkDialogFragment.Builder(R.string.x6)
                    .build()
                    .show(getFragmentManager(), "EULA_AGREE_ERROR_DIALOG_TAG");
            return;
        }

        openPpActivity();
    }
}
