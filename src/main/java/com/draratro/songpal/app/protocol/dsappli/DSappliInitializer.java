/*
 * Sets up the DSappli protocol for one device. It registers a notification listener, then runs a
 * capability-exchange task whose callbacks fill the device model's capability, function, setting
 * and volume sub-models. Each callback notifies observers with the sub-model it changed. A second
 * background job waits up to ten seconds for the task's Boolean result. On success it switches to
 * the main thread to mark the protocol ready, set up the controllers and only then start listening
 * for notifications; otherwise it clears the listener.
 */
package com.draratro.songpal.app.protocol.dsappli;

import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.app.missions.dsappli.ExchangeInitialCapability;
import com.draratro.songpal.app.missions.dsappli.initial.SettingItemTreeBuilder;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliFunction;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliSettingItem;
import com.draratro.songpal.app.protocol.dsappli.data.RadioCapability;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.param.FunctionType;
import com.draratro.songpal.foundation.Protocol;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DSappliInitializer {

    private static final String tag = DSappliInitializer.class.getSimpleName();

    /**
     * Static-only helper; never instantiated.
     */
    private DSappliInitializer() {
    }

    /**
     * Returns at once. All work runs on background threads, and the outcome is visible only
     * through model observers and setProtocolReady.
     */
    public static void initialize(final DeviceModel deviceModel) {
        SpLog.debug(tag, "init()");
        final DSappli dsappli = deviceModel.getDevice().getDsappli();
        // Notificationのセットアップ
        final DSappliNotificationListener notificationListener = new DSappliNotificationListener(dsappli, deviceModel);
        // The listener is reachable through the controller from here on, but it handles no device
        // commands until startListening runs after a successful exchange.
        deviceModel.getDsappliController().setNotificationListener(notificationListener);

        // Shared by two callbacks: onResultSettingSupport stores flags in it and onResultTuner
        // builds the tree, so the tree reflects only flags recorded before the tuner result
        // arrives.
        final SettingItemTreeBuilder treeBuilder = new SettingItemTreeBuilder();

        final ExchangeInitialCapability task = new ExchangeInitialCapability(dsappli, new ExchangeInitialCapability.Callback() {
            @Override
            public void onResultAccName(String s) {
                deviceModel.getDevice().getCapability().setAccName(s);
                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getDevice().getCapability());
                SpLog.info(tag, "* onResultAccName( accName = " + s + " )");
            }

            @Override
            public void onResultTuner(final Set<BandNumber> bands) {
                SpLog.info(tag, "* onResultTuner()");
                for (BandNumber bandNumber : bands) {
                    SpLog.info(tag, "**  support tuner band : " + bandNumber.name());
                }
                // 利用可能ファンクションの設定
                deviceModel.getFunctionModel().addFunction(new DSappliFunction(FunctionType.TUNER));
                deviceModel.getFunctionModel().addFunction(new DSappliFunction(FunctionType.USB_AUDIO));
                deviceModel.getFunctionModel().addFunction(new DSappliFunction(FunctionType.AUDIO_IN));
                deviceModel.getFunctionModel().setProtocol(Protocol.D_SAPPLI);
                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getFunctionModel());
                // DABとFM/AMとの判断材料が揃った状態で改めてツリーを構築する
                treeBuilder.addBandNumbers(bands);
                DSappliSettingItem tree = treeBuilder.buildTree();
                deviceModel.getSettingModel().setRootItem(tree);
                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getSettingModel());
            }

            @Override
            public void onResultRadioCapability(List<RadioCapability> radioCapabilities) {
                // radioCapabilityList から *必要に応じて* 通信で取得したBand情報をCapabilityモデルに値を設定する
                for (RadioCapability capability : radioCapabilities) {
                    // FM limits go to setCapabilityTriple and AM limits to setCapabilityExtras,
                    // each as minimum, maximum and step. DAB supplies a preset count and offset
                    // instead. Any other band is ignored.
                    switch (capability.band) {
                        case FM:
                            dsappli.setCapabilityTriple(capability.minFrequency, capability.maxFrequency, capability.frequencyStep);
                            break;
                        case AM:
                            dsappli.setCapabilityExtras(capability.minFrequency, capability.maxFrequency, capability.frequencyStep);
                            break;
                        case DAB:
                            dsappli.setCapabilityPair(capability.presetCount, capability.presetOffset);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onResultVolume(int volume) {
                // Volume Capability Min/Max 値を VolumeModel に設定する
                final AudioVolume.Builder builder = new AudioVolume.Builder();
                // The range comes from DSappliVolConverter's constants, 0 to 30 in steps of 1, not
                // from the device; only the current level below is read from the device.
                builder.setRange(DSappliVolConverter.minVolume, DSappliVolConverter.maxVolume, DSappliVolConverter.volumeStep);
                builder.setMuteCtlType(AudioVolume.MuteCtlType.UNSUPPORTED);
                builder.setVolumeCtlType(AudioVolume.VolumeCtlType.ABSOLUTE);
                deviceModel.getVolumeModel().setAudioVolume(builder.build(), Protocol.D_SAPPLI);
                // VolumeModel値の更新
                deviceModel.getVolumeModel().setVolume(DSappliVolConverter.toUiVolume(volume));
                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getVolumeModel());
            }

            @Override
            public void onResultSettingSupport(boolean firstSupported, boolean secondSupported, boolean thirdSupported) {
                // Flags are only stored here; they take effect at the next buildTree call.
                treeBuilder.setSettingSupport(firstSupported, secondSupported, thirdSupported);
            }

        });

        // 初期化を実行するタスクを非メインスレッドで実行する
        final Future<Boolean> future = ThreadProvider.getNormalExecutor().submit(task);

        // 非同期で設定が完了するのを待つ
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A timeout or error cancels the task. In that case the protocol is never
                    // marked ready and the listener is removed from the controller.
                    boolean result = future.get(10000, TimeUnit.MILLISECONDS);
                    if (result) {
                        // Model and controller updates are posted to the main looper.
                        // startListening comes last, so notifications are handled only after the
                        // controllers are set up.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                deviceModel.setProtocolReady(Protocol.D_SAPPLI);
                                deviceModel.getDeviceController().setUp();
                                deviceModel.getDeviceController().getChildController().update();
                                deviceModel.getDsappliController().getNotificationListener().startListening();
                            }
                        });
                    } else {
                        // 初期設定失敗時の処理
                        SpLog.warn(tag, "DSappli initialization failed...");
                        // The cast fixes which setNotificationListener overload the bare null
                        // binds to.
                        deviceModel.getDsappliController().setNotificationListener((DSappliNotificationListener)null);
                    }
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    SpLog.error(tag, e);
                    // cancel(true) interrupts the exchange task if it is still running, for
                    // example after the ten-second timeout.
                    future.cancel(true);
                    deviceModel.getDsappliController().setNotificationListener((DSappliNotificationListener)null);
                }
            }
        });
    }
}
