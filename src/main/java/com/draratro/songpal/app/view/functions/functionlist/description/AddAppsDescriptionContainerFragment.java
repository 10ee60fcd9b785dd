/*
 * Fragment that walks the user through a fixed sequence of description pages, then launches an app
 * shortcut, opens its store page, or simply closes. Its arguments, built by newInstance and read
 * back in readArguments, choose the description type, the entry source and the app. The page list
 * comes from the description type and two disconnect flags. Swiping is blocked, so pages change
 * only through the bottom button and the back key, and the button label switches on the last page.
 * The device model arrives through an event-bus callback, and on the first page the button may
 * start an A2DP disconnect on a background thread.
 */
package com.draratro.songpal.app.view.functions.functionlist.description;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.missions.connection.btaudio.a2dp.A2dpConnectionUtil;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.AddAppsLaunchPreference;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.databinding.FragmentDescriptionPagerLayoutBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.UUID;

public class AddAppsDescriptionContainerFragment extends Fragment implements KeyConsumer, ViewPager.OnPageChangeListener {
    private DescriptionEntrySource entrySource;
    private DescriptionType descriptionType;
    private DescriptionPagerAdapter pagerAdapter;
    private String packageName;
    private String className;
    private FragmentDescriptionPagerLayoutBinding binding;
    private KeyProvider keyProvider;

    /**
     * Set from the arguments' UUID only when newInstance was given a device id.
     */
    private DeviceId deviceId;
    /**
     * disconnectNeed comes straight from the arguments and triggers the disconnect on the first
     * page. shouldDisconnect is derived by needsDisconnect and shapes the page list, the last
     * button label and whether the cast preference is cleared.
     */
    private boolean disconnectNeed = false;
    private boolean shouldDisconnect = false;
    private boolean shouldShowDesc = false;
    private String appTitle;
    /**
     * These three are filled by onServiceBound; device and deviceModel stay null until a matching
     * model is found.
     */
    private FoundationService foundationService;
    private Device device;
    private DeviceModel deviceModel;

    /**
     * Valid only after setupPager has created pagerAdapter.
     */
    private int getLastPageIndex() {
        return pagerAdapter.getCount() - 1;
    }

    /**
     * Sets shouldDisconnect as a side effect, so it must run before getButtonText or onActionClick
     * read that flag; setupPager calls it before setting the button text.
     */
    private List<Integer> getPageTypes () {
        shouldDisconnect = needsDisconnect();
        return descriptionType.getLayoutResIds(disconnectNeed,shouldDisconnect);
    }

    private boolean isFirstPage() {
        return binding.viewPager.getCurrentItem() == 0;
    }

    private boolean isLastPage() {
        return binding.viewPager.getCurrentItem() == getLastPageIndex();
    }

    /**
     * Opens the store's details page for packageName in a new task; when no app handles the market
     * link, the click does nothing.
     */
    private void openMarketPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device can open the market link.
        }
    }

    /**
     * The disconnect on the first page does not stop navigation; the same click still moves on. On
     * the last page the action follows the entry source. A dashboard panel launches the app, first
     * clearing the cast launch preference when shouldDisconnect is set. A panel for an app that is
     * not installed opens the store page, and the info icon only closes. Every last-page click
     * then pops this fragment.
     */
    private void onActionClick(View v) {
        if (disconnectNeed && isFirstPage()) {
            disconnectDevice();
        }
        if (isLastPage()) {
            switch (entrySource) {
                case DASHBOARD_PANEL:
                    if (shouldDisconnect) {
                        clearGoogleCastPreference();
                    }
                    launchApp();
                    break;
                case DASHBOARD_PANEL_NOT_INSTALL:
                    openMarketPage();
                    break;
                default:
                    break;
            }
            finishActivity();
        } else {
            goNextPage();
        }
    }

    /**
     * Does nothing unless both names were passed in the arguments.
     */
    private void launchApp() {
        if (packageName != null && className != null) {
            AppLauncherUtil.launchExternalApp(packageName, className);
        }
    }

    /**
     * The device id is stored as its UUID and rebuilt by readArguments; a null id leaves the key
     * out, so deviceId stays null. The keys here must match those read in readArguments.
     */
    public static AddAppsDescriptionContainerFragment newInstance (
            @Nullable DeviceId deviceId, @NonNull DescriptionEntrySource entrySource,
            @NonNull DescriptionType descriptionType, @Nullable String packageName, @Nullable String className, boolean disconnectNeed,
            @Nullable String appTitle, boolean shouldShowDesc) {
        AddAppsDescriptionContainerFragment fragment = new AddAppsDescriptionContainerFragment();
        Bundle arguments = new Bundle();
        arguments.putString("className", className);
        arguments.putString("packageName", packageName);
        arguments.putSerializable("entryPoint", entrySource);
        arguments.putSerializable("descriptionType", descriptionType);
        if(deviceId != null){
            arguments.putSerializable("deviceId_uuid", deviceId.getUuid());
        }
        arguments.putBoolean("disconnectNeed" ,disconnectNeed);
        arguments.putString("appTitle" ,appTitle);
        arguments.putBoolean("shouldShowDesc" ,shouldShowDesc);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be read before setupPager, which builds the pages from them.
        readArguments();

        binding = FragmentDescriptionPagerLayoutBinding.inflate(inflater, container, false);
        // Unregistered in onDestroyView(). Registration comes before setupPager, which reads device, and
        // device is set only in onServiceBound.
        BusProvider.getBus().register(this);
        setHasOptionsMenu(true);
        registerKeyConsumer();
        setupPager();
        // Runs each time the view is created, turning off the Spotify launch preference for
        // SPOTIFY descriptions.
        clearSpotifyPreference();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView registered; binding is cleared so that later callbacks can
        // detect the destroyed view.
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    /**
     * On the first page the key is left to the host by returning false; on any later page it steps
     * back one page and consumes the key.
     */
    @Override
    public boolean consumeKey() {
        if (isFirstPage()) {
            return false;
        } else {
            goPreviousPage();
            return true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageSelected(int position) {
        // binding is null after onDestroyView(), and page callbacks may still arrive.
        if (binding == null) {
           return;
        }
        binding.commonButtonNextBottom.getRoot().setText(getButtonText());
    }

    /**
     * Turns off the Google Cast launch preference, but only for GOOGLE_CAST descriptions.
     */
    private void clearGoogleCastPreference() {
        if (descriptionType == DescriptionType.GOOGLE_CAST) {
            AddAppsLaunchPreference.disableGoogleCastLaunch();
        }
    }

    private void clearSpotifyPreference() {
        if (descriptionType == DescriptionType.SPOTIFY) {
            AddAppsLaunchPreference.disableSpotifyLaunch();
        }
    }

    /**
     * True for the info icon and for an app that is not installed, whatever the other arguments
     * are. For the dashboard panel, a missing package name gives false, and otherwise
     * shouldShowDesc decides: a package set with shouldShowDesc true gives true.
     */
    private boolean needsDisconnect() {
        if((DescriptionEntrySource.INFO_ICON == entrySource) || (DescriptionEntrySource.DASHBOARD_PANEL_NOT_INSTALL == entrySource)) {
            return true;
        }
        if(packageName == null) {
            return false;
        }
        return shouldShowDesc;
    }

    /**
     * No bound check is done; onActionClick finishes on the last page instead of calling this.
     */
    private void goNextPage() {
        if (binding == null) {
            return;
        }
        binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() + 1);
    }

    /**
     * consumeKey calls this only when not on the first page, so the index never goes below 0.
     */
    private void goPreviousPage() {
        if (binding == null) {
            return;
        }
        binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() - 1);
    }

    private void throwMissingArguments() {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " description source or type is not specified");
    }

    private void disconnectDevice() {
        // Runs on a ThreadProvider thread and reads deviceModel when it runs. It does nothing
        // without a model or a first BD address; otherwise it disconnects A2DP for the address
        // formatted with ':' separators.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                if(deviceModel!=null) {
                    BdAddress bdAddress = deviceModel.getDevice().getCapability().getFirstBdAddress();
                    if (bdAddress != null) {
                        String deviceAddress = bdAddress.format(':');
                        A2dpConnectionUtil.disconnectA2dp(deviceAddress);
                    }
                }
            }
        });
    }

    private void setupPager () {
        // The third-party check feeds the adapter's isSpotify flag, which makes every page a
        // SpotifyDescriptionFragment. getPageTypes runs inside this constructor call, before the
        // button text is set.
        boolean isThirdPartyApp = AddAppsUtil.isThirdPartyApp(packageName);
        pagerAdapter = new DescriptionPagerAdapter(getChildFragmentManager(), getPageTypes(), appTitle, isThirdPartyApp, device.getName(), deviceId, entrySource);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.addOnPageChangeListener(this);
        // Swiping is disabled; pages change only through the button
        binding.viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        binding.commonButtonNextBottom.getRoot().setText(getButtonText());
        binding.commonButtonNextBottom.getRoot().setOnClickListener(v -> onActionClick(v));
    }

    private void registerKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
    }

    /**
     * Throws IllegalArgumentException when the arguments are missing or lack an entry source or
     * description type; any NullPointerException while reading is rethrown as the same exception.
     * Absent booleans read as false and absent strings as null.
     */
    private void readArguments () {
        try {
            Bundle arguments = getArguments();
            if (arguments == null) {
                throwMissingArguments();
            }
            entrySource = (DescriptionEntrySource) arguments.getSerializable("entryPoint");
            descriptionType = (DescriptionType) arguments.getSerializable("descriptionType");
            // Only a UUID value is accepted; anything else leaves deviceId unchanged.
            Object mObject = arguments.getSerializable("deviceId_uuid");
            if (mObject instanceof UUID) {
                deviceId = DeviceId.of((UUID) mObject);
            }

            packageName = arguments.getString("packageName");
            className = arguments.getString("className");
            disconnectNeed = arguments.getBoolean("disconnectNeed");
            appTitle = arguments.getString("appTitle");
            shouldShowDesc = arguments.getBoolean("shouldShowDesc");
            if (entrySource == null || descriptionType == null) {
                throwMissingArguments();
            }
        } catch (NullPointerException e) {
            throwMissingArguments();
        }
    }

    /**
     * Pops the activity's fragment back stack rather than finishing the activity.
     */
    private void finishActivity() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Event-bus callback, received only while registered, from onCreateView until onDestroyView.
     * It is ignored once detached, and a null service changes nothing. A device id with no model
     * finishes the whole activity; otherwise device and deviceModel are set.
     */
    @Subscribe
    public void onServiceBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        foundationService = event.getFoundationService();

        if (foundationService != null) {
            deviceModel = foundationService.getDeviceModel(deviceId);
            if (deviceModel == null) {
                getActivity().finish();
            } else {
                device = deviceModel.getDevice();
            }
        }
    }

    private String getButtonText() {
        // On the last page the label comes from the description type, given the entry source and
        // shouldDisconnect; every other page shows the next-button text.
        return getString(isLastPage() ? descriptionType.getLabelResId(entrySource, shouldDisconnect) : R.string.description_next_button);
    }

    /**
     * onAttach runs before onCreateView, so keyProvider is set in time for registerKeyConsumer; a
     * context that is not a KeyProvider leaves back-key handling off.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }
}
