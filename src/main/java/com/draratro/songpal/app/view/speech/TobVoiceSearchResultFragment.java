/*
 * Shows a search box prefilled with a keyword and a list of dashboard panels that a speech
 * recognition controller offers as launch targets for one device, identified by UUID. newInstance
 * stores the keyword and UUID in the fragment arguments, and onCreateView restores or reads them,
 * wires up keyboard and button handling, and builds the screen log helper. The list stays empty
 * until a services-connection event arrives on the bus while the fragment is resumed. That event
 * looks up the device entry, gets the controller, copies its launch-type map into panels and
 * attaches an adapter. Clicking a row maps its position to a panel and then to a launch type,
 * which the controller selects and launches with the current input text.
 */
package com.draratro.songpal.app.view.speech;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.speechrecognition.RecognitionResultInfo;
import com.draratro.songpal.app.controller.speechrecognition.TobSpeechRecognitionController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.util.TobDeviceUtil;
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
import java.util.UUID;

/**
 * Implements LoggableScreen so that screen logging can identify this as the voice search result
 * screen.
 */
public class TobVoiceSearchResultFragment extends Fragment implements LoggableScreen {
    private static final String TAG = TobVoiceSearchResultFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance. The device is passed as a bare UUID and rebuilt into a
     * DeviceId by readTargetDeviceId.
     */
    private static final String KEY_SEARCH_KEYWORD = "com.draratro.songpal.app.view.speech.KEY_SEARCH_KEYWORD";
    private static final String KEY_TARGET_DEVICE_ID_UUID = "com.draratro.songpal.app.view.speech.KEY_TARGET_DEVICE_ID_UUID";
    /**
     * Saved-state keys for the first visible row and for the text currently in the search box.
     */
    private static final String LIST_TOP = "LIST_TOP";
    private static final String SAVE_EDIT_STRING = "save_edit_string";
    /**
     * Index of the first visible row. It is restored in onCreateView, refreshed in
     * onSaveInstanceState, and applied with setSelectionFromTop once an adapter is attached.
     */
    private int listTop = 0;
    /**
     * Stays null when the arguments are missing or hold no UUID. In that case
     * onSongPalServicesBound returns early and the list is never filled.
     */
    private DeviceId targetDeviceId;
    private VoiceSearchResultBinding binding;
    private TobSpeechRecognitionController speechController;
    /**
     * Replaced by the controller's map in loadLaunchTypes. A clicked row's position indexes
     * panels, and the panel found there is the key into this map.
     */
    private HashMap<DashboardPanel, RecognitionResultInfo.LaunchType> launchTypes = new HashMap<>();
    /**
     * The adapter is given this same list object, so clearing and refilling it in loadLaunchTypes
     * changes what an existing adapter reports.
     */
    private ArrayList<DashboardPanel> panels = new ArrayList<>();
    private ScreenLogHelper screenLogHelper;
    private TargetLog targetLog;

    // Shows the clear button while the soft keyboard is up, the voice button otherwise
    private final DetectableSoftKeyRelativeLayout.KeyboardListener keyboardListener =
            new DetectableSoftKeyRelativeLayout.KeyboardListener() {
                // binding is null after onDestroyView, and setViewVisibility ignores null views,
                // so a late keyboard callback does nothing.
                @Override
                public void onKeyboardShown() {
                    setViewVisibility(binding != null ? binding.secondButton : null, true);
                    setViewVisibility(binding != null ? binding.firstButton : null, false);
                }

                @Override
                public void onKeyboardHidden() {
                    setViewVisibility(binding != null ? binding.secondButton : null, false);
                    setViewVisibility(binding != null ? binding.firstButton : null, true);
                }
            };

    /**
     * Uses GONE rather than INVISIBLE, so the hidden button takes no layout space.
     */
    private void setViewVisibility(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * deviceId must be non-null because getUuid is called on it. A null keyword is stored as is,
     * and the search box is then set to null text.
     */
    public static TobVoiceSearchResultFragment newInstance(DeviceId deviceId, final String keyword) {
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH_KEYWORD, keyword);
        bundle.putSerializable(KEY_TARGET_DEVICE_ID_UUID, deviceId.getUuid());
        final TobVoiceSearchResultFragment fragment = new TobVoiceSearchResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Leaves targetDeviceId unchanged on any failure. Only the missing-bundle case is logged.
     */
    private void readTargetDeviceId() {
        final Bundle bundle = getArguments();
        if (bundle == null) {
            SpLog.warn(TAG, "Target Id not available");
            return;
        }

        final Serializable uuid = bundle.getSerializable(KEY_TARGET_DEVICE_ID_UUID);
        // The instanceof check also rejects a null value, so a missing key returns quietly.
        if (!(uuid instanceof UUID)) {
            return;
        }

        this.targetDeviceId = DeviceId.of((UUID) uuid);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.VOICE_SEARCH_RESULT;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Restored here; onSongPalServicesBound uses it later to scroll the list.
        if (savedInstanceState != null) {
            listTop = savedInstanceState.getInt(LIST_TOP, 0);
        }

        binding = VoiceSearchResultBinding.inflate(inflater, container, false);
        final View view = binding.getRoot();
        // Saved text takes precedence, so user edits survive recreation. The argument keyword is
        // used only on first creation.
        if (savedInstanceState != null) {
            final String savedString = savedInstanceState.getString(SAVE_EDIT_STRING);
            if (savedString != null) {
                binding.searchInput.setText(savedString);
            }
        } else {
            final Bundle bundle = getArguments();
            if (bundle != null) {
                final String keyword = bundle.getString(KEY_SEARCH_KEYWORD);
                binding.searchInput.setText(keyword);
            }
        }

        DetectableSoftKeyRelativeLayout keyboardDetector = view.findViewById(R.id.soft_key_detect_layout);
        if (keyboardDetector != null) {
            keyboardDetector.setKeyboardListener(keyboardListener);
        }

        // Must run before ScreenLogHelper.ofRemoteDevice, which receives targetDeviceId.
        readTargetDeviceId();
        screenLogHelper = ScreenLogHelper.ofRemoteDevice(this, targetDeviceId);
        Activity parentActivity = getActivity();
        if (null != parentActivity) {
            // On API 30 and above the keyboard height is handled through window insets; older
            // versions fall back to resizing the window for the soft input.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowCompat.setDecorFitsSystemWindows(getActivity().getWindow(), true);
                // Pad the root view by the IME height so the content stays above the keyboard
                view.setOnApplyWindowInsetsListener((v, insets) -> {
                    Insets systemInsets = insets.getInsets(WindowInsets.Type.ime());
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemInsets.bottom);
                    return insets;
                });
            } else {
                parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        // Acts only when the host activity implements VoiceSearchOpenListener. The UI part is
        // logged before the voice search opens, but only once targetLog has been created by the
        // services event.
        binding.firstButton.setOnClickListener(v -> {
            if (getActivity() instanceof VoiceSearchOpenListener) {
                if (targetLog != null) {
                    targetLog.onUiPartSelected(AlUiPart.ACTION_BAR_VOICE_COMMAND);
                }
                ((VoiceSearchOpenListener) getActivity()).onVoiceSearchOpen();
            }
        });

        binding.secondButton.setOnClickListener(v -> {
            if (binding.searchInput != null) {
                binding.searchInput.getEditableText().clear();
            }
        });

        // Hides the keyboard whenever the search box loses focus.
        binding.searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                final Activity activity = getActivity();
                if (activity != null) {
                    InputMethodManager imm =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        });

        // A null event means the IME action button was pressed. That case is consumed only when
        // actionId equals the view's configured IME option. It returns true even when no activity
        // or input manager is available, so the action is still treated as handled.
        binding.searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null) {
                if (actionId == v.getImeOptions()) {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return true;
                    }

                    final InputMethodManager imManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imManager == null) {
                        return true;
                    }

                    imManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    return true;
                } else {
                    return false;
                }
            }

            // For a hardware key, only ACTION_DOWN hides the keyboard and is consumed. Any other
            // key action, such as ACTION_UP, returns false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return true;
                }
                final InputMethodManager imManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imManager == null) {
                    return true;
                }
                imManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }

            return false;
        });
        // Row positions line up with panels because the adapter reads that same list. Nothing
        // happens before the services event sets speechController, or when the panel has no launch
        // type. The result is selected before the app is launched, both with the same keyword.
        binding.resultList.setOnItemClickListener((parent, view1, position, id) -> {
            if (speechController != null) {
                String keyword = binding.searchInput.getText().toString();
                RecognitionResultInfo.LaunchType launchType = launchTypes.get(panels.get(position));
                if (launchType != null) {
                    speechController.selectResultByType(launchType, keyword);
                    speechController.launchApp(launchType, keyword);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing binding lets the keyboard listener, onSaveInstanceState and the bus handler
        // detect that the views are gone.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Unregistering here and registering in onResume means services events are received only
        // while the fragment is resumed.
        BusProvider.getBus().unregister(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        SongPalToolbar.setActivityTitleRes(activity, R.string.voice_search_title);
        BusProvider.getBus().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (binding != null && binding.searchInput != null) {
            outState.putString(SAVE_EDIT_STRING, binding.searchInput.getText().toString());
        }
        // listTop is updated only when an adapter is attached. Otherwise the previously restored
        // value is saved again, so the position survives recreation before the list has loaded.
        if (binding != null && binding.resultList.getAdapter() != null) {
            listTop = binding.resultList.getFirstVisiblePosition();
        }
        outState.putInt(LIST_TOP, listTop);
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
        if (screenLogHelper != null) {
            screenLogHelper.onStop();
        }
        super.onStop();
    }

    /**
     * Every early return leaves the controller, targetLog and the list unset. Each event that
     * passes the checks rebuilds the launch types and attaches a fresh adapter.
     */
    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        final FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        if (this.targetDeviceId == null) {
            return;
        }

        final DeviceEntry entry = service.getDeviceEntry(targetDeviceId);
        if (entry == null) {
            return;
        }
        this.targetLog = new RemoteDeviceLog(TobDeviceUtil.getDevice(entry));
        // The controller is obtained from getInstance for this device entry and is kept for the
        // row click handler.
        this.speechController = TobSpeechRecognitionController.getInstance(entry);
        loadLaunchTypes(this.speechController);

        // The adapter is created even if the view is gone, but it is attached and scrolled to
        // listTop only while binding exists.
        final ListAdapter adapter = createListAdapter();
        if (binding != null) {
            binding.resultList.setAdapter(adapter);
            binding.resultList.setSelectionFromTop(listTop, 0);
        }

    }

    /**
     * panels follows the iteration order of the map returned by the controller, and that order is
     * the row order shown in the list.
     */
    private void loadLaunchTypes(TobSpeechRecognitionController controller) {
        panels.clear();
        launchTypes = controller.getLaunchTypes();
        for (Map.Entry<DashboardPanel, RecognitionResultInfo.LaunchType> entry : launchTypes
                .entrySet()) {
            panels.add(entry.getKey());
        }
    }

    /**
     * Builds the adapter with the application context from SongPal rather than the fragment's
     * context, over the shared panels list.
     */
    protected ListAdapter createListAdapter() {
        return new VoiceSearchResultAdapter(SongPal.getContext(), panels);
    }

    /**
     * Static nested class, so it holds no reference to the fragment. It only reads the panels list
     * it was given.
     */
    private static final class VoiceSearchResultAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private List<DashboardPanel> panels;

        VoiceSearchResultAdapter(Context context, List<DashboardPanel> panels) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.panels = panels;
        }

        @Override
        public int getCount() {
            // Reflects the current size of the shared list, which loadLaunchTypes may have
            // refilled.
            return panels.size();
        }

        @Override
        public DashboardPanel getItem(int position) {
            // Returns null only when a NullPointerException is thrown; getView then leaves the
            // row's views unchanged.
            try {
                return panels.get(position);
            } catch (NullPointerException e) {
                SpLog.logException(TAG, e);
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so clicks are resolved by position rather than by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            ViewHolder holder;
            // On first use the row is inflated and its child views are cached in a ViewHolder on
            // the tag. Recycled rows read the holder back from the tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.voice_search_result_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = view.findViewById(android.R.id.title);
                holder.summaryView = view.findViewById(android.R.id.summary);
                holder.iconView = view.findViewById(android.R.id.icon);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            holder = (ViewHolder) view.getTag();

            DashboardPanel dashboardPanel = getItem(position);
            if (dashboardPanel != null) {
                holder.titleView.setText(dashboardPanel.getTitle().getText());
                // The summary is always hidden. A missing icon uses INVISIBLE, which keeps its
                // space so titles stay aligned with rows that do have icons.
                holder.summaryView.setVisibility(View.GONE);
                Drawable icon = dashboardPanel.getIcon();
                if (icon != null) {
                    holder.iconView.setImageDrawable(icon);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }

        /**
         * Caches the row's title, summary and icon views so they are not looked up again when a
         * row is reused.
         */
        class ViewHolder {
            TextView titleView;
            TextView summaryView;
            ImageView iconView;
        }
    }
}
