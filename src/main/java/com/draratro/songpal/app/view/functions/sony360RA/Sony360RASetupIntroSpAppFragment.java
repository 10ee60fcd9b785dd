/*
 * Shows the service-provider apps of one device in a horizontal list, with a learn-more link that
 * opens a web page, a coupon dialog and a close button that finishes the host activity.
 * onCreateView reads the device id from the arguments and registers the fragment on the event bus.
 * The list is filled only when a services connection event arrives for a known device whose scalar
 * reports at least one app. Tapping an item launches the app if its package is installed and
 * otherwise shows the store-jump dialog; onDestroyView unregisters and unbinds.
 */
package com.draratro.songpal.app.view.functions.sony360RA;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.ImageViewUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.functions.ia.IACouponDialogFragment;
import com.draratro.songpal.app.view.functions.ia.IAStoreJumpDialogFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.ServiceProviderApp;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Second setup screen: the service-provider apps the device reports, a learn-more link, the
 * coupon and the close button. Tapping an installed app launches it, otherwise the store prompt
 * opens, as on IASetupIntroSpAppFragment.
 */
public class Sony360RASetupIntroSpAppFragment extends Fragment {
    private static final String TAG = "Sony360RASetupIntroSpAppFragment";

    RecyclerView mSpAppListView;
    TextView mLearnMoreAboutAppText;
    RelativeLayout mFixedPane;

    private Unbinder unbinder;

    private DeviceId deviceId;

    void onLearnMoreAboutApp() {
        SpLog.debug(TAG, "onLearnMoreAboutApp");
        // The page opens in whichever app handles ACTION_VIEW for this URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.audio-vendor.example/spatial-audio/"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SpLog.warn(TAG, "Information does not displayed, because web browser application does not installed.");
        }
    }

    void onClickCouponBtn() {
        SpLog.debug(TAG, "onClickCouponBtn");
        // The coupon dialog gets the device id, which may be null, and is shown in the child
        // fragment manager without a tag.
        IACouponDialogFragment.newInstance(deviceId, null, false, false).show(getChildFragmentManager(), null);
    }

    void onClickCloseBtn() {
        SpLog.debug(TAG, "onClickCloseBtn");
        Activity activity = getActivity();
        // getActivity is null once the fragment is detached, and the tap then does nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * A null device id leaves the argument out, and the app list then stays empty.
     */
    public static Sony360RASetupIntroSpAppFragment newInstance(DeviceId deviceId) {
        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable("target_device_id_uuid", deviceId.getUuid());
        }
        Sony360RASetupIntroSpAppFragment fragment = new Sony360RASetupIntroSpAppFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sony360ra_setup_intro_spapp, container, false);
        // The returned unbinder is kept so that onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        if (args != null) {
            Serializable serializable = args.getSerializable("target_device_id_uuid");
            // Anything other than a UUID leaves deviceId null, which makes onSongPalServicesBound
            // return early.
            if (serializable instanceof UUID) {
                deviceId = DeviceId.of((UUID) serializable);
            }
        }
        // OR-ing in the flag keeps the text's existing paint flags and adds only the underline.
        mLearnMoreAboutAppText.setPaintFlags(mLearnMoreAboutAppText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mSpAppListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Paired with the unregister in onDestroyView. The app list arrives with the services.
        BusProvider.getBus().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first means no later event reaches this fragment after its views are
        // released.
        BusProvider.getBus().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        FoundationService foundationService = event.getFoundationService();
        // Without a service or a device id there is nothing to look up; each early return leaves
        // any adapter already set as it is.
        if (foundationService == null || deviceId == null) {
            return;
        }
        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return;
        }
        Scalar scalar = deviceModel.getDeviceHolder().getScalar();
        // An empty app list is treated like a missing scalar: no adapter is set and the list stays
        // as it was.
        if (scalar == null || scalar.getServiceProviderApps().isEmpty()) {
            return;
        }
        final List<ServiceProviderApp> apps = scalar.getServiceProviderApps();
        final Activity activity = getActivity();
        if (activity != null) {
            // The adapter is posted to the UI thread so the event can arrive on any thread. The
            // view is checked again there because it may have been unbound by the time the post
            // runs.
            activity.runOnUiThread(() -> {
                if (mSpAppListView != null) {
                    // Each matching event builds a new adapter over the current list and replaces
                    // the previous one.
                    mSpAppListView.setAdapter(new AppAdapter(activity, apps));
                }
            });
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {
        private final LayoutInflater inflater;
        private final List<ServiceProviderApp> apps;

        AppAdapter(Context context, List<ServiceProviderApp> apps) {
            this.inflater = LayoutInflater.from(context);
            this.apps = apps;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.ia_setup_spapp_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ServiceProviderApp app = apps.get(position);
            // The holder keeps the app it shows, so a tap opens the app of the current row even
            // after the holder is reused for another position.
            holder.app = app;
            holder.nameView.setText(app.getAppName());
            ImageViewUtil.loadImage(holder.iconView, app.getIconUrl());
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ServiceProviderApp app;
            final ImageView iconView;
            final TextView nameView;

            ViewHolder(View view) {
                super(view);
                iconView = view.findViewById(R.id.spapp_item_icon);
                nameView = view.findViewById(R.id.spapp_item_name);
                // One listener is set when the holder is created; the app it acts on changes with
                // each bind.
                view.findViewById(R.id.spapp_item).setOnClickListener(v -> openApp());
            }

            private void openApp() {
                // A holder that was never bound has no app, and a tap on it does nothing.
                if (app == null) {
                    return;
                }
                String packageName = app.getPackageName();
                // Example: if the package is not installed, the store-jump dialog opens with the
                // app's name and download URL instead of launching anything.
                if (!PackageUtil.isPackageInstalled(packageName)) {
                    IAStoreJumpDialogFragment.newInstance(deviceId, app.getAppName(), app.getDownloadUrl())
                            .show(getChildFragmentManager(), null);
                } else if (getContext() != null) {
                    try {
                        // Any exception from building or starting the launch intent is caught and
                        // only logged, so the tap then does nothing visible.
                        getContext().startActivity(getContext().getPackageManager().getLaunchIntentForPackage(packageName));
                    } catch (Exception e) {
                        SpLog.warn(TAG, "There is no target app:" + packageName);
                    }
                }
            }
        }
    }
}
