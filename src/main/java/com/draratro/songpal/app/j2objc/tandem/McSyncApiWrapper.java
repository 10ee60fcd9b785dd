/*
 * Turns the message-based exchange with a device connection into blocking calls that each return
 * one answer or null. Every public request method builds one MC1 request, names the reply class it
 * expects and supplies a processor that turns that reply into a result. sendRequest fixes a 2000
 * ms wait and hands off to sendRequestWithTimeout, which builds a temporary handler and calls
 * sendAndAwait. sendAndAwait adds the handler, sends, waits on a one-count latch and removes the
 * handler on every path. The only state kept across calls is the Mc connection; each call makes
 * its own latch, result list and handler, and blocks the caller's thread for up to two seconds.
 */
package com.draratro.songpal.app.j2objc.tandem;

import com.draratro.songpal.app.j2objc.device.devicesetting.directory.DirectoryTreeItemInformation;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem.BooleanParamInformation;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem.BooleanStatusInformation;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.stringitem.StringParamInformation;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.stringitem.StringStatusInformation;
import com.draratro.songpal.app.j2objc.devicecapability.BleSetupCapability;
import com.draratro.songpal.app.j2objc.devicecapability.ConciergeCapability;
import com.draratro.songpal.app.j2objc.devicecapability.EciaNwCapability;
import com.draratro.songpal.app.j2objc.devicecapability.LeaMultiStreamCapability;
import com.draratro.songpal.app.j2objc.devicecapability.LeaSingleStreamCapability;
import com.draratro.songpal.app.j2objc.devicecapability.SettingCapability;
import com.draratro.songpal.app.j2objc.devicecapability.SrcChangeCapability;
import com.draratro.songpal.app.j2objc.devicecapability.VolDirectCapability;
import com.draratro.songpal.app.j2objc.devicecapability.VolUpDownCapability;
import com.draratro.songpal.app.j2objc.information.BatteryInformation;
import com.draratro.songpal.app.j2objc.information.param.battery.ChargingStatus;
import com.draratro.songpal.tandemfamily.mc.CommandHandler;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.GetConciergeEciaCapability;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.GetConciergeEciaParamConcierge;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.RetConciergeEciaCapabilityConcierge;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.RetConciergeEciaCapabilityEciaNw;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.RetConciergeEciaParamConcierge;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.param.ConciergeId;
import com.draratro.songpal.tandemfamily.message.mc1.common.GetCommonParam;
import com.draratro.songpal.tandemfamily.message.mc1.common.RetCommonParamBleSetup;
import com.draratro.songpal.tandemfamily.message.mc1.connect.GetCapabilityInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.GetDeviceInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.GetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.GetSupportFunction;
import com.draratro.songpal.tandemfamily.message.mc1.connect.NtfyMobileInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetCapabilityInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoColor;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoDeviceName;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoFwVersion;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoModelName;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetSupportFunction;
import com.draratro.songpal.tandemfamily.message.mc1.connect.SetMobileInfoClock;
import com.draratro.songpal.tandemfamily.message.mc1.connect.SetMobileInfoDisplayLanguage;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DeviceInfoType;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.SetResult;
import com.draratro.songpal.tandemfamily.message.mc1.lea.GetLeaCapability;
import com.draratro.songpal.tandemfamily.message.mc1.lea.RetLeaCapabilityMultiStream;
import com.draratro.songpal.tandemfamily.message.mc1.lea.RetLeaCapabilitySingleStream;
import com.draratro.songpal.tandemfamily.message.mc1.lea.param.LeaInquiredType;
import com.draratro.songpal.tandemfamily.message.mc1.power.GetPowerStatus;
import com.draratro.songpal.tandemfamily.message.mc1.power.RetPowerStatusBatteryLevel;
import com.draratro.songpal.tandemfamily.message.mc1.power.param.ConnectingStatus;
import com.draratro.songpal.tandemfamily.message.mc1.settings.capability.GetSettingsCapability;
import com.draratro.songpal.tandemfamily.message.mc1.settings.capability.RetSettingsCapability;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.GetSettingsParam;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.RetSettingsParamBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.RetSettingsParamString;
import com.draratro.songpal.tandemfamily.message.mc1.settings.status.GetSettingsStatus;
import com.draratro.songpal.tandemfamily.message.mc1.settings.status.RetSettingsStatusBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.settings.status.RetSettingsStatusDirectory;
import com.draratro.songpal.tandemfamily.message.mc1.settings.status.RetSettingsStatusString;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.GetSrcChangeCapability;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.GetSrcChangeParam;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.RetSrcChangeCapability;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.RetSrcChangeParam;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.GetVolmuteCapability;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.GetVolmuteParam;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityDirectRearVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityDirectSwVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityDirectVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityUpdownRearVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityUpdownSwVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityUpdownVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteParamCyclicMute;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteParamDirectMute;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteParamDirectRearVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteParamDirectSwVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteParamDirectVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteParamUpdownRearVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteParamUpdownSwVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteParamUpdownVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.Mute;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Mc に対する同期もどき操作をカプセル化
 */
public class McSyncApiWrapper {
    /**
     * Tag used for the warning logged when a request gets no reply in time.
     */
    private static final String logTag = "McSyncApiWrapper";

    /**
     * The only way to build an instance, since the constructor is private; the given Mc is stored
     * as is and used by every request.
     */
    public static McSyncApiWrapper create(final Mc mc) {
        return new McSyncApiWrapper(mc);
    }

    /**
     * Turns a typed reply into the caller's result; returning null tells the waiting handler that
     * this reply does not count, so the call keeps waiting for another one or times out.
     */
    public interface ResponseProcessor<R extends PayloadMc1, A> {
        A process(R r);
    }

    /**
     * Connection that all requests go through; a handler is added to it and removed from it around
     * each single request.
     */
    private final Mc mc;

    private McSyncApiWrapper(final Mc mc) {
        this.mc = mc;
    }

    /**
     * Returns true only when the latch reached zero within timeoutMs; false means a timeout, an
     * interrupted wait or an IOException from sending.
     */
    private boolean sendAndAwait(final PayloadMc1 request, final CountDownLatch latch, final long timeoutMs, CommandHandler handler) {
        // A zero or negative wait is rejected at once, before any handler is registered or
        // anything is sent.
        if (timeoutMs <= 0) {
            throw new IllegalArgumentException("Programming error, timeoutMs must be positive value");
        }

        // The handler is registered before sending, so a reply that arrives right after send is
        // not missed.
        mc.addCommandHandler(handler);
        try {
            mc.send(request);

            // Blocks the calling thread; for sendRequest the bound is 2000 ms.
            boolean ret = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            // Only the timeout case logs; interruption and send failures return false without a
            // log line.
            if (!ret) SpLog.warn(logTag, "NO response: " + request.toString());
            return ret;
        } catch (InterruptedException | IOException e) {
            // Interruption and a failed send are both reported as false, the same as a timeout, so
            // the public methods return null for all three.
            return false;
        } finally {
            // Runs on every path, including the exception path, so no handler from this call stays
            // on the Mc after it returns.
            mc.removeCommandHandler(handler);
        }
    }

    /**
     * Returns the processor's first non-null result for a reply of responseClass, or null when
     * none arrived in time. Example: getDeviceName sends a DEVICE_NAME request; a
     * RetDeviceInfoDeviceName reply is cast, the processor returns its name, the name is added to
     * results and the latch released, so the name is returned; with no reply within 2000 ms the
     * result is null.
     */
    private <R extends PayloadMc1, A> A sendRequestWithTimeout(final PayloadMc1 request,
                                                               final Class<R> responseClass,
                                                               final long timeoutMs,
                                                               final ResponseProcessor<R, A> processor) {
        // Written from the handler and read from the calling thread, so both sides lock on it.
        final List<A> results = new ArrayList<>();
        // A count of one means the first accepted result ends the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean awaitResult = sendAndAwait(request, latch, timeoutMs, new CommandHandler() {
            // Common payloads never count as replies here; only MC1 payloads are matched.
            @Override
            public void handleCommon(final PayloadCommon commonPayload) {
                // ignore
            }

            @Override
            public void handleMc1(final PayloadMc1 mc1Payload) {
                // Matching is by class alone, so any payload of responseClass or a subclass that
                // arrives during the wait is taken, even one not sent for this request; for
                // example, the index in a settings reply is not compared with the requested one.
                if (responseClass.isInstance(mc1Payload)) {
                    R response = null;
                    try {
                        response = responseClass.cast(mc1Payload);
                    } catch (ClassCastException e) {
                    }
                    if (response != null) {
                        A result = processor.process(response);
                        // A null result neither stores anything nor releases the latch, so the
                        // wait goes on; if only null-producing replies arrive, the call ends as a
                        // timeout and returns null.
                        if (result != null) {
                            synchronized (results) {
                                results.add(result);
                            }
                            // Counting down after the add means the caller, once released, finds
                            // at least this result in the list.
                            latch.countDown();
                        }
                    }
                }
            }
        });

        // On timeout, interruption or send failure, any result stored after the wait gave up is
        // dropped.
        if (!awaitResult) {
            return null;
        }

        // Results added after the first one, before the handler is removed, are ignored and the
        // first result is returned.
        synchronized (results) {
            return results.isEmpty() ? null : results.get(0);
        }

    }

    /**
     * sendRequestWithTimeout with a fixed wait; every public request method goes through here, so
     * they all share one timeout.
     */
    private <R extends PayloadMc1, A> A sendRequest(final PayloadMc1 request, final Class<R> responseClass,
                                                    final ResponseProcessor<R, A> processor) {
        // 2 * 1000 ms = 2000 ms, that is two seconds.
        long timeOut = 2 * 1000;
        return sendRequestWithTimeout(request, responseClass, timeOut, processor);
    }

    // ---------------------------------------------------------------------------------------------
    //   各種情報取得系メッセージ
    // ---------------------------------------------------------------------------------------------

    public BleSetupCapability getBleSetupCapability() {
        // Requests the BLE setup common parameter; the reply's device address and BLE hash are
        // copied into the capability.
        PayloadMc1 request = new GetCommonParam.Factory().create(FunctionType.BLE_SETUP);
        return sendRequest(request, RetCommonParamBleSetup.class, new ResponseProcessor<RetCommonParamBleSetup, BleSetupCapability>() {
            public BleSetupCapability process(final RetCommonParamBleSetup rsp) {
                return new BleSetupCapability(rsp.getDeviceAddress(), rsp.getBleHash());
            }
        });
    }

    public ConciergeCapability getConciergeCapability() {
        // The CONCIERGE function type selects the concierge variant of the shared capability
        // request, and only the matching concierge reply class is accepted.
        PayloadMc1 request = new GetConciergeEciaCapability.Factory().create(FunctionType.CONCIERGE);
        return sendRequest(request, RetConciergeEciaCapabilityConcierge.class, new ResponseProcessor<RetConciergeEciaCapabilityConcierge, ConciergeCapability>() {
            public ConciergeCapability process(final RetConciergeEciaCapabilityConcierge rsp) {
                return new ConciergeCapability(rsp.getConciergeIds());
            }
        });
    }

    public EciaNwCapability getEciaNwCapability() {
        // Same request type as the concierge capability but with ECIA_NW, so only the EciaNw reply
        // class ends the wait.
        PayloadMc1 request = new GetConciergeEciaCapability.Factory().create(FunctionType.ECIA_NW);
        return sendRequest(request, RetConciergeEciaCapabilityEciaNw.class, new ResponseProcessor<RetConciergeEciaCapabilityEciaNw, EciaNwCapability>() {
            public EciaNwCapability process(final RetConciergeEciaCapabilityEciaNw rsp) {
                return new EciaNwCapability(rsp.getName());
            }
        });
    }

    public String getDeviceName() {
        // Each device-info getter sends the same GetDeviceInfo request with a different
        // DeviceInfoType and waits for the reply class matching that type.
        PayloadMc1 request = new GetDeviceInfo.Factory().create(DeviceInfoType.DEVICE_NAME);
        return sendRequest(request, RetDeviceInfoDeviceName.class, new ResponseProcessor<RetDeviceInfoDeviceName, String>() {
            public String process(final RetDeviceInfoDeviceName rsp) {
                return rsp.getDeviceName();
            }
        });
    }

    public String getFwVersion() {
        PayloadMc1 request = new GetDeviceInfo.Factory().create(DeviceInfoType.FW_VERSION);
        return sendRequest(request, RetDeviceInfoFwVersion.class, new ResponseProcessor<RetDeviceInfoFwVersion, String>() {
            public String process(final RetDeviceInfoFwVersion rsp) {
                return rsp.getFwVersion();
            }
        });
    }

    public ModelColor getColor() {
        // Returns the ModelColor from the reply as is; null if no color reply arrives within 2000
        // ms.
        PayloadMc1 request = new GetDeviceInfo.Factory().create(DeviceInfoType.COLOR);
        return sendRequest(request, RetDeviceInfoColor.class, new ResponseProcessor<RetDeviceInfoColor, ModelColor>() {
            public ModelColor process(final RetDeviceInfoColor rsp) {
                return rsp.getColor();
            }
        });
    }

    public String getModelName() {
        PayloadMc1 request = new GetDeviceInfo.Factory().create(DeviceInfoType.MODEL_NAME);
        return sendRequest(request, RetDeviceInfoModelName.class, new ResponseProcessor<RetDeviceInfoModelName, String>() {
            public String process(final RetDeviceInfoModelName rsp) {
                return rsp.getModelName();
            }
        });
    }

    public LeaMultiStreamCapability getLeaMultiStreamCapability() {
        // The multi-stream reply yields three addresses (classic and two LE), the single-stream
        // one below yields two.
        final PayloadMc1 request = new GetLeaCapability.Factory().create(LeaInquiredType.MULTI_STREAM);
        return sendRequest(request, RetLeaCapabilityMultiStream.class, new ResponseProcessor<RetLeaCapabilityMultiStream, LeaMultiStreamCapability>() {
            public LeaMultiStreamCapability process(RetLeaCapabilityMultiStream rsp) {
                return new LeaMultiStreamCapability(rsp.getClassicAddress(), rsp.getLeAddress(), rsp.getLeAddress2());
            }
        });
    }

    public LeaSingleStreamCapability getLeaSingleStreamCapability() {
        final PayloadMc1 request = new GetLeaCapability.Factory().create(LeaInquiredType.SINGLE_STREAM);
        return sendRequest(request, RetLeaCapabilitySingleStream.class, new ResponseProcessor<RetLeaCapabilitySingleStream, LeaSingleStreamCapability>() {
            public LeaSingleStreamCapability process(RetLeaCapabilitySingleStream rsp) {
                return new LeaSingleStreamCapability(rsp.getClassicAddress(), rsp.getLeAddress());
            }
        });
    }

    public BatteryInformation getBatteryInformation() {
        // Built with build rather than create, for the BATTERY_LEVEL function.
        final PayloadMc1 payload = new GetPowerStatus.Factory().build(FunctionType.BATTERY_LEVEL);
        return sendRequest(payload, RetPowerStatusBatteryLevel.class, new ResponseProcessor<RetPowerStatusBatteryLevel, BatteryInformation>() {
            public BatteryInformation process(RetPowerStatusBatteryLevel payload) {
                // The charging status is mapped through ChargingStatus.fromPowerStatus; the
                // connecting flag is true only when the reply's status equals CONNECTING and false
                // for every other value.
                return new BatteryInformation(
                        payload.getBatteryLevel(),
                        ChargingStatus.fromPowerStatus(payload.getChargingStatus()),
                        payload.getConnectingStatus() == ConnectingStatus.CONNECTING
                );
            }
        });
    }

    public RetProtocolInfo getProtocolInfo() {
        final PayloadMc1 payload = new GetProtocolInfo.Factory().create();
        // Identity processor: the reply message itself is the result, so callers read its fields
        // directly.
        return sendRequest(payload, RetProtocolInfo.class, new ResponseProcessor<RetProtocolInfo, RetProtocolInfo>() {
            @Override
            public RetProtocolInfo process(RetProtocolInfo payload) {
                return payload;
            }
        });
    }

    public SettingCapability getSettingCapability() {
        final PayloadMc1 payload = new GetSettingsCapability.Factory().buildRequest();
        return sendRequest(payload, RetSettingsCapability.class, new ResponseProcessor<RetSettingsCapability, SettingCapability>() {
            public SettingCapability process(RetSettingsCapability payload) {
                // Keeps the reply's function type next to the settings decoded from the same
                // reply.
                return new SettingCapability(payload.getFunctionType(), payload.decodeSettings());
            }
        });
    }

    public BooleanParamInformation getBooleanParamInformation(int index) {
        // index picks which boolean setting is asked for; the result carries the index from the
        // reply, which the handler does not compare with this one.
        final PayloadMc1 payload = new GetSettingsParam.Factory().buildRequest(FunctionType.DEVICE_SETTING_BOOLEAN, index);
        return sendRequest(payload, RetSettingsParamBoolean.class, new ResponseProcessor<RetSettingsParamBoolean, BooleanParamInformation>() {
            public BooleanParamInformation process(RetSettingsParamBoolean payload) {
                // Any setting value other than ON maps to false.
                return new BooleanParamInformation(payload.getIndex(),
                        payload.getSetting() == SettingBoolean.ON);
            }
        });
    }

    public StringParamInformation getStringParamInformation(int index) {
        // Same index rule as the boolean param request, for string settings.
        final PayloadMc1 payload = new GetSettingsParam.Factory().buildRequest(FunctionType.DEVICE_SETTING_STRING, index);
        return sendRequest(payload, RetSettingsParamString.class, new ResponseProcessor<RetSettingsParamString, StringParamInformation>() {
            public StringParamInformation process(RetSettingsParamString payload) {
                return new StringParamInformation(payload.getIndex(),
                        payload.getType(), payload.getText());
            }
        });
    }

    public BooleanStatusInformation getBooleanStatusInformation(int index) {
        // The reply's value, string type, name, availability and pre and post actions are all
        // passed on to BooleanStatusInformation.
        final PayloadMc1 payload = new GetSettingsStatus.Factory().createStatus(FunctionType.DEVICE_SETTING_BOOLEAN, index);
        return sendRequest(payload, RetSettingsStatusBoolean.class, new ResponseProcessor<RetSettingsStatusBoolean, BooleanStatusInformation>() {
            public BooleanStatusInformation process(RetSettingsStatusBoolean payload) {
                return new BooleanStatusInformation(payload.getValue(),
                        payload.getStringType(), payload.getName(), payload.getAvailability(),
                        payload.getPreAction(), payload.getPostAction());
            }
        });
    }

    public DirectoryTreeItemInformation getDirectoryTreeItemInformation(int index) {
        final PayloadMc1 payload = new GetSettingsStatus.Factory().createStatus(FunctionType.DEVICE_SETTING_DIRECTORY, index);
        // Directory items take the same reply fields as the boolean status except the post action,
        // which is not read.
        return sendRequest(payload, RetSettingsStatusDirectory.class, new ResponseProcessor<RetSettingsStatusDirectory, DirectoryTreeItemInformation>() {
            public DirectoryTreeItemInformation process(RetSettingsStatusDirectory payload) {
                return new DirectoryTreeItemInformation(payload.getValue(),
                        payload.getStringType(), payload.getName(), payload.getAvailability(),
                        payload.getPreAction());
            }
        });
    }

    public StringStatusInformation getStringStatusInformation(int index) {
        final PayloadMc1 payload = new GetSettingsStatus.Factory().createStatus(FunctionType.DEVICE_SETTING_STRING, index);
        return sendRequest(payload, RetSettingsStatusString.class, new ResponseProcessor<RetSettingsStatusString, StringStatusInformation>() {
            // Besides the common status fields, carries the minimum and maximum length and an
            // input pattern from the reply.
            public StringStatusInformation process(RetSettingsStatusString payload) {
                return new StringStatusInformation(payload.getMinLength(),
                        payload.getStringType(), payload.getLabel(), payload.getAvailability(), payload.getPreAction(),
                        payload.getPostAction(), payload.getInputPattern(), payload.getMaxLength());
            }
        });
    }

    public SrcChangeCapability getSrcChangeCapability() {
        // Asks which function types can be chosen as a source; the reply's list becomes the
        // capability.
        PayloadMc1 request = new GetSrcChangeCapability.Factory().create(FunctionType.SOURCE_CHANGE);
        return sendRequest(request, RetSrcChangeCapability.class, new ResponseProcessor<RetSrcChangeCapability, SrcChangeCapability>() {
            public SrcChangeCapability process(final RetSrcChangeCapability rsp) {
                return new SrcChangeCapability(rsp.getFunctionTypes());
            }
        });
    }

    public FunctionType getSrcChangeFunctionType() {
        // Unlike the capability request, this waits for a RetSrcChangeParam reply and returns only
        // its single function type.
        final PayloadMc1 payload = new GetSrcChangeParam.Factory().create(FunctionType.SOURCE_CHANGE);
        return sendRequest(payload, RetSrcChangeParam.class, new ResponseProcessor<RetSrcChangeParam, FunctionType>() {
            public FunctionType process(RetSrcChangeParam payload) {
                return payload.getFunctionType();
            }
        });
    }

    public List<FunctionType> getSupportFunctions() {
        final PayloadMc1 request = new GetSupportFunction.Factory().create();
        // Needs no argument; the reply's list of supported function types is returned as the reply
        // gives it.
        return sendRequest(request, RetSupportFunction.class, new ResponseProcessor<RetSupportFunction, List<FunctionType>>() {
            public List<FunctionType> process(RetSupportFunction rsp) {
                return rsp.getFunctionTypes();
            }
        });
    }

    public VolDirectCapability getDirectRearVolCapability() {
        // The volume capability getters differ only in the FunctionType sent and the reply class
        // awaited; direct variants yield VolDirectCapability built from the reply's minimum and
        // maximum volume.
        final PayloadMc1 payload = new GetVolmuteCapability.Factory().createPayload(FunctionType.DIRECT_REAR_VOLUME_CTRL);
        return sendRequest(payload, RetVolmuteCapabilityDirectRearVolCtrl.class, new ResponseProcessor<RetVolmuteCapabilityDirectRearVolCtrl, VolDirectCapability>() {
            public VolDirectCapability process(RetVolmuteCapabilityDirectRearVolCtrl payload) {
                return new VolDirectCapability(payload.getMinVolume(), payload.getMaxVolume());
            }
        });
    }

    public VolDirectCapability getDirectSwVolCapability() {
        final PayloadMc1 payload = new GetVolmuteCapability.Factory().createPayload(FunctionType.DIRECT_SUBWOOFER_VOLUME_CTRL);
        return sendRequest(payload, RetVolmuteCapabilityDirectSwVolCtrl.class, new ResponseProcessor<RetVolmuteCapabilityDirectSwVolCtrl, VolDirectCapability>() {
            public VolDirectCapability process(RetVolmuteCapabilityDirectSwVolCtrl payload) {
                return new VolDirectCapability(payload.getMinVolume(), payload.getMaxVolume());
            }
        });
    }

    public VolDirectCapability getDirectVolCapability() {
        final PayloadMc1 payload = new GetVolmuteCapability.Factory().createPayload(FunctionType.DIRECT_VOLUME_CTRL);
        return sendRequest(payload, RetVolmuteCapabilityDirectVolCtrl.class, new ResponseProcessor<RetVolmuteCapabilityDirectVolCtrl, VolDirectCapability>() {
            public VolDirectCapability process(RetVolmuteCapabilityDirectVolCtrl payload) {
                return new VolDirectCapability(payload.getMinVolume(), payload.getMaxVolume());
            }
        });
    }

    public VolUpDownCapability getUpdownRearVolCapability() {
        // Up/down variants take the same minimum and maximum pair but wrap it in
        // VolUpDownCapability.
        final PayloadMc1 payload = new GetVolmuteCapability.Factory().createPayload(FunctionType.UPDOWN_REAR_VOLUME_CTRL);
        return sendRequest(payload, RetVolmuteCapabilityUpdownRearVolCtrl.class, new ResponseProcessor<RetVolmuteCapabilityUpdownRearVolCtrl, VolUpDownCapability>() {
            public VolUpDownCapability process(RetVolmuteCapabilityUpdownRearVolCtrl payload) {
                return new VolUpDownCapability(payload.getMinVolume(), payload.getMaxVolume());
            }
        });
    }

    public VolUpDownCapability getUpdownSwVolCapability() {
        final PayloadMc1 payload = new GetVolmuteCapability.Factory().createPayload(FunctionType.UPDOWN_SUBWOOFER_VOLUME_CTRL);
        return sendRequest(payload, RetVolmuteCapabilityUpdownSwVolCtrl.class, new ResponseProcessor<RetVolmuteCapabilityUpdownSwVolCtrl, VolUpDownCapability>() {
            public VolUpDownCapability process(RetVolmuteCapabilityUpdownSwVolCtrl payload) {
                return new VolUpDownCapability(payload.getMinVolume(), payload.getMaxVolume());
            }
        });
    }

    public VolUpDownCapability getUpdownVolCapability() {
        final PayloadMc1 payload = new GetVolmuteCapability.Factory().createPayload(FunctionType.UPDOWN_VOLUME_CTRL);
        return sendRequest(payload, RetVolmuteCapabilityUpdownVolCtrl.class, new ResponseProcessor<RetVolmuteCapabilityUpdownVolCtrl, VolUpDownCapability>() {
            public VolUpDownCapability process(RetVolmuteCapabilityUpdownVolCtrl payload) {
                return new VolUpDownCapability(payload.getMinVolume(), payload.getMaxVolume());
            }
        });
    }

    public Mute getCyclicMute() {
        // Cyclic and direct mute use different function types and reply classes but both return
        // the reply's Mute value.
        final PayloadMc1 request = new GetVolmuteParam.Factory().createPayload(FunctionType.MUTE_CYCLICAL);
        return sendRequest(request, RetVolmuteParamCyclicMute.class, new ResponseProcessor<RetVolmuteParamCyclicMute, Mute>() {
            public Mute process(RetVolmuteParamCyclicMute rsp) {
                return rsp.getMute();
            }
        });
    }

    public Mute getDirectMute() {
        final PayloadMc1 request = new GetVolmuteParam.Factory().createPayload(FunctionType.MUTE_DIRECT);
        return sendRequest(request, RetVolmuteParamDirectMute.class, new ResponseProcessor<RetVolmuteParamDirectMute, Mute>() {
            public Mute process(RetVolmuteParamDirectMute rsp) {
                return rsp.getMute();
            }
        });
    }

    public Integer getDirectRearVolume() {
        // Volume getters send a GetVolmuteParam request rather than GetVolmuteCapability, with the
        // same FunctionType as the matching capability getter; null means no reply within 2000 ms.
        PayloadMc1 request = new GetVolmuteParam.Factory().createPayload(FunctionType.DIRECT_REAR_VOLUME_CTRL);
        return sendRequest(request, RetVolmuteParamDirectRearVolCtrl.class, new ResponseProcessor<RetVolmuteParamDirectRearVolCtrl, Integer>() {
            public Integer process(final RetVolmuteParamDirectRearVolCtrl rsp) {
                return rsp.getVolume();
            }
        });
    }

    public Integer getDirectSwVolume() {
        PayloadMc1 request = new GetVolmuteParam.Factory().createPayload(FunctionType.DIRECT_SUBWOOFER_VOLUME_CTRL);
        return sendRequest(request, RetVolmuteParamDirectSwVolCtrl.class, new ResponseProcessor<RetVolmuteParamDirectSwVolCtrl, Integer>() {
            public Integer process(final RetVolmuteParamDirectSwVolCtrl rsp) {
                return rsp.getVolume();
            }
        });
    }

    public Integer getDirectVolume() {
        PayloadMc1 request = new GetVolmuteParam.Factory().createPayload(FunctionType.DIRECT_VOLUME_CTRL);
        return sendRequest(request, RetVolmuteParamDirectVolCtrl.class, new ResponseProcessor<RetVolmuteParamDirectVolCtrl, Integer>() {
            public Integer process(final RetVolmuteParamDirectVolCtrl rsp) {
                return rsp.getVolume();
            }
        });
    }

    public Integer getUpdownRearVolume() {
        PayloadMc1 request = new GetVolmuteParam.Factory().createPayload(FunctionType.UPDOWN_REAR_VOLUME_CTRL);
        return sendRequest(request, RetVolmuteParamUpdownRearVolCtrl.class, new ResponseProcessor<RetVolmuteParamUpdownRearVolCtrl, Integer>() {
            public Integer process(final RetVolmuteParamUpdownRearVolCtrl rsp) {
                return rsp.getVolume();
            }
        });
    }

    public Integer getUpdownSwVolume() {
        final PayloadMc1 payload = new GetVolmuteParam.Factory().createPayload(FunctionType.UPDOWN_SUBWOOFER_VOLUME_CTRL);
        return sendRequest(payload, RetVolmuteParamUpdownSwVolCtrl.class, new ResponseProcessor<RetVolmuteParamUpdownSwVolCtrl, Integer>() {
            public Integer process(RetVolmuteParamUpdownSwVolCtrl payload) {
                return payload.getVolume();
            }
        });
    }

    public Integer getUpdownVolume() {
        PayloadMc1 request = new GetVolmuteParam.Factory().createPayload(FunctionType.UPDOWN_VOLUME_CTRL);
        return sendRequest(request, RetVolmuteParamUpdownVolCtrl.class, new ResponseProcessor<RetVolmuteParamUpdownVolCtrl, Integer>() {
            public Integer process(final RetVolmuteParamUpdownVolCtrl rsp) {
                return rsp.getVolume();
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    //   情報設定系
    // ---------------------------------------------------------------------------------------------

    public SetResult setClock() {
        // The time is read once, in the default time zone, before the request is built, so hour (0
        // to 23 from HOUR_OF_DAY), minute and second all come from one moment.
        Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);

        // The provider returns the captured final values, so it gives the same time however often
        // or late the factory calls it.
        SetMobileInfoClock request = new SetMobileInfoClock.Factory().createClock(new SetMobileInfoClock.ClockProvider() {
            @Override
            public int getHour() {
                return hour;
            }

            @Override
            public int getMinute() {
                return minute;
            }

            @Override
            public int getSecond() {
                return second;
            }
        });

        // The awaited reply is an NtfyMobileInfo whose SetResult is returned; setDisplayLanguage
        // waits for the same class, so any such notification arriving during either call is taken
        // as that call's reply.
        return sendRequest(request, NtfyMobileInfo.class, new ResponseProcessor<NtfyMobileInfo, SetResult>() {
            public SetResult process(NtfyMobileInfo payload) {
                return payload.getSetResult();
            }
        });
    }

    public SetResult setDisplayLanguage(DisplayLang displayLang) {
        // displayLang is passed straight to the factory without a null check here.
        SetMobileInfoDisplayLanguage request = new SetMobileInfoDisplayLanguage.Factory().createDisplayLanguage(displayLang);

        return sendRequest(request, NtfyMobileInfo.class, new ResponseProcessor<NtfyMobileInfo, SetResult>() {
            public SetResult process(NtfyMobileInfo payload) {
                return payload.getSetResult();
            }
        });
    }


    public String getConciergeParam(ConciergeId conciergeId, byte[] specificData) {
        // A null specificData is replaced by an empty array, so the request is always built with
        // an array.
        if (specificData == null) {
            specificData = new byte[0];
        }

        return sendRequest(new GetConciergeEciaParamConcierge.Factory().create(conciergeId, specificData), RetConciergeEciaParamConcierge.class, new ResponseProcessor<RetConciergeEciaParamConcierge, String>() {
                    public String process(RetConciergeEciaParamConcierge payload) {
                        // Decodes the reply's data bytes with the platform default charset, as new
                        // String(byte[]) does.
                        return new String(payload.getData2());
                    }
                }
        );
    }

    public RetCapabilityInfo getCapabilityInfo() {
        // Identity processor as in getProtocolInfo: the raw RetCapabilityInfo reply is returned.
        final PayloadMc1 payload = new GetCapabilityInfo.Factory().create();
        return sendRequest(payload, RetCapabilityInfo.class, new ResponseProcessor<RetCapabilityInfo, RetCapabilityInfo>() {
            @Override
            public RetCapabilityInfo process(RetCapabilityInfo payload) {
                return payload;
            }
        });
    }
}
