/*
 * Shows a how-to page for Spotify Connect from a layout passed in the arguments, with an
 * underlined link that opens the Spotify Connect web page in another activity. newInstance packs
 * the layout, the optional device UUID and the entry source into a Bundle. onCreateView unpacks
 * them, finds the text and step views, and registers on the event bus. When the bus reports bound
 * services and the device is Spotify-ready, showConnectGuide rewrites the header and body, reveals
 * the three step views and re-checks scrolling. getScreen maps the entry source to the screen
 * reported by the screen log helper, which is started and stopped with the fragment.
 */
package com.draratro.songpal.app.view.functions.functionlist.description;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.controller.addapps.AppLauncher;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * Fragment which shows how to use Spotify Connect.
 */
public class SpotifyDescriptionFragment extends Fragment
        implements LoggableScreen {
    /**
     * These view references are found in onCreateView and any of them may be null if the layout
     * lacks that id, so each use is guarded; onDestroyView clears them all.
     */
    private TextView linkText;

    private TextView headerText;

    private TextView bodyText;

    private TextView firstStepView;

    private TextView secondStepView;

    private TextView thirdStepView;

    private View contentView;

    private ScrollView scrollView;

    /**
     * Stays null when no device was passed to newInstance, and the bus handler then returns at
     * once.
     */
    private DeviceId deviceId;

    /**
     * Read back from the arguments in onCreateView; before that, or if absent, getScreen falls
     * back to the dashboard-panel screen.
     */
    private DescriptionEntrySource entrySource;

    private void onLinkClicked(View view) {
        openSpotifyConnectPage();
    }

    private ScreenLogHelper screenLogHelper;

    /**
     * @param layoutResId      The resID of the layout to display.
     * @param networkDeviceName The network name of the device.
     * @return The new instance of SpotifyDescriptionFragment
     */
    public static SpotifyDescriptionFragment newInstance(@LayoutRes int layoutResId,
                                                         @NonNull String networkDeviceName,
                                                         @Nullable DeviceId deviceId,
                                                         @NonNull DescriptionEntrySource source) {
        SpotifyDescriptionFragment fragment = new SpotifyDescriptionFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        args.putString("networkDeviceName", networkDeviceName);
        // The device is stored as its UUID only when present, so the key may be missing;
        // onCreateView restores a DeviceId only if the value read back is a UUID.
        if (deviceId != null) {
            args.putSerializable("targetDeviceIdUuid", deviceId.getUuid());
        }
        args.putSerializable("entryPoint", source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Logs the tap against the device first, then asks the system to view the Spotify Connect URL.
     */
    private void openSpotifyConnectPage() {
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.LEARN_ABOUT_SPOTIFY_CONNECT);

        Uri uriUrl = Uri.parse("https://spotify.com/connect");
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        getActivity().startActivity(intent);
    }

    /**
     * Needs both the content and scroll views; if either is missing from the layout, the scroll
     * adjustment is skipped.
     */
    private void adjustScroll() {
        if (contentView == null || scrollView == null) {
            return;
        }

        ScrollViewUtil.hideWhenNotScrollable(contentView, scrollView);
    }

    private void showConnectGuide() {
        if (headerText != null) {
            headerText.setText(getString(R.string.SpConnect_App_IntroUsingSpotifyConnect_Title));
        }

        if (bodyText != null) {
            // The body text is a format string filled with the first and third step strings.
            bodyText.setText(getString(R.string.SpConnect_App_IntroUsingSpotifyConnect_Description,
                    getString(R.string.SpConnect_App_IntroUsingSpotifyConnect_Step1),
                    getString(R.string.SpConnect_App_IntroUsingSpotifyConnect_Step3)));
        }

        if (firstStepView != null) {
            firstStepView.setVisibility(View.VISIBLE);
        }

        if (secondStepView != null) {
            secondStepView.setVisibility(View.VISIBLE);
        }

        if (thirdStepView != null) {
            thirdStepView.setVisibility(View.VISIBLE);
        }

        // Only the top margin is set to zero; the left, right and bottom margins are kept as laid
        // out.
        if (linkText != null) {
            ViewGroup.MarginLayoutParams linkParams
                    = (ViewGroup.MarginLayoutParams) linkText.getLayoutParams();
            linkParams.setMargins(linkParams.leftMargin, 0, linkParams.rightMargin, linkParams.bottomMargin);
        }

        // Text and visibility have changed, so whether the content fits without scrolling is
        // checked again.
        adjustScroll();
    }

    @NonNull
    @Override
    public AlScreen getScreen() {
        // A null source, as when getScreen runs before onCreateView, maps to the dashboard-panel
        // screen, the same as the default branch.
        if (entrySource == null) {
            return AlScreen.SPOTIFY_HOW_TO_USE_VIA_DASHBOARD_PANEL;
        }
        switch (entrySource) {
            case INFO_ICON:
                return AlScreen.SPOTIFY_HOW_TO_USE_VIA_INFO_MARK;
            case DASHBOARD_PANEL:
                return AlScreen.SPOTIFY_HOW_TO_USE_VIA_DASHBOARD_PANEL;
            case DASHBOARD_PANEL_NOT_INSTALL:
                return AlScreen.SPOTIFY_HOW_TO_USE_VIA_INSTALL;
            default:
                return AlScreen.SPOTIFY_HOW_TO_USE_VIA_DASHBOARD_PANEL;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @LayoutRes int layoutResId = getArguments().getInt("layoutResId");

        // Uses instanceof rather than a cast, so a missing key leaves deviceId null instead of
        // failing.
        Serializable deviceUuid = getArguments().getSerializable("targetDeviceIdUuid");
        if (deviceUuid instanceof UUID) {
            deviceId = DeviceId.of((UUID)deviceUuid);
        }

        entrySource = (DescriptionEntrySource) getArguments().getSerializable("entryPoint");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(layoutResId, container, false);

        SongPalToolbar.setActivityTitleText(getActivity(), "");

        linkText = v.findViewById(R.id.iku_spotify_linktext);
        headerText = v.findViewById(R.id.iku_spotify_desc_text_header);
        bodyText = v.findViewById(R.id.iku_spotify_desc_text_body);
        firstStepView = v.findViewById(R.id.iku_spotify_desc_step_1);
        secondStepView = v.findViewById(R.id.iku_spotify_desc_step_2);
        thirdStepView = v.findViewById(R.id.iku_spotify_desc_step_3);
        contentView = v.findViewById(R.id.iku_spotify_active_layout);
        scrollView = v.findViewById(R.id.fragmentScroll);

        if (linkText != null) {
            // The span runs from index 0 to the string's length, so the whole link text is
            // underlined.
            SpannableString descriptionWithUnderline = new SpannableString(getString(R.string.SpConnect_App_IntroUsingSpotifyConnect_Tap));
            descriptionWithUnderline.setSpan(new UnderlineSpan(), 0, descriptionWithUnderline.length(), 0);
            linkText.setText(descriptionWithUnderline);
            linkText.setClickable(true);
            linkText.setOnClickListener(clicked -> onLinkClicked(clicked));
        }

        // Runs once on the freshly inflated layout; showConnectGuide runs it again after the text
        // changes.
        adjustScroll();

        // Registration lets onSongPalServicesBound receive the service connection event;
        // onDestroyView unregisters so events stop once the views are gone.
        BusProvider.getBus().register(this);

        // The helper is built after deviceId is resolved so it carries the device. onStart and onStop use
        // it without a null check, so it must be set before either runs.
        screenLogHelper = ScreenLogHelper.ofAuto(this, deviceId);
        return v;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        linkText = null;
        headerText = null;
        bodyText = null;
        firstStepView = null;
        secondStepView = null;
        thirdStepView = null;
        contentView = null;
        scrollView = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        screenLogHelper.onStart();
    }

    @Override
    public void onStop() {
        screenLogHelper.onStop();
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Leaves the layout as inflated if the fragment is detached, no device was given, the
        // service is not yet available, or the service has no model for the device.
        if (isDetached() || deviceId == null) {
            return;
        }

        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        DeviceModel deviceModel = service.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return;
        }

        // The connect guide replaces the default text only when the device is ready for Spotify
        // Connect. Otherwise the layout stays as inflated.
        if (new AppLauncher(deviceModel, null).isSpotifyReady()) {
            showConnectGuide();
        }
    }
}
