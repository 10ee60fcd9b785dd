package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.player.PlayerBaseFragment;
import com.draratro.songpal.app.view.functions.player.SourceScreenViewData;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

public class MiniPlayerCisFragment extends PlayerBaseFragment
        implements OutOfBackStack {
    @SuppressWarnings("unused")
    private static final String logTag = MiniPlayerCisFragment.class.getSimpleName();

    @BindView(R.id.img_thumb)
    ImageView mImgvIcon;
    @BindView(R.id.txtv_function_name)
    TextView mTxtvFunctionName;
    private FunctionSource functionSource;

    public static MiniPlayerCisFragment newInstance(DeviceId target, FunctionSource functionSource) {
        MiniPlayerCisFragment fragment = new MiniPlayerCisFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_TARGET", target);
        args.putParcelable("function_source", new ParcelableFunctionSource(functionSource));
        fragment.g(args);
        return fragment;
    }

    private void bindDevice(DeviceModel device) {
        updatePlayerView(device.getPlayerModel());
    }

    /**
     * A dashboard panel for the current source supplies the title, and the player supplies the
     * artwork bitmap. Without a panel, a static title and icon resource are derived from
     * functionSource. Both branches then set the same background colour. The panel lookup and
     * fallback use the deviceModel field, not the player argument.
     */
    private void updatePlayerView(PlayerModel player) {
        DashboardPanel panel = Utils.findDashboardPanel(player.getCurrentSource(), deviceModel);
        if (panel != null) {
            mTxtvFunctionName.setText(panel.getTitle().getText());
            mImgvIcon.setImageBitmap(player.getArtwork().getBitmap());
        } else {
            SourceScreenViewData data = Utils.getSourceScreenViewData(functionSource, deviceModel);
            mTxtvFunctionName.setText(data.title);
            mImgvIcon.setImageResource(data.iconResId);
        }
        mImgvIcon.setBackgroundColor(n().getColor(R.color.albumart_background));
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.player_miniplayer, container, false);
        ButterKnife.bind(this, v);
        BusProvider.getBus().register(this);
        return v;
    }

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        functionSource = j().getParcelable("function_source");
    }

    @Override
    public void h() {
        // deviceModel is only set once a service event has resolved a zone, so teardown can run
        // before it exists.
        if (deviceModel != null) {
            deviceModel.getPlayerModel().deleteObserver(playerObserver);
        }
        BusProvider.getBus().unregister(this);
        super.h();
    }

    @OnClick(R.id.imgcanvas_player)
    void onClickTouchArea(View v) {
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_SHORTCUT_TO_PLAY);

        // The event carries the functionSource restored from the arguments, so the transition
        // targets the source this mini-player was created for.
        BusProvider.getBus().post(new ScreenTransitionEvent(functionSource));
    }

    @Subscribe
    public void onFoundationServiceBound(FoundationServiceConnectionEvent event) {
        if (s()) {
            return;
        }

        FoundationService service = event.getService();

        // The KEY_TARGET argument is only checked for presence; the zone lookup itself uses the
        // deviceId field.
        if (service != null && j().getParcelable("KEY_TARGET") != null) {
            ZoneModel zone = service.getZoneModel(deviceId);
            if (zone != null && zone.getDevice() != null) {
                device = zone.getDevice();
                deviceModel = device.getDeviceModel();
                playerModel = deviceModel.getPlayerModel();
                // java.util.Observable ignores an observer that is already registered, so a
                // repeated connection event does not add a second one.
                playerModel.addObserver(playerObserver);
                if (t()) {
                    bindDevice(deviceModel);
                }
            }
        }
    }

    @Override
    public void y() {
        super.y();

        if (deviceModel != null) {
            bindDevice(deviceModel);
        }
    }

    public final Observer playerObserver = new Observer() {
        @Override
        public void update(final Observable observable, Object arg) {
            final Activity activity = m();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (t()) {
                            updatePlayerView((PlayerModel) observable);
                        }
                    }
                });
            }
        }
    };
}
