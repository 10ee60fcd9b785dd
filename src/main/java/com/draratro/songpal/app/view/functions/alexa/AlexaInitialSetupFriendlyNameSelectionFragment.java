/*
 * Lets the user name the device either by picking one of the candidate names the presenter
 * supplies or by typing a custom one, then hands that name to the presenter to start
 * authorization. The choice lives in two fields: checkedIndex holds the selected list row, or
 * NONE_INDEX (-1) when the typed name is chosen, and editedName holds the typed text. Both are
 * saved and restored when the fragment is recreated. The list is filled in initView, which only
 * works if setPresenter ran before onCreateView. The presenter calls back through showProgress,
 * hideProgress and showError. Screen entry and exit are logged per device when a device UUID
 * argument is present.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.databinding.AlexaInitialSetupFriendlyNameSelectionLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Class for Fragment to Initial Setup of Alexa
 */
public class AlexaInitialSetupFriendlyNameSelectionFragment extends Fragment implements AlexaInitialSetupFriendlyNameSelectionContract.View, LoggableScreen {

    private static final String TAG = AlexaInitialSetupFriendlyNameSelectionFragment.class.getSimpleName();

    private RemoteDeviceLog remoteDeviceLog;

    private AlexaInitialSetupFriendlyNameSelectionLayoutBinding binding;

    private AlexaListAdapter listAdapter;

    private List<String> friendlyNames = new ArrayList<>();

    private AlexaInitialSetupFriendlyNameSelectionContract.Presenter presenter;

    /**
     * Row index into friendlyNames, or NONE_INDEX while the custom-name radio button is chosen;
     * onNextClicked branches on it.
     */
    private int checkedIndex;

    /**
     * Last accepted custom name; the text watcher also uses it to restore the field when input is
     * too long.
     */
    private String editedName;

    private AlexaController.CandidateData candidateData;

    public AlexaInitialSetupFriendlyNameSelectionFragment() {
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXASETUP_FN_SELECT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");

        binding = AlexaInitialSetupFriendlyNameSelectionLayoutBinding.inflate(inflater, container, false);

        // remoteDeviceLog is set only when the arguments carry a device UUID; otherwise onResume
        // and onPause fall back to LoggerWrapper.
        if (getArguments() != null) {
            UUID uuid = (UUID) getArguments().getSerializable(Parameter.TARGET_DEVICE_ID_KEY_UUID);
            if (uuid != null) {
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(DeviceId.of(uuid));
            }
        }

        // Runs after the binding is inflated, because initView writes into its list, edit field
        // and radio button.
        initView(savedInstanceState);
        addScrollShadowListener();

        binding.listView.setOnItemClickListener((parent, view, position, id) -> onItemSelected(parent, view, position, id));
        binding.button.setOnClickListener((view) -> onBackClicked(view));
        binding.secondButton.setOnClickListener((view) -> onNextClicked(view));
        binding.editText.setOnFocusChangeListener((view, isFocus) -> onEditFocusChanged(view, isFocus));
        binding.radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckedChanged(buttonView, isChecked));
        // Touching the background moves focus to the container, so the edit field loses focus and
        // onEditFocusChanged hides the keyboard.
        binding.container.setOnTouchListener((view, event) -> onEditTouch(view, event));

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            this.presenter.terminate();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");

        binding = null;
        super.onDestroyView();
    }

    @Override
    public RequestContext getRequestContext() {
        if (getActivity() == null) {
            SpLog.warn(TAG, "getRequestContext: activity is null");
            return null;
        }
        return RequestContext.create(getActivity());
    }

    @Override
    public void setPresenter(AlexaInitialSetupFriendlyNameSelectionContract.Presenter presenter) {
        SpLog.debug(TAG, "setPresenter");

        this.presenter = presenter;
    }

    /**
     * Maps the device's current name to a list row: an empty value selects row 0, an exact match
     * returns its index, and anything else returns -1, which means custom-name mode. For example,
     * with titles ["Living Room", "Kitchen"], "Kitchen" gives 1 and "Den" gives -1.
     */
    private int findCandidateIndex(String currentValue) {
        if ("".equals(currentValue)) {
            return 0;
        }
        for (int i = 0; i < friendlyNames.size(); i++) {
            if (friendlyNames.get(i).equals(currentValue)) {
                return i;
            }
        }
        return -1;
    }

    private void initView(Bundle savedInstanceState) {
        SpLog.debug(TAG, "initView");

        if (presenter == null) {
            return;
        }

        // Without a presenter or candidate data, initView returns early and the list stays empty.
        candidateData = presenter.getCandidateData();

        if (candidateData == null) {
            return;
        }
        friendlyNames = candidateData.getTitles();
        listAdapter = new AlexaListAdapter(getActivity(), R.layout.q);
        checkedIndex = findCandidateIndex(candidateData.getCurrentValue());

        // Saved state overrides the index derived from the candidate data, so the user's choice
        // survives recreation.
        if (savedInstanceState != null) {
            editedName = savedInstanceState.getString(Parameter.EDITED_NAME_TEXT);
            checkedIndex = savedInstanceState.getInt(Parameter.CHECKED_INDEX);
        }
        listAdapter.setItems(friendlyNames);
        binding.listView.setAdapter(listAdapter);

        // In custom-name mode the edit field gets the device's current value and the radio button
        // is checked; otherwise the matching row is highlighted.
        if (checkedIndex == Parameter.NONE_INDEX) {
            listAdapter.clearSelection();
            editedName = candidateData.getCurrentValue();
            binding.editText.setText(editedName);
            binding.radioButton.setChecked(true);
        } else {
            selectItem(checkedIndex);
        }

        // The watcher is attached after setText, so filling the field above neither runs the
        // length check nor overwrites editedName.
        addTextWatcher();
        // Done after the adapter is set, since updateListViewHeight measures rows through the
        // list's adapter.
        updateListViewHeight();
    }


    private void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (candidateData == null) {
            return;
        }

        // Taking focus away from the edit field triggers its focus-loss path, which hides the
        // keyboard.
        binding.listView.requestFocus();
        binding.secondButton.setEnabled(true);
        checkedIndex = position;
        selectItem(checkedIndex);
        // Unchecking the radio button does not reset checkedIndex, because onCheckedChanged
        // ignores the unchecked state.
        binding.radioButton.setChecked(false);
    }

    private void onBackClicked(View view) {
        SpLog.debug(TAG, "onClickBackButton");

        if (presenter == null) {
            return;
        }

        presenter.back();
    }

    /**
     * The presenter calls run in this order: save the name, set the mode, then start
     * authorization. A typed name sets initial-setup mode to true and a list row sets it to false.
     */
    private void onNextClicked(View view) {
        SpLog.debug(TAG, "onClickNextButton");

        if (presenter == null) {
            return;
        }

        if (checkedIndex == Parameter.NONE_INDEX) {
            presenter.updateFriendlyName(editedName);
            presenter.setInitialSetupMode(true);
            presenter.startAuthorization(editedName);
            return;
        }
        // A row index is used only when candidates exist.
        if (!friendlyNames.isEmpty()) {
            String selectedItem = friendlyNames.get(checkedIndex);
            if (selectedItem == null) {
                return;
            }
            presenter.updateFriendlyName(selectedItem);
            presenter.setInitialSetupMode(false);
            presenter.startAuthorization(selectedItem);
        }
    }

    /**
     * Gaining focus switches to custom-name mode. Losing focus hides the soft keyboard and keeps
     * it hidden for the window. This path requires the host activity to be an
     * AlexaInitialSetupActivity because of the cast.
     */
    private void onEditFocusChanged(View view, boolean isFocus) {
        if (isFocus) {
            checkedIndex = Parameter.NONE_INDEX;
            listAdapter.clearSelection();
            binding.radioButton.setChecked(true);
            updateNextButton();
        } else {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) requireActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            ((AlexaInitialSetupActivity) requireActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Only the checked transition matters; unchecking comes from onItemSelected, which has already
     * set the row index.
     */
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            return;
        }

        checkedIndex = Parameter.NONE_INDEX;
        listAdapter.clearSelection();
        updateNextButton();
    }

    /**
     * Returns false so the touch is not consumed and the container still handles it.
     */
    private boolean onEditTouch(View view, MotionEvent motionEvent) {
        binding.container.requestFocus();
        return false;
    }

    /**
     * Packs the name list and the device UUID into the arguments; onCreateView reads the UUID back
     * for logging.
     */
    public static AlexaInitialSetupFriendlyNameSelectionFragment createInstance(ArrayList<String> friendlyNames, DeviceId id) {
        SpLog.debug(TAG, "newInstance");

        AlexaInitialSetupFriendlyNameSelectionFragment fragment = new AlexaInitialSetupFriendlyNameSelectionFragment();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList(Parameter.FRIENDLY_NAME_LIST_KEY, friendlyNames);
        bundle.putSerializable(Parameter.TARGET_DEVICE_ID_KEY_UUID, id.getUuid());
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * One-shot listener: after the first layout it shows the divider only if the scroll view can
     * scroll up or down, then removes itself. The isAdded check skips work on a detached fragment.
     */
    private void addScrollShadowListener() {
        binding.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isAdded()) {
                    return;
                }
                if (binding.scrollView.canScrollVertically(-1) || binding.scrollView.canScrollVertically(1)) {
                    binding.divider.setVisibility(View.VISIBLE);
                }
                binding.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    /**
     * Sizes the list to show every row at once by summing the measured row heights plus one
     * divider between each pair of rows. For example, three 48px rows with a 2px divider give 144
     * + 2 × 2 = 148.
     */
    private void updateListViewHeight() {
        Adapter adapter = binding.listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, binding.listView);
            // Row views get wrap_content params so that measure(0, 0), which is an unspecified
            // spec, yields their natural height.
            if (listItem instanceof ViewGroup) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = binding.listView.getLayoutParams();
        params.height = totalHeight + (binding.listView.getDividerHeight() * (adapter.getCount() - 1));
        binding.listView.setLayoutParams(params);
    }

    /**
     * Scrolls the list to the row and marks it selected in the adapter, which draws the highlight.
     */
    private void selectItem(int position) {
        binding.listView.setSelection(position);
        listAdapter.setSelectedPosition(position);
    }

    private void addTextWatcher() {
        binding.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { //Do nothing.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) { //Do nothing.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit counts encoded bytes in the platform default charset (UTF-8 on
                // Android), not characters. For example, 43 three-byte characters make 129 bytes
                // and are rejected. The field is then reset to the last accepted editedName, and
                // that re-entry passes the check.
                if (s.toString().getBytes().length > 128) {
                    showFriendlyNameLimitDialog();
                    binding.editText.setTextKeepState(editedName);
                    return;
                }
                editedName = s.toString();
                updateNextButton();
            }
        });
    }

    /**
     * Next is disabled only in custom-name mode with an empty name; any selected row enables it.
     */
    private void updateNextButton() {
        if (binding.radioButton.isChecked() && TextUtils.isEmpty(editedName)) {
            binding.secondButton.setEnabled(false);
            return;
        }
        binding.secondButton.setEnabled(true);
    }

    @Override
    public void hideProgress() {
        // Looks up the dialog by the class-name tag that showProgress used.
        // dismissAllowingStateLoss lets the dialog close even after state has been saved.
        if (!isAdded()) {
            return;
        }
        DialogFragment fragment = (AlexaProgressDialog)
                getFragmentManager().findFragmentByTag(AlexaProgressDialog.class.getName());
        if (fragment != null && fragment.getShowsDialog()) {
            fragment.dismissAllowingStateLoss();
        }
    }

    public void showFriendlyNameLimitDialog() {
        InfoDialogFragment fragment = new InfoDialogFragment.Builder()
                .setTitle(getString(R.string.M9))
                .setMessage(getString(R.string.N1))
                .build();
        fragment.show(getFragmentManager(), "friendlyNameUpperLimitDialog");
    }

    /**
     * Lets the presenter retry a deferred listener registration and clear its authorizing flag
     * whenever the screen becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * Keys match the reads in initView, so the selection and custom text are restored together.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SpLog.debug(TAG, "onSaveInstanceState");
        outState.putInt(Parameter.CHECKED_INDEX, checkedIndex);
        outState.putString(Parameter.EDITED_NAME_TEXT, editedName);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onPause() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onPause();
    }

    /**
     * Error id 40205 gets its own message; every other id gets the generic one.
     */
    @Override
    public void showError(int errorId) {
        String message = errorId == 40205 ? getString(R.string.f4) : getString(R.string.P4);

        DialogFragment fragment = new ErrorDialogFragment.Builder()
                .setMessage(message)
                .build();
        fragment.setCancelable(true);
        fragment.show(getParentFragmentManager(), null);
    }

    /**
     * Adds the dialog to the back stack under its class name, the tag hideProgress searches for.
     */
    @Override
    public void showProgress() {
        if (!isAdded()) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        AlexaProgressDialog fragment = new AlexaProgressDialog.Builder().showProgress().build();
        transaction.addToBackStack(AlexaProgressDialog.class.getName());
        fragment.show(transaction, AlexaProgressDialog.class.getName());
    }

    /**
     * Bundle keys for arguments and saved state, and the -1 sentinel for custom-name mode.
     */
    private static class Parameter {
        static final String EDITED_NAME_TEXT = "edited_name_text";
        static final String CHECKED_INDEX = "checked_index";
        static final String FRIENDLY_NAME_LIST_KEY = "friendly_name_list";
        static final String TARGET_DEVICE_ID_KEY_UUID = "target_device_id_uuid";
        static final int NONE_INDEX = -1;
    }
}
