/*
 * Shows a step of a device setup flow: a header, a learn-more link, a close button and a
 * horizontal list of service provider apps reported by the device. The arguments carry the device
 * UUID, which onCreateView turns into a device id and a per-device action log; both stay null when
 * no UUID was passed. The list fills only after the fragment registers on the event bus and a
 * services-connection event yields a device model with a non-empty app list. That list goes to a
 * new RecyclerAdapter on the UI thread. Tapping an app opens another setup fragment, opens a store
 * dialog or launches the installed app.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.IaSetupIntroSpappLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.ApplicationCastType;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.ServiceProviderApp;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class IASetupIntroSpAppFragment extends Fragment implements LoggableScreen {
    private static final String logTag = "IASetupIntroSpAppFragment";
    /**
     * Null until onCreateView finds a UUID argument. It is also passed on to the fragments and the
     * dialog opened from the list.
     */
    private DeviceId deviceId;
    /**
     * Created together with deviceId. When null, the UI-part logging is skipped and screen enter
     * and leave fall back to LoggerWrapper.
     */
    private RemoteDeviceLog deviceLog;
    private IaSetupIntroSpappLayoutBinding binding;

    /**
     * Returns the given params resized so the header spans the full window width. The width is
     * read through the newest API the running SDK offers; with no activity the params come back
     * unchanged.
     */
    private ViewGroup.LayoutParams sizeToScreenWidth(ViewGroup.LayoutParams layoutParams) {
        int width;
        Point screenSize = new Point();
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return layoutParams;
        }
        // From API 31 the current window bounds are used. Older versions read the real display
        // size, from the activity's display on API 30 or from the default display before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            width = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.getDisplay().getRealSize(screenSize);
            } else {
                activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
            }
            width = screenSize.x;
        }
        layoutParams.width = (int) ((double) width);
        // Height follows the screen width at a fixed aspect ratio
        layoutParams.height = (int) (((double) width) * 0.6166666666666667d);
        // Example: a 1000 px width gives a height of 616 px, because the int cast drops the
        // fraction of 616.67. The same params object is changed in place and returned.
        return layoutParams;
    }

    /**
     * Binds one item for each ServiceProviderApp in the list it was built with. The list is used
     * as given, so its size sets the item count and its order sets the display order.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private List<ServiceProviderApp> apps;
        private LayoutInflater inflater;

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(RecyclerAdapter.ViewHolder viewHolder, int position) {
            // Guards against a position past the end or a null entry. Such a holder keeps whatever
            // it showed before, including its spApp.
            if (apps.size() > position && apps.get(position) != null) {
                viewHolder.nameView.setText(apps.get(position).getAppName());
                Picasso.with(SongPal.getContext()).load(apps.get(position).getIconUrl()).fit().into(viewHolder.iconView);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewHolder.rootView.getLayoutParams();
                // Margins are reset to the values captured when the holder was created, because
                // holders are reused. Without this reset, a holder first bound at position 0 would
                // carry its wider left margin to a middle position.
                marginLayoutParams.leftMargin = viewHolder.baseLeftMargin;
                marginLayoutParams.rightMargin = viewHolder.baseRightMargin;
                // Only the first and last items get the margin_16_0 edge margin; with a single
                // app, both sides get it.
                if (position == 0) {
                    marginLayoutParams.leftMargin = IASetupIntroSpAppFragment.this.getResources().getDimensionPixelSize(R.dimen.margin_16_0);
                }
                if (position == apps.size() - 1) {
                    marginLayoutParams.rightMargin = IASetupIntroSpAppFragment.this.getResources().getDimensionPixelSize(R.dimen.margin_16_0);
                }
                viewHolder.rootView.setLayoutParams(marginLayoutParams);
                // Stored so that a later tap opens the app bound most recently to this holder.
                viewHolder.spApp = apps.get(position);
            }
        }

        RecyclerAdapter(Context context, List<ServiceProviderApp> list) {
            this.inflater = LayoutInflater.from(context);
            this.apps = list;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating with the parent but without attaching gives the item view layout params
            // from the RecyclerView. The ViewHolder constructor reads these as margin params.
            return new ViewHolder(this.inflater.inflate(R.layout.ia_setup_spapp_item, viewGroup, false));
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            return this.apps.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ServiceProviderApp spApp;
            int baseLeftMargin;
            int baseRightMargin;
            View rootView;
            ImageView iconView;
            TextView nameView;

            ViewHolder(View view) {
                super(view);
                this.rootView = view;
                // Captures the item layout's own margins once, as the base that onBindViewHolder
                // restores on every bind.
                ViewGroup.MarginLayoutParams baseParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                this.baseLeftMargin = baseParams.leftMargin;
                this.baseRightMargin = baseParams.rightMargin;
                this.iconView = (ImageView) view.findViewById(R.id.spapp_item_icon);
                this.nameView = (TextView) view.findViewById(R.id.spapp_item_name);
                // The listener sits on the inner spapp_item view rather than the root, so only
                // taps on that view open the app.
                view.findViewById(R.id.spapp_item).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        RecyclerAdapter.ViewHolder.this.onItemClick(view);
                    }
                });
            }

            private void onItemClick(View view) {
                openApp();
            }

            /**
             * Logs the tap, then picks one action from the app's cast type and install state.
             * Nothing else happens if spApp was never bound.
             */
            void openApp() {
                SpLog.debug(logTag, "onClickSpApp");
                if (IASetupIntroSpAppFragment.this.deviceLog != null) {
                    IASetupIntroSpAppFragment.this.deviceLog.onUiPartSelected(AlUiPart.IA_SETUP_INTRO_SP_APP);
                }
                if (this.spApp != null) {
                    String packageName = this.spApp.getPackageName();
                    String appName = this.spApp.getAppName();
                    String downloadUrl = this.spApp.getDownloadUrl();
                    SpLog.debug(logTag, "onClickSpAppIcon appName:" + appName + " packageName:" + packageName + " downloadUrl:" + downloadUrl);
                    // The two cast types checked first replace this screen with a description
                    // fragment of their own, but only when the host is an IASetupActivity. Other
                    // cast types fall through to the install check.
                    if (this.spApp.getCastType() == ApplicationCastType.CHROME_CAST) {
                        if (IASetupIntroSpAppFragment.this.getActivity() instanceof IASetupActivity) {
                            ((IASetupActivity) IASetupIntroSpAppFragment.this.getActivity()).replaceFragment(IAAboutChromecastFragment.newInstance(IASetupIntroSpAppFragment.this.deviceId, this.spApp));
                        }
                    } else if (this.spApp.getCastType() == ApplicationCastType.ALEXA) {
                        if (IASetupIntroSpAppFragment.this.getActivity() instanceof IASetupActivity) {
                            ((IASetupActivity) IASetupIntroSpAppFragment.this.getActivity()).replaceFragment(IAAmazonMusicDescriptionFragment.newInstance(IASetupIntroSpAppFragment.this.deviceId, this.spApp));
                        }
                    } else if (!PackageUtil.isPackageInstalled(packageName)) {
                        // For an app that is not installed, a child dialog offers the store link;
                        // it gets the device id for its own logging.
                        IAStoreJumpDialogFragment.newInstance(IASetupIntroSpAppFragment.this.deviceId, appName, downloadUrl).show(IASetupIntroSpAppFragment.this.getChildFragmentManager(), null);
                    } else if (IASetupIntroSpAppFragment.this.getContext() != null) {
                        // An installed app is started through its launcher intent. A failure to
                        // start it is logged as a warning instead of propagating.
                        Intent launchIntentForPackage = IASetupIntroSpAppFragment.this.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                        try {
                            IASetupIntroSpAppFragment.this.getContext().startActivity(launchIntentForPackage);
                        } catch (Exception e) {
                            SpLog.warn(logTag, "There is no target app:" + packageName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the fixed web page with a VIEW intent. If no app can handle it, only a warning is
     * logged.
     */
    private void openLearnMore(View view) {
        SpLog.debug(logTag, "onLearnMoreAboutApp");
        if (deviceLog != null) {
            deviceLog.onUiPartSelected(AlUiPart.IA_SETUP_INTRO_LEARN_MORE);
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.audio-vendor.example/spatial-audio/"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SpLog.warn(logTag, "Information does not displayed, because web browser application does not installed.");
        }
    }

    /**
     * Logs the close UI part and finishes the host activity if the fragment is still attached;
     * closeFromFlat does the same.
     */
    private void closeFromAccent(View view) {
        SpLog.debug(logTag, "onClickCloseBtnAccent");
        if (deviceLog != null) {
            deviceLog.onUiPartSelected(AlUiPart.IA_SETUP_INTRO_CLOSE);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void closeFromFlat(View view) {
        SpLog.debug(logTag, "onClickCloseBtnFlat");
        if (deviceLog != null) {
            deviceLog.onUiPartSelected(AlUiPart.IA_SETUP_INTRO_CLOSE);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Replaces any previous adapter with one over the given list. It reads binding, so it needs
     * the view to exist.
     */
    private void setAppList(List<ServiceProviderApp> list) {
        this.binding.recyclerView.setAdapter(new RecyclerAdapter(getContext(), list));
    }

    /**
     * Puts the device UUID in the arguments under the key that onCreateView reads. A null device
     * id leaves the key out, so the fragment runs without device logging.
     */
    public static IASetupIntroSpAppFragment newInstance(DeviceId deviceId) {
        SpLog.debug(logTag, "newInstance");
        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable("target_device_id_uuid", deviceId.getUuid());
        }
        IASetupIntroSpAppFragment fragment = new IASetupIntroSpAppFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override // com.draratro.songpal.app.j2objc.actionlog.LoggableScreen
    public AlScreen getScreen() {
        return AlScreen.IA_SETUP_INTRO_SP_APP;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        SpLog.debug(logTag, "onCreateView");
        // The binding lives from here until onDestroyView clears it. Callbacks that can run later check it
        // for null.
        this.binding = IaSetupIntroSpappLayoutBinding.inflate(layoutInflater, viewGroup, false);
        View root = this.binding.getRoot();
        // Arguments are read here, so deviceId and deviceLog are set each time the view is
        // created. A value that is not a UUID is ignored.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("target_device_id_uuid");
            if (serializable instanceof UUID) {
                this.deviceId = DeviceId.of((UUID) serializable);
                this.deviceLog = AlUtils.createRemoteDeviceLogForId(this.deviceId);
            }
        }
        // This registration is paired with the unregister in onDestroyView. The app list only arrives through
        // the services-bound event.
        BusProvider.getBus().register(this);
        // Sets the activity title and hides the toolbar navigation icon. Both steps are skipped
        // when the fragment is not attached or the toolbar is absent.
        Activity activity = getActivity();
        if (activity != null) {
            SongPalToolbar.setActivityTitleRes(activity, R.string.IDMR_TEXT_INTELLIGENT_ASSET_AR_ASSISTANTS);
            SongPalToolbar songPalToolbar = (SongPalToolbar) activity.findViewById(R.id.ia_setup_toolbar);
            if (songPalToolbar != null) {
                songPalToolbar.hideNavigationIcon();
            }
        }
        // The header is sized to the screen width only in portrait; in landscape it keeps its
        // layout size.
        if (Utils.isPortrait()) {
            this.binding.headerLayout.setLayoutParams(sizeToScreenWidth(this.binding.headerLayout.getLayoutParams()));
        }
        // Underline the link text
        this.binding.subtitleText.setPaintFlags(this.binding.subtitleText.getPaintFlags() | 8);
        // 8 is View.GONE, so the third and first buttons are removed from the layout and
        // secondButton remains as the close control.
        this.binding.thirdButton.setVisibility(8);
        this.binding.firstButton.setVisibility(8);
        this.binding.subtitleText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                IASetupIntroSpAppFragment.this.openLearnMore(view);
            }
        });
        this.binding.secondButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                IASetupIntroSpAppFragment.this.closeFromAccent(view);
            }
        });
        this.binding.firstButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                IASetupIntroSpAppFragment.this.closeFromFlat(view);
            }
        });
        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        SpLog.debug(logTag, "onDestroyView");
        // Unregistering before clearing binding stops later bus events from reaching a fragment
        // whose view is gone.
        BusProvider.getBus().unregister(this);
        this.binding = null;
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        // Screen entry is logged per device when a device log exists, and through the generic
        // logger otherwise; onStop mirrors this choice.
        if (deviceLog != null) {
            deviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        if (deviceLog != null) {
            deviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs after onCreateView, so binding is normally set. The horizontal layout manager
        // (orientation 0) is installed here, ahead of any adapter from setAppList.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(0);
        if (this.binding != null) {
            this.binding.recyclerView.setLayoutManager(linearLayoutManager);
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent songPalServicesConnectionEvent) {
        FoundationService foundationService = songPalServicesConnectionEvent.getFoundationService();
        if (foundationService != null) {
            // Looks up the device by the id taken from the arguments. Without a model there is
            // nothing to show, and the event is ignored.
            DeviceModel deviceModel = foundationService.getDeviceModel(this.deviceId);
            if (deviceModel == null) {
                return;
            }
            Scalar scalar = deviceModel.getDevice().getScalar();
            // A missing scalar or an empty app list leaves the RecyclerView without an adapter.
            if (scalar != null && !scalar.getServiceProviderApps().isEmpty()) {
                final List<ServiceProviderApp> list = scalar.getServiceProviderApps();
                // The activity, context and view are checked when the event arrives. setAppList is
                // then posted to the UI thread, so the adapter is set on the main thread whichever
                // thread delivered the event.
                if (!(getActivity() == null || getContext() == null || this.binding == null)) {
                    getActivity().runOnUiThread(new Runnable() {
                        public final void run() {
                            IASetupIntroSpAppFragment.this.setAppList(list);
                        }
                    });
                }
            }
        }
    }
}
