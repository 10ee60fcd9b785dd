/*
 * Builds the "about this app" settings list (version, license, push opt-in, country, EULA, privacy
 * policy, PP usage checkbox, an optional accessibility link and the logger session id) and routes
 * taps on its rows. Changing the country runs a chain of dialogs: onLocaleSelected stores the
 * pending locale in selectedLocale and opens RECONFIRM_EULA, and each onConfirmed opens the next
 * screen (RECONFIRM_PP, then RECONFIRM_PP_USAGE). The last answer goes to updateOptingAgreement,
 * whose asynchronous callback returns to the UI thread so applyOptingResult can commit the region
 * and update the list. selectedLocale is the state shared across these steps and is kept in the
 * saved instance state so the chain survives recreation. The list is built in onCreate, before
 * onCreateView attaches it to the ListView.
 */
package com.draratro.songpal.app.view.appsettings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.OptingManagerWrapper;
import com.draratro.songpal.app.controller.eulapp.EulaPpConfLoader;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.storage.PushOptPreference;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.CountryUtil;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.app.view.eulapp.EulaPpPpUsageDialogFragment;
import com.draratro.songpal.app.view.eulapp.SelectionCountryDialogFragment;
import com.draratro.songpal.databinding.PreferenceListFragmentBinding;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives the results of the PP-usage/reconfirm dialogs and of the country dialog through the two
 * listener interfaces implemented here.
 */
public class AboutFragment extends Fragment implements OutOfBackStack,
        EulaPpPpUsageDialogFragment.Listener,
        SelectionCountryDialogFragment.Listener {
    private static final String TAG = "AboutFragment";

    /**
     * Non-null only between onCreateView and onDestroyView; every view access checks it or uses
     * getView().
     */
    private @Nullable PreferenceListFragmentBinding binding;

    /**
     * Created in buildSettingsItems; stays null if there was no activity during onCreate.
     */
    private @Nullable SettingsAdapter settingsAdapter;
    /**
     * Kept so togglePushOpt can flip the row's checked state directly instead of looking it up by
     * key.
     */
    private @Nullable SettingsItem pushOptItem;

    /**
     * Non-null while an agreement update is running; dismissProgressDialog clears it so the next
     * showProgressDialog creates a fresh dialog.
     */
    private @Nullable ProgressDialog progressDialog;

    /**
     * Country picked in the country dialog but not yet committed. Null means no region change is
     * in progress. It is set in onLocaleSelected and cleared when the region is committed, when
     * the PP usage row is tapped, or when the agreement update fails.
     */
    private @Nullable Locale selectedLocale;

    /**
     * Row order in the list is the insertion order below. The accessibility row is the only
     * conditional one, and it sits directly after PP usage.
     */
    private void buildSettingsItems() {
        List<SettingsItem> settingsItemList = new ArrayList<>();

        Context context = getActivity();
        if (context == null) return;

        // version
        String version;
        // If the package lookup fails, the version row shows an empty subtitle instead of failing
        // the screen.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SpLog.error(AboutFragment.class.getName(), e.toString());
            version = "";
        }
        settingsItemList.add(
                new SettingsItem.Builder(SettingsItem.Type.INFO)
                        .setTitlePresenter(new ResourcePresenter(R.string.version_title))
                        .setSubtitlePresenter(new DirectPresenter(version))
                        .setKey(SettingItemTag.VERSION)
                        .build());

        // license information
        settingsItemList.add(
                new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                        .setTitlePresenter(new ResourcePresenter(R.string.license_info_title))
                        .setKey(SettingItemTag.LICENSE_INFO)
                        .build());

        // push service opt in/out
        pushOptItem = new SettingsItem.Builder(SettingsItem.Type.CHECK_BOX)
                .setTitlePresenter(new ResourcePresenter(R.string.push_opt_title))
                .setSubtitlePresenter(new ResourcePresenter(R.string.push_opt_summary))
                .setChecked(PushOptPreference.isPushOptIn())
                .setKey(SettingItemTag.PUSH_OPT)
                .build();
        settingsItemList.add(pushOptItem);

        // Selection Country
        String selectedCountryCode = CountryUtil.getSavedCountry(context);
        // A Locale with an empty language and only a country, so getCountryName can resolve the
        // display name of the saved country code.
        Locale locale = new Locale("", selectedCountryCode);
        settingsItemList.add(
                new SettingsItem.Builder(SettingsItem.Type.INFO)
                        .setTitlePresenter(new ResourcePresenter(R.string.selection_country_title))
                        .setSubtitlePresenter(new DirectPresenter(CountryUtil.getCountryName(context, locale)))
                        .setKey(SettingItemTag.SELECTION_COUNTRY)
                        .build());

        // EULA
        settingsItemList.add(
                new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                        .setTitlePresenter(new ResourcePresenter(R.string.eula_title))
                        .setKey(SettingItemTag.EULA)
                        .build());

        // PP
        settingsItemList.add(
                new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                        .setTitlePresenter(new ResourcePresenter(R.string.privacy_policy_title))
                        .setKey(SettingItemTag.PP)
                        .build());

        // PP usage
        settingsItemList.add(
                new SettingsItem.Builder(SettingsItem.Type.CUSTOM_LAYOUT)
                        .setCustomLayoutId(R.layout.pp_usage_item)
                        .setBehaviorInjector(new PpUsageItemBehaviorInjector())
                        .setKey(SettingItemTag.PP_USAGE)
                        .build());

        // Locale.FRANCE.getLanguage() is "fr", so the row is added only when the saved code equals
        // "fr" exactly. The String.equals match is case-sensitive, while applyOptingResult ignores
        // case.
        if (selectedCountryCode.equals(Locale.FRANCE.getLanguage())) {
            settingsItemList.add(createAccessibilityItem());
        }

        //Get customer device id
        settingsItemList.add(
                new SettingsItem.Builder(SettingsItem.Type.CUSTOM_LAYOUT)
                        .setCustomLayoutId(R.layout.device_id_item)
                        .setBehaviorInjector(new DeviceIdItemBehaviorInjector())
                        .setKey(SettingItemTag.DEVICE_ID)
                        .build());

        settingsAdapter = new SettingsAdapter(getActivity(), settingsItemList, true);
    }

    /**
     * Shared by the initial build and by applyOptingResult, so a row inserted later is identical
     * to one built here.
     */
    private @NonNull SettingsItem createAccessibilityItem() {
        return new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.accessibility_title))
                .setSubtitlePresenter(new ResourcePresenter(R.string.accessibility_summary))
                .setKey(SettingItemTag.ACCESSIBILITY)
                .build();
    }

    /**
     * Does nothing when called before the view is inflated. It is called from onCreateView, after
     * settingsAdapter has been built in onCreate.
     */
    private void setupListView() {
        if (binding == null) return;

        binding.imageView.setImageResource(R.drawable.about_header);
        binding.fontTextView.setText(R.string.about_app_title);
        binding.listView.setAdapter(settingsAdapter);
        binding.listView.setFooterDividersEnabled(false);
        binding.listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        binding.listView.setOnItemClickListener(this::onListItemClick);
    }

    /**
     * Only the row position is used; everything else is decided by the row's key in
     * onSettingsItemClicked.
     */
    private void onListItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        onSettingsItemClicked(position);
    }

    private void dismissProgressDialog() {
        if (this.progressDialog == null) {
            return;
        }
        this.progressDialog.dismiss();
        this.progressDialog = null;
    }

    /**
     * Cancelling the spinner leaves this screen through the activity's back handling instead of
     * only hiding it. The pending agreement callback can still arrive later and is guarded by its
     * own getActivity checks.
     */
    private void onProgressDialogCancel(final DialogInterface dialogInterface) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater layoutInflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        binding = PreferenceListFragmentBinding.inflate(layoutInflater, container, false);
        setupListView();

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.about_app_title);

        // Restores a pending country so that a reconfirm dialog chain still has its locale after
        // recreation. The instanceof check skips a missing or wrongly typed value.
        if (savedInstanceState != null) {
            Object o = savedInstanceState.getSerializable(KEY_TMP_SELECTED_LOCALE);
            if (o instanceof Locale) {
                this.selectedLocale = (Locale) o;
            }
        }

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Drops view references once the view is gone; code that runs later sees null and returns
        // early.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is rebuilt from the stored preferences each time the fragment is created, so
        // the rows reflect committed values only.
        buildSettingsItems();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only while a region change is pending, so a restore after a completed change
        // finds nothing.
        if (selectedLocale != null) {
            outState.putSerializable(KEY_TMP_SELECTED_LOCALE, selectedLocale);
        }
    }


    /**
     * Tapping the version row has no effect.
     */
    private void onVersionClicked() {
    }

    /**
     * Replaces the content of fragment_container and adds the change to the back stack, so
     * pressing back returns to this list. The class name serves as both the tag and the back-stack
     * name.
     */
    private void showLicenseInformation() {
        LicenseInformationFragment fragment = new LicenseInformationFragment();

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) return;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        ft.replace(R.id.fragment_container, fragment, LicenseInformationFragment.class.getName());
        ft.addToBackStack(LicenseInformationFragment.class.getName());
        ft.commit();
    }

    /**
     * Wires the custom PP usage row, which has two input paths. Without TalkBack, the root's touch
     * listener handles ACTION_UP and the link span opens the policy. With TalkBack, the root and
     * summary click listeners do the same jobs.
     */
    private class PpUsageItemBehaviorInjector implements SettingsItem.CustomItemBehaviorInjector {

        @Override
        public void onViewInflated(@NonNull final View view) {
            // The context is captured once at inflation and reused by every listener on this row.
            final Context context = getContext();
            if (context == null) {
                return;
            }

            ViewGroup root = (ViewGroup) view.findViewById(R.id.pp_usage_item_root);
            root.setOnTouchListener((v, event) -> onPpUsageTouch(context, v, event));
            root.setOnClickListener(v -> onPpUsageClick(context, v));

            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            String privacyPolicy = getString(R.string.privacy_policy_link);
            String label = getString(R.string.pp_usage_summary_format, privacyPolicy);

            SpannableString spannableString = new SpannableString(label);

            // The formatted label must contain privacyPolicy verbatim. The span covers its first
            // occurrence, from indexOf to indexOf plus its length.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // Under TalkBack this span is ignored, so a tap does not open the policy
                    // twice; onSummaryClick handles it instead.
                    if (!AccessibilityUtil.isTalkBackEnabled(context)) {
                        openContent(EulaPpInfo.getPp());
                    }
                }
            }, label.indexOf(privacyPolicy), label.indexOf(privacyPolicy) + privacyPolicy.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            summary.setText(spannableString);
            summary.setOnClickListener(v -> onSummaryClick(context, v));
            // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
            summary.setMovementMethod(LinkMovementMethod.getInstance());

            TextView title = (TextView) view.findViewById(R.id.pp_usage_title);
            title.setText(R.string.pp_usage_title);

            AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.pp_usage_check_box);
            // Shows the stored usage acceptance each time the row is inflated; applyOptingResult
            // updates the box after a change.
            checkBox.setChecked(EulaPpInfo.getPpUsage().isUsageAccepted());
        }

        private boolean onPpUsageTouch(@NonNull Context context, @NonNull View view, @NonNull MotionEvent event) {
            // With TalkBack on, the click listener handles the item instead
            if (AccessibilityUtil.isTalkBackEnabled(context)) {
                return false;
            }

            // Consuming ACTION_UP stops the view's own click handling for the same tap, so
            // onPpUsageClick does not fire as well. Every other action returns false.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onPpUsageClicked();
                return true;
            }

            return false;
        }

        private void onPpUsageClick(@NonNull Context context, @NonNull View view) {
            // Only used with TalkBack on; otherwise the touch listener handles the item
            if (AccessibilityUtil.isTalkBackEnabled(context)) {
                onPpUsageClicked();
            }
        }

        private void onSummaryClick(@NonNull Context context, @NonNull View view) {
            // With TalkBack on the link span is not used, so the whole summary opens the PP
            if (AccessibilityUtil.isTalkBackEnabled(context)) {
                openContent(EulaPpInfo.getPp());
            }
        }
    }

    /**
     * Needs no fragment state; it fills the row with the logger session id.
     */
    private static class DeviceIdItemBehaviorInjector implements SettingsItem.CustomItemBehaviorInjector {

        @Override
        public void onViewInflated(@NonNull View view) {
            TextView deviceId = (TextView) view.findViewById(R.id.device_id);
            String sessionId = LoggerWrapper.getSessionId();
            deviceId.setText(sessionId);
        }

    }

    /**
     * Opens the PP usage dialog from the row. Its confirm or decline reaches updateOptingAgreement
     * with true or false.
     */
    private void onPpUsageClicked() {
        SpLog.debug(TAG, "onPpUsageClicked");

        // An empty full PP message means the policy address is unavailable; a snackbar is shown
        // and no dialog is opened.
        if (EulaPpInfo.getPp().buildFullMessage().isEmpty()) {
            String message = getString(R.string.content_unavailable_format, getString(R.string.privacy_policy_title));
            if (getView() == null || message == null) {
                return;
            }
            SnackBarUtil.makeShortMultilineTextSnackBar(getView(), message).show();
            return;
        }

        // Clearing the pending country makes the following agreement update send only the base
        // agreement id and commit no region.
        selectedLocale = null;

        String region = AppSettingsPreference.getSelectedCountryCode();
        showPpUsageDialog(EulaPpPpUsageDialogFragment.ScreenType.PP_USAGE_ON_ABOUT_THIS_APP, EulaPpInfo.getPpUsage().buildFullMessage(), region);
    }

    /**
     * Inverts the stored preference and writes the new value to the preference, the list row and
     * the application. For example, if push is currently opted in, all three become false.
     * getApplication() must be a SongPal for the cast.
     */
    private void togglePushOpt() {
        if (pushOptItem == null || getActivity() == null || getActivity().getApplication() == null) return;

        boolean isChecked = !PushOptPreference.isPushOptIn();
        PushOptPreference.setPushOptIn(isChecked);
        pushOptItem.setChecked(isChecked);
        ((SongPal) getActivity().getApplication()).setPushNotificationEnabled(isChecked);

        if (settingsAdapter != null) {
            // Redraws the list so the checkbox shows the new state.
            settingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks availability first: EULA uses buildMessage(), while PP and PP usage both use the PP's
     * buildFullMessage(). Any other content is opened without a check. The opened address is
     * always content.buildFullMessage(), viewed through ACTION_VIEW.
     */
    private void openContent(@NonNull EulaPpInfo.Content content) {
        if (content.equals(EulaPpInfo.getEula())) {
            if (EulaPpInfo.getEula().buildMessage().isEmpty()) {
                String message = getString(R.string.content_unavailable_format, getString(R.string.eula_title));
                if (getView() == null || message == null) {
                    return;
                }
                SnackBarUtil.makeShortMultilineTextSnackBar(getView(), message).show();
                return;
            }
        } else if (content.equals(EulaPpInfo.getPp()) || content.equals(EulaPpInfo.getPpUsage())) {
            if (EulaPpInfo.getPp().buildFullMessage().isEmpty()) {
                String message = getString(R.string.content_unavailable_format, getString(R.string.privacy_policy_title));
                if (getView() == null || message == null) {
                    return;
                }
                SnackBarUtil.makeShortMultilineTextSnackBar(getView(), message).show();
                return;
            }
        }
        Uri pageAddressUri = Uri.parse(content.buildFullMessage());
        DebugToast.logDebugMessage(SongPal.getContext(), pageAddressUri.toString());
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, pageAddressUri));
        }
    }

    /**
     * Maps the tapped row to an action through its SettingItemTag key. PP_USAGE and DEVICE_ID have
     * no case and do nothing here; PP usage is handled by its own listeners.
     */
    void onSettingsItemClicked(int position) {
        SettingItemTag tag = (SettingItemTag) ((SettingsItem) settingsAdapter.getItem(position)).getKey();
        switch (tag) {
            case VERSION:
                onVersionClicked();
                break;
            case LICENSE_INFO:
                showLicenseInformation();
                break;
            case PUSH_OPT:
                togglePushOpt();
                break;
            case SELECTION_COUNTRY:
                showSelectionCountryDialog();
                break;
            case EULA:
                openContent(EulaPpInfo.getEula());
                break;
            case PP:
                openContent(EulaPpInfo.getPp());
                break;
            case ACCESSIBILITY:
                openAccessibilitySettings();
                return;
        }
    }

    /**
     * Opens the address from the accessibility_page_url string resource. The click is logged only
     * when an activity exists to start the intent.
     */
    private void openAccessibilitySettings() {
        Uri pageAddressUri = Uri.parse(getString(R.string.accessibility_page_url));
        DebugToast.logDebugMessage(SongPal.getContext(), pageAddressUri.toString());
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, pageAddressUri));
            LoggerWrapper.logUiPartClicked(AlUiPart.ABOUT_ACCESSIBILITY);
        }
    }

    /**
     * Opens at most one country dialog at a time. The "EULA_RE_AGREEMENT_DIALOG" tag is also used
     * by showCountryRegionError and onDeclined, so those dialogs block this one too.
     */
    private void showSelectionCountryDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null || fragmentManager.findFragmentByTag(SelectionCountryDialogFragment.class.getName()) != null) {
            return;
        }
        DialogFragment reAgreementDialog = (DialogFragment) fragmentManager.findFragmentByTag("EULA_RE_AGREEMENT_DIALOG");
        if (reAgreementDialog != null && reAgreementDialog.getDialog() != null) {
            // 再同意ダイアログ表示中は何もしない
            return;
        }

        Context context = getContext();
        if (context == null) return;

        ArrayList<Locale> localeArray = CountryUtil.getSortedLocales(context);
        String selectedCountryCode = CountryUtil.getSavedCountry(context);
        // Locale stores the country in upper case, so a saved "fr" is passed as "FR" for the
        // preselection.
        Locale locale = new Locale("", selectedCountryCode);
        SelectionCountryDialogFragment dialogFragment =
                SelectionCountryDialogFragment.newInstance(localeArray, locale.getCountry(),
                        SelectionCountryDialogFragment.ScreenType.AboutThisAppSelectionCountry);
        // Targets this fragment, which implements the dialog's Listener.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(fragmentManager, SelectionCountryDialogFragment.class.getName());
    }

    /**
     * Used by every step of the PP usage and reconfirm flows. The fixed className tag keeps only
     * one such dialog showing, and it is blocked while the re-agreement tagged dialog is up.
     */
    private void showPpUsageDialog(@NonNull EulaPpPpUsageDialogFragment.ScreenType screenType,
                                   @Nullable String pp, @NonNull String languageCountryCode) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null || fragmentManager.findFragmentByTag(EulaPpPpUsageDialogFragment.className) != null) {
            return;
        }

        DialogFragment reAgreementDialog = (DialogFragment) fragmentManager.findFragmentByTag("EULA_RE_AGREEMENT_DIALOG");
        if (reAgreementDialog != null && reAgreementDialog.getDialog() != null) {
            return;
        }

        EulaPpPpUsageDialogFragment dialogFragment = EulaPpPpUsageDialogFragment.newInstance(
                screenType, pp, languageCountryCode);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(fragmentManager, EulaPpPpUsageDialogFragment.className);
    }

    /**
     * Returns without creating a second dialog if one is already showing. The window background is
     * made transparent and the content replaced with progress_dialog, so only that layout is
     * visible. Touches outside the dialog do not cancel it.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setOnCancelListener(this::onProgressDialogCancel);
        progressDialog.setContentView(R.layout.progress_dialog);
    }

    /**
     * Reports the first missing item: EULA unavailable, else policy unavailable, else the generic
     * region error. It is called only when one of the two is empty. The error uses the
     * re-agreement tag so country and PP dialogs stay blocked while it shows.
     */
    private void showCountryRegionError() {
        String errorMessage = EulaPpInfo.getEula().buildMessage().isEmpty() ? getString(R.string.content_unavailable_format, getString(R.string.eula_title))
                : (EulaPpInfo.getPp().buildFullMessage().isEmpty() ? getString(R.string.content_unavailable_format, getString(R.string.privacy_policy_title)) : getString(R.string.country_region_error));

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) return;
        DialogFragment dialogFragment = new OkDialogFragment.Builder(errorMessage)
                .setType(OkDialogFragment.Type.COUNTRY_SELECTION_REGION_ERR)
                .makeNotCancellable()
                .build();

        dialogFragment.show(fragmentManager, "EULA_RE_AGREEMENT_DIALOG");
    }

    /**
     * Starts a region change. Picking the current country is ignored without regard to case ("fr"
     * matches "FR"). The locale is recorded as pending only after the EULA and PP addresses are
     * known to exist.
     */
    @Override
    public void onLocaleSelected(@NonNull Locale locale) {
        if (getContext() == null) return;

        String selectedCountry = AppSettingsPreference.getSelectedCountryCode();
        String newCountry = locale.getCountry();
        if (selectedCountry.equalsIgnoreCase(newCountry)) {
            return;
        }
        if (EulaPpInfo.getEula().buildMessage().isEmpty() || EulaPpInfo.getPp().buildFullMessage().isEmpty()) {
            // EULA & PPのURLが取得できていない場合は、再同意ダイアログは表示しない
            // 代わりにエラーダイアログを表示
            showCountryRegionError();
            return;
        }
        selectedLocale = locale;
        String message = getString(R.string.reconfirm_eula_format,
                getString(R.string.reconfirm_message_header), CountryUtil.getEulaRegion(newCountry), CountryUtil.getEulaRegion(newCountry),
                getString(R.string.reconfirm_message_footer));
        // The new country code is passed as the dialog's region, not the saved one.
        showPpUsageDialog(EulaPpPpUsageDialogFragment.ScreenType.RECONFIRM_EULA, message, newCountry);
    }

    /**
     * Declining PP usage still sends an agreement update with false. At the end of a region chain
     * (RECONFIRM_PP_USAGE), that update still commits the new region in applyOptingResult.
     * Declining RECONFIRM_EULA shows a non-cancellable message, and RECONFIRM_PP has no case, so
     * declining it does nothing.
     */
    @Override
    public void onDeclined(@NonNull EulaPpPpUsageDialogFragment.ScreenType screenType) {
        switch (screenType) {
            case PP_USAGE_ON_ABOUT_THIS_APP:
            case RECONFIRM_PP_USAGE:
                updateOptingAgreement(false);
                break;
            case RECONFIRM_EULA:
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) return;
                DialogFragment dialogFragment = new OkDialogFragment.Builder(R.string.eula_reagreement_message)
                        .setType(OkDialogFragment.Type.EULA_RE_AGREEMENT)
                        .makeNotCancellable()
                        .build();
                dialogFragment.show(fragmentManager, "EULA_RE_AGREEMENT_DIALOG");
                break;
        }
    }

    /**
     * Cancelling any dialog does nothing, and any pending selectedLocale is left as it is.
     */
    @Override
    public void onCancelled(@NonNull EulaPpPpUsageDialogFragment.ScreenType screenType) {
    }

    /**
     * Advances the reconfirm chain. For example, after picking "DE", confirming RECONFIRM_EULA
     * opens RECONFIRM_PP with the PP region for "DE". Confirming that opens RECONFIRM_PP_USAGE,
     * and confirming that sends updateOptingAgreement(true).
     */
    @Override
    public void onConfirmed(@NonNull EulaPpPpUsageDialogFragment.ScreenType screenType) {
        EulaPpPpUsageDialogFragment.ScreenType nextScreenType = null;
        String pp = null;

        switch (screenType) {
            case PP_USAGE_ON_ABOUT_THIS_APP:
            case RECONFIRM_PP_USAGE:
                updateOptingAgreement(true);
                break;
            case RECONFIRM_EULA:
                // Without a pending locale, no next screen is chosen and the chain stops here.
                if (selectedLocale != null) {
                    nextScreenType = EulaPpPpUsageDialogFragment.ScreenType.RECONFIRM_PP;
                    pp = getString(R.string.reconfirm_pp_format, getString(R.string.reconfirm_message_header), CountryUtil.getPrivacyPolicyRegion(selectedLocale.getCountry()), EulaPpInfo.getPp().getContentDirectory(),
                            CountryUtil.getPrivacyPolicyRegion(selectedLocale.getCountry()),
                            getString(R.string.reconfirm_message_footer));
                }
                break;
            case RECONFIRM_PP:
                if (selectedLocale != null) {
                    nextScreenType = EulaPpPpUsageDialogFragment.ScreenType.RECONFIRM_PP_USAGE;
                    pp = getString(R.string.reconfirm_pp_usage_format, getString(R.string.reconfirm_message_header), CountryUtil.getPrivacyPolicyRegion(selectedLocale.getCountry()), EulaPpInfo.getPp().getContentDirectory(),
                            CountryUtil.getPrivacyPolicyRegion(selectedLocale.getCountry()),
                            getString(R.string.reconfirm_message_footer));
                }
                break;
        }

        if (nextScreenType != null) {
            // Uses the pending country, or the saved one if no locale is pending.
            showPpUsageDialog(nextScreenType, pp, selectedLocale != null ? selectedLocale.getCountry()
                    : AppSettingsPreference.getSelectedCountryCode());
        }
    }


    /**
     * Shows the spinner, then sends the agreement update. The callback's results are posted to the
     * UI thread with runOnUiThread before they touch dialogs or views.
     */
    private void updateOptingAgreement(final boolean newValue) {

        showProgressDialog();

        // Update opting agreement
        OptingManagerWrapper.UpdateAgreementCallback callback = new OptingManagerWrapper.UpdateAgreementCallback() {
            @Override
            public void onSuccess() {
                // If the fragment has no activity by then, the result is dropped and nothing is
                // applied.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showOptingResult(newValue));
                }
            }

            @Override
            public void onFailure() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(this::showOptingErrorDialog);
                }
            }

            private void showOptingResult(boolean result) {
                dismissProgressDialog();
                applyOptingResult(result);
            }

            private void showOptingErrorDialog() {
                dismissProgressDialog();
                // A failed update discards the pending country, so the stored region stays as it
                // was and a retry starts from the country dialog.
                selectedLocale = null;
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) return;
                DialogFragment dialogFragment = new OkDialogFragment.Builder(getString(R.string.opting_error_message))
                        .setType(OkDialogFragment.Type.INFORMATION_ERR)
                        .makeNotCancellable()
                        .build();

                dialogFragment.show(fragmentManager, "OPTING_ERROR_DIALOG");
            }
        };

        // The base id is built with a null region. When a change is pending, a region id from the
        // lower-cased country ("FR" becomes "fr") is sent as well. Locale.ENGLISH keeps the
        // lower-casing independent of the device locale.
        String baseAgreementId = EulaPpConfLoader.buildAgreementId(null);

        if (selectedLocale != null) {
            String regionAgreementId = EulaPpConfLoader.buildAgreementId(
                    selectedLocale.getCountry().toLowerCase(Locale.ENGLISH));
            OptingManagerWrapper.updateAgreementWithAdId(
                    baseAgreementId, regionAgreementId, newValue, callback);
        } else {
            // No new region selected
            OptingManagerWrapper.updateAgreement(baseAgreementId, newValue, callback);
        }
    }

    /**
     * Runs only after a successful update. With a pending country, it updates the country
     * subtitle, adds or removes the accessibility row, saves the region, marks the EULA and PP
     * accepted, and clears the pending value. In every case it then stores the usage result and
     * syncs the logger and the checkbox.
     */
    private void applyOptingResult(boolean optResult) {
        if (selectedLocale != null) {

            // Update settings list

            SettingsItem countryItem = settingsAdapter.findItemByKey(SettingItemTag.SELECTION_COUNTRY);
            if (countryItem != null) {
                Context context = getContext();
                if (context != null) {
                    countryItem.setSubtitlePresenter(
                            new DirectPresenter(CountryUtil.getCountryName(context, selectedLocale))
                    );
                    settingsAdapter.notifyDataSetChanged();
                }
            }
            SettingsItem accessibilityItem = settingsAdapter.findItemByKey(SettingItemTag.ACCESSIBILITY);
            // Switching to "FR" with no accessibility row inserts one; switching from FR to "DE"
            // removes the existing row. Country codes are compared against "fr" without regard to
            // case.
            if (accessibilityItem != null && !selectedLocale.getCountry().equalsIgnoreCase(Locale.FRANCE.getLanguage())) {
                settingsAdapter.removeItem(accessibilityItem);
            } else if (accessibilityItem == null && selectedLocale.getCountry().equalsIgnoreCase(Locale.FRANCE.getLanguage())) {
                SettingsItem ppUsageItem = settingsAdapter.findItemByKey(SettingItemTag.PP_USAGE);
                if (ppUsageItem != null) {
                    int orderNum = settingsAdapter.indexOfItem(ppUsageItem);
                    if (orderNum >= 0) {
                        // Inserting at the PP usage index plus one places the row right after PP
                        // usage, as buildSettingsItems does.
                        settingsAdapter.addItem(createAccessibilityItem(), orderNum + 1);
                    }
                }
            }

            CountryUtil.saveRegion(selectedLocale.getCountry());
            EulaPpInfo.getEula().updateAccepted(true);
            EulaPpInfo.getPp().updateAccepted(true);
            selectedLocale = null;
        }

        EulaPpInfo.getPpUsage().updateAccepted(optResult);
        // Logger enablement follows EulaPpInfo.isPpUsageRequired() as evaluated after the usage
        // flag is updated.
        LoggerWrapper.setLoggerEnabled(EulaPpInfo.isPpUsageRequired());
        final View view = getView();
        if (view == null) {
            return;
        }
        // The checkbox is found through the fragment's view because the adapter inflates the row.
        // It can be absent, so null is checked.
        AppCompatCheckBox checkBox = view.findViewById(R.id.pp_usage_check_box);
        if (checkBox != null) {
            checkBox.setChecked(optResult);
        }
    }

    /**
     * Keys that identify rows for click dispatch and for findItemByKey; display order comes from
     * buildSettingsItems, not from this declaration.
     */
    private enum SettingItemTag {
        VERSION,
        LICENSE_INFO,
        PUSH_OPT,
        SELECTION_COUNTRY,
        EULA,
        PP,
        PP_USAGE,
        ACCESSIBILITY,
        DEVICE_ID,
    }

    /**
     * Bundle key under which the pending selectedLocale is saved and restored.
     */
    private static final String KEY_TMP_SELECTED_LOCALE = "KEY_TMP_SELECTED_LOCALE";
}
