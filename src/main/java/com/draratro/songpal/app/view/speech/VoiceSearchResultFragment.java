/*
 * Shows the dashboard panels that a spoken or typed keyword matched, as a list under an editable
 * search field, and launches the function of the panel the user taps. The fragment gets its
 * keyword and an optional target device UUID as arguments. It fills the list only once a
 * services-connected event arrives on the bus, which supplies the device's speech recognition
 * controller and its panel-to-launch-type map. The bus is registered in onResume and unregistered
 * in onPause, so events arrive only between those calls. When a tap leaves more than one keyword
 * candidate, a child dialog asks the user to pick one and calls back into this fragment. The
 * search text and the list's first visible position survive recreation through saved state.
 */
package com.draratro.songpal.app.view.speech;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.speechrecognition.KeywordCandidate;
import com.draratro.songpal.app.controller.speechrecognition.RecognitionResultInfo;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.VoiceSearchOpenListener;
import com.draratro.songpal.app.widget.DetectableSoftKeyRelativeLayout;
import com.draratro.songpal.databinding.VoiceSearchResultBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class VoiceSearchResultFragment extends Fragment
        implements MatchedSpeechKeywordCandidateListDialogFragment.KeywordCandidateDialogFragmentListener,
        LoggableScreen {


    /**
     * Reports this screen to the action log as the voice search result screen.
     */
    @Override
    public AlScreen getScreen() {
        return AlScreen.VOICE_SEARCH_RESULT;
    }

    private static final String logTag = VoiceSearchResultFragment.class.getSimpleName();
    /**
     * Assigned only when the services event finds the target device. Until then it is null, and
     * the list has no adapter, so no item clicks can reach it.
     */
    private SpeechRecognitionController speechController;
    private DeviceId deviceId;
    private VoiceSearchResultBinding binding;
    /**
     * First visible list position. It is restored from saved state under LIST_TOP and reapplied
     * when the adapter is set, so it can outlast the list through a recreation.
     */
    private int listScrollTop = 0;
    /**
     * Map from panel to launch type, taken from the controller. panels holds its keys in iteration
     * order, and a list position indexes panels to find the key back into this map.
     */
    private HashMap<DashboardPanel, RecognitionResultInfo.LaunchType> launchTypes;
    private ArrayList<DashboardPanel> panels;
    /**
     * Created when the device is found and null before that, which openVoiceSearch checks before
     * logging.
     */
    private TargetLog targetLog;
    private ScreenLogHelper screenLogHelper;

    /**
     * Swaps the two buttons: while the soft keyboard is up, the clear button replaces the voice
     * button, and the voice button returns when the keyboard hides. The binding check covers
     * callbacks that arrive after onDestroyView has set it to null.
     */
    private final DetectableSoftKeyRelativeLayout.KeyboardListener keyboardListener = new DetectableSoftKeyRelativeLayout.KeyboardListener() {
        @Override
        public void onKeyboardShown() {
            if (binding != null) {
                setVisible(binding.secondButton, true);
                setVisible(binding.firstButton, false);
            }
        }

        @Override
        public void onKeyboardHidden() {
            if (binding != null) {
                setVisible(binding.secondButton, false);
                setVisible(binding.firstButton, true);
            }
        }
    };

    // Shows or hides the view
    private void setVisible(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // Click handler for the voice search button
    private void openVoiceSearch(View v) {
        // Only an activity implementing VoiceSearchOpenListener can open voice search; with any
        // other activity the click does nothing, not even logging.
        Activity activity = getActivity();
        if (activity instanceof VoiceSearchOpenListener) {
            if (targetLog != null) {
                targetLog.onUiPartSelected(AlUiPart.ACTION_BAR_VOICE_COMMAND);
            }
            ((VoiceSearchOpenListener) activity).onVoiceSearchOpen();
        }
    }

    // Click handler for the clear text button
    private void clearSearchText(View v) {
        if (binding.searchInput != null) {
            binding.searchInput.getEditableText().clear();
        }
    }

    // Focus change handler for the text field
    private void hideKeyboard(View v, boolean hasFocus) {
        // Only losing focus hides the keyboard; gaining focus leaves it to the system.
        if (!hasFocus) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    // Editor action handler for the text field
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means an IME action, which is consumed and hides the keyboard only when the
        // action id equals the field's imeOptions value. A non-null event is a key press: its down
        // press hides the keyboard and is consumed, and any other action falls through as
        // unhandled.
        if (event == null) {
            if (actionId == v.getImeOptions()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    // Item click handler for the search result
    private void onResultItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The current field text is used as the keyword, so any edit the user made replaces the
        // keyword the screen opened with.
        String keyword = binding.searchInput.getText().toString();
        // position indexes panels, whose order came from the map, so the panel key at that
        // position looks up its own launch type.
        RecognitionResultInfo.LaunchType launchType = launchTypes.get(panels.get(position));
        // The controller gets the type and keyword before the candidates are counted. With two or
        // more candidates the user picks one in the dialog; with one or none the tapped panel's
        // function is launched directly.
        speechController.setResultForType(launchType, keyword);

        if (speechController.getKeywordCandidates().size() > 1) {
            showCandidateDialog();
        } else {
            DashboardPanel panel = panels.get(position);
            speechController.launchFunctionForType(panel, launchType, keyword);
        }
    }

    /**
     * Create VoiceSearchResultFragment instance with arguments.
     *
     * @param deviceId target's device id
     * @param keyword search keyword string
     * @return VoiceSearchResultFragment instance
     */
    public static VoiceSearchResultFragment newInstance(DeviceId deviceId, String keyword) {
        // The keyword is always stored, even when null. The device UUID is stored only when a
        // device id is given, and readTargetDeviceId reads the same key back.
        Bundle bundle = new Bundle();
        bundle.putString("com.draratro.songpal.app.view.speech.KEY_SEARCH_KEYWORD", keyword);
        if (deviceId != null) {
            bundle.putSerializable("com.draratro.songpal.app.view.speech.KEY_TARGET_DEVICE_ID_UUID", deviceId.getUuid());
        }

        VoiceSearchResultFragment fragment = new VoiceSearchResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Restores deviceId from the UUID in the arguments. With no arguments, no entry or a value
     * that is not a UUID, it returns and leaves deviceId as it was, which is null on a fresh
     * instance.
     */
    private void readTargetDeviceId() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            SpLog.debug(logTag, "Target Id not available");
            return;
        }

        Serializable idObject = arguments.getSerializable("com.draratro.songpal.app.view.speech.KEY_TARGET_DEVICE_ID_UUID");
        if (!(idObject instanceof UUID)) {
            return;
        }

        deviceId = DeviceId.of((UUID) idObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        // Saved state takes priority over the arguments: after recreation, the user's edited text
        // and scroll position come back instead of the initial keyword.
        if (savedInstanceState != null) {
            listScrollTop = savedInstanceState.getInt("LIST_TOP", 0);
        }
        binding = VoiceSearchResultBinding.inflate(inflater, container, false);

        View view = binding.getRoot();
        if (savedInstanceState != null) {
            String searchText = savedInstanceState.getString("save_edit_string");
            if (searchText != null) {
                binding.searchInput.setText(searchText);
            }
        } else {
            // On first creation only, the field starts with the keyword passed to newInstance.
            String searchText = getArguments().getString("com.draratro.songpal.app.view.speech.KEY_SEARCH_KEYWORD");
            binding.searchInput.setText(searchText);
        }

        // The keyboard listener is attached only if the layout contains the detecting layout under
        // this id.
        DetectableSoftKeyRelativeLayout layout
                = (DetectableSoftKeyRelativeLayout) view.findViewById(R.id.soft_key_detect_layout);
        if (layout != null) {
            layout.setKeyboardListener(keyboardListener);
        }

        // Must run before the log helper is created, because the helper is given the device id;
        // with no id in the arguments it receives null.
        readTargetDeviceId();
        screenLogHelper = ScreenLogHelper.ofRemoteDevice(this, this.deviceId);

        // On API 30 and later, the decor fits the system windows and the root view pads its bottom
        // by the IME inset, keeping the field and list above the keyboard. For example, a 300 px
        // keyboard gives 300 px of bottom padding, and 0 once it hides. Older versions get the
        // same effect from the adjust-resize soft input mode.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowCompat.setDecorFitsSystemWindows(getActivity().getWindow(), true);
            view.setOnApplyWindowInsetsListener((v, insets) -> {
                Insets imeInset = insets.getInsets(WindowInsets.Type.ime());
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), imeInset.bottom);
                return insets;
            });
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        binding.firstButton.setOnClickListener(v -> openVoiceSearch(v));
        binding.secondButton.setOnClickListener(v -> clearSearchText(v));
        binding.searchInput.setOnFocusChangeListener((v, hasFocus) -> hideKeyboard(v, hasFocus));
        binding.searchInput.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));
        // Item clicks can arrive only after onSongPalServicesBound has set an adapter.
        binding.resultList.setOnItemClickListener((parent, v, position, id) -> onResultItemClick(parent, v, position, id));

        return view;
    }

    /**
     * Builds the adapter over the panels list itself, using the application context. It is called
     * right after collectPanels, so the list is already filled.
     */
    protected ListAdapter createAdapter() {
        return new VoiceSearchResultAdapter(SongPal.getContext(), panels);
    }

    @Override
    public void onDestroyView() {
        // Drops the view references; the keyboard listener, the saved-state callback and the
        // services callback all check for this null.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Looks up the dialog by the same class-name tag that showCandidateDialog uses, so the
        // dialog is dismissed rather than left over the paused screen.
        MatchedSpeechKeywordCandidateListDialogFragment candidateDialogFragment
                = (MatchedSpeechKeywordCandidateListDialogFragment) getChildFragmentManager()
                .findFragmentByTag(MatchedSpeechKeywordCandidateListDialogFragment.class.getName());
        if (candidateDialogFragment != null) {
            candidateDialogFragment.dismiss();
        }

        // Pairs with the register call in onResume; bus events, including the services connection,
        // are delivered only between the two.
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.voice_search_result_title);

        BusProvider.getBus().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (binding != null) {
            EditText edit = binding.searchInput;
            if (edit != null) {
                outState.putString("save_edit_string", edit.getText().toString());
            }
            // The position is read only once an adapter exists; otherwise the value restored
            // earlier is saved again. For example, a position of 5 restored before services bound
            // is saved as 5, so a rotation before the list fills keeps its scroll.
            if (binding.resultList.getAdapter() != null) {
                listScrollTop = binding.resultList.getFirstVisiblePosition();
            }
        }
        outState.putInt("LIST_TOP", listScrollTop);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (screenLogHelper != null) {
            screenLogHelper.onStart();
        }
    }

    @Override
    public void onStop() {
        // The helper is stopped before the superclass stop, in reverse order to onStart, where it
        // is started after.
        if (screenLogHelper != null) {
            screenLogHelper.onStop();
        }
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // The event also comes on the bus thread: the list is filled on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> onSongPalServicesBound(event));
            return;
        }
        FoundationService foundationService = event.getFoundationService();

        // Without a service, or without a device for deviceId, the method returns and the list
        // stays empty.
        if (foundationService != null) {
            DeviceModel targetDevice = foundationService.getDeviceModel(deviceId);
            if (targetDevice == null) {
                return;
            }

            // The controller, log and panel list are assigned even when the view is gone; only the
            // adapter step needs the binding.
            targetLog = new RemoteDeviceLog(targetDevice.getDevice());
            speechController = targetDevice.getControllers().getSpeechRecognitionController();

            collectPanels();

            ListAdapter adapter = createAdapter();
            if (binding != null) {
                binding.resultList.setAdapter(adapter);
                // Reapplies the saved first visible position with no pixel offset.
                binding.resultList.setSelectionFromTop(listScrollTop, 0);
            }
        }
    }

    private void collectPanels() {
        // A new list each time, so a repeated services event rebuilds panels from the current map
        // instead of appending to the old one.
        panels = new ArrayList<>();
        // launchTypes keeps the controller's map itself. panels lists its keys in the map's
        // iteration order, which becomes both the display order and the click order.
        launchTypes = speechController.getPanelTypeMap();

        Set<Map.Entry<DashboardPanel, RecognitionResultInfo.LaunchType>> entries = launchTypes.entrySet();
        for (Map.Entry<DashboardPanel, RecognitionResultInfo.LaunchType> entry : entries) {
            panels.add(entry.getKey());
        }
    }

    @Override
    public ArrayList<KeywordCandidate> getCandidates() {
        return speechController.getKeywordCandidates();
    }

    @Override
    public void onCancelClicked() {
    }

    @Override
    public void onCandidateSelected(int position) {
        // position indexes the controller's current candidate list, the same one getCandidates
        // gave the dialog; a null entry is ignored.
        KeywordCandidate keywordCandidate
                = speechController.getKeywordCandidates().get(position);
        if (keywordCandidate != null) {
            speechController.selectCandidate(keywordCandidate);
            speechController.executeFunctionChange();
        }
    }

    private void showCandidateDialog() {
        // Shown in the child fragment manager under its class name, the tag that onPause looks up
        // to dismiss it.
        DialogFragment fragment = new MatchedSpeechKeywordCandidateListDialogFragment();
        fragment.show(getChildFragmentManager(), MatchedSpeechKeywordCandidateListDialogFragment.class.getName());
    }

    /**
     * List adapter over the panel list that shows each panel's title and icon in a row.
     */
    private static class VoiceSearchResultAdapter extends BaseAdapter {

        private List<DashboardPanel> items;
        LayoutInflater inflater;

        public VoiceSearchResultAdapter(Context context, List<DashboardPanel> items) {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        public class ViewHolder {
            TextView titleView;
            TextView summaryView;
            ImageView iconView;
        }

        /**
         * Returns null, logging the exception, when the list itself is null.
         */
        @Override
        public DashboardPanel getItem(int position) {
            try {
                return items.get(position);
            } catch (NullPointerException e) {
                SpLog.logException(logTag, e);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position, not id.
            return 0;
        }

        @Override
        public int getCount() {
            int count = items.size();
            if (count < 0) {
                count = 0;
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows get a ViewHolder as their tag, and recycled rows reuse that tag, so the
            // three view lookups run once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.voice_search_result_item, parent, false);

                // Creates a ViewHolder and store references to the
                // three children views we want to bind data to.
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(android.R.id.title);
                holder.summaryView = (TextView) convertView.findViewById(android.R.id.summary);
                holder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
                convertView.setTag(holder);
            }

            // Bind the data efficiently with the holder.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            DashboardPanel item = getItem(position);
            if (item != null) {
                holder.titleView.setText(item.getTitle().getText());
                // The summary is always hidden. A missing icon is made invisible rather than gone,
                // so the icon view keeps its space in the row.
                holder.summaryView.setVisibility(View.GONE);

                Drawable icon = item.getIcon();
                if (icon != null) {
                    holder.iconView.setImageDrawable(icon);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }
    }
}
