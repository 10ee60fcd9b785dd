/*
 * Chooses one settings tree manager when it is constructed and forwards getRootItem and refresh to
 * it. For a device model, the checks run in a fixed order: FY14 BDV legacy, then Scalar, then
 * Tandem, otherwise a dummy manager whose root is null. A remote device log is created only when a
 * service is given and the device belongs to neither kind of group; only the legacy and Scalar
 * managers receive it. The playback-service constructor always uses the mobile device manager.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.ProductCategory;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.SpLog;

/**
 * The SettingsBrowser object selects the tree manager for a device's setting screen.
 */
public class SettingsBrowser implements TreeManager {

    private static final String TAG = "SettingsBrowser";
    private final TreeManager<? extends TreeItem, ? extends Presenter> manager;

    @SuppressWarnings("unchecked")
    public SettingsBrowser(DeviceModel deviceModel, FoundationService service) {
        final Device device = deviceModel.getDevice();

        // Stays null when there is no service or the device is grouped; the Scalar updater accepts
        // a null log.
        RemoteDeviceLog remoteLog = null;

        // サービスがあり、グループに属していない場合のみリモートデバイスログを作成する
        if (service != null) {
            DeviceId deviceId = device.getId();
            Foundation sdk = service.getFoundation();
            MrGroup mr = sdk.getMrGroupRegistry().findGroupByDeviceId(deviceId);
            McGroup mc = sdk.getMcGroupRegistry().getGroup(deviceId);
            if (mr == null && mc == null) {
                remoteLog = new RemoteDeviceLog(device);
            }
        }

        // The legacy check runs first, so a qualifying FY14 BDV uses the legacy manager even when
        // Scalar is also available.
        if (deviceModel.getProductCategory() == ProductCategory.FY14_BDV
                && deviceModel.getSettingsTree().getLegacySettingItem() != null) {
            // BDV FY14
            this.manager = new LegacyScalarTreeManager(deviceModel, remoteLog);
        } else if (device.getScalar() != null
                && deviceModel.getSettingsTree().getSettingItem() != null) {
            // Scalar
            this.manager = new ScalarTreeManager(deviceModel, remoteLog);
        } else if (device.getTandem() != null
                && deviceModel.getSettingsTree().getTdmSettingItem() != null) {
            // Tandem
            this.manager = new TandemTreeManager(deviceModel);
        } else {
            SpLog.error(TAG, "No active protocol to construct setting screen.");

            // 対応するプロトコルがない場合はダミーを使う
            this.manager = new DummyManager<>();
        }
    }

    public SettingsBrowser(PlaybackService service,
                           IDevicesConnectionStateProvider provider) {
        this.manager = new MobileDeviceTreeManager(service, provider);
    }

    @Override
    public TreeItem<? extends TreeItem, ? extends Presenter> getRootItem() {
       return manager.getRootItem();
    }

    @Override
    public void refresh() {
        manager.refresh();
    }

    /**
     * Fallback that returns a null root and ignores refresh, so callers must handle a null root
     * item.
     */
    private static class DummyManager<T extends TreeItem<T, DirectPresenter>>
            implements TreeManager<T , DirectPresenter> {

        @Override
        public TreeItem<T, DirectPresenter> getRootItem() {
            return null;
        }

        @Override
        public void refresh() {
            // NOP
        }
    }
}
