/*
 * Wraps a bound remote audio manager service. bind starts an explicit-component binding, and
 * onServiceConnected stores the IIzmAudioManager proxy and then calls the BindListener; every
 * later remote call goes through that proxy. Each such call first checks that the proxy is
 * present. If it is absent, or the call throws RemoteException, the call does nothing or returns a
 * fallback of -1 or 0. Two Binder stubs turn the service's callbacks into calls on the local
 * EventListener and AudioTrackCallback. setEventListener and setAudioTrackCallback register only
 * while connected, so they belong in or after onBound.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.util.SpLog;
import com.draratro.walkman.izmaudiomanager.IIzmAudioManager;
import com.draratro.walkman.izmaudiomanager.IIzmAudioManagerEventListener;
import com.draratro.walkman.izmaudiomanager.IIzmAudioTrackCallback;
import com.draratro.walkman.izmaudiomanager.audiotrackextrainfo.AudioTrackExtraInfoBuilder;

class IzmAudioClient {
    private static final String TAG = "IzmAudioClient";
    /**
     * Non-null only between onServiceConnected and a disconnect, an unbind or a failed bind;
     * isBound reports exactly this.
     */
    private IIzmAudioManager audioManager;
    /**
     * Set only when bindService returned true and cleared only by unbind; a disconnect leaves it
     * set.
     */
    private boolean bindRequested;
    private AudioTrackCallback audioTrackCallback;
    private BindListener bindListener;
    private EventListener eventListener;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SpLog.debug(IzmAudioClient.TAG, "onServiceConnected");
            // The proxy is stored before onBound runs, so a listener registered from inside
            // onBound finds the service connected.
            IzmAudioClient.this.audioManager = IIzmAudioManager.Stub.asInterface(service);
            if (IzmAudioClient.this.bindListener != null) {
                IzmAudioClient.this.bindListener.onBound();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SpLog.debug(IzmAudioClient.TAG, "onServiceDisconnected");
            // Only the proxy is dropped and bindRequested stays set. If the service connects
            // again, onServiceConnected calls onBound again but does not itself re-register the
            // stubs.
            IzmAudioClient.this.audioManager = null;
        }
    };
    /**
     * Service-side onStarted maps to onDropRequired and onEnded to onDropComplete. This one stub
     * instance is passed to both the register and unregister calls.
     */
    private IIzmAudioTrackCallback audioTrackCallbackStub = new IIzmAudioTrackCallback.Stub() {
        @Override
        public void onStarted() {
            SpLog.debug(IzmAudioClient.TAG, "notifyDropRequired");
            if (IzmAudioClient.this.audioTrackCallback != null) {
                IzmAudioClient.this.audioTrackCallback.onDropRequired();
            }
        }

        @Override
        public void onEnded() {
            SpLog.debug(IzmAudioClient.TAG, "notifyDropComplete");
            if (IzmAudioClient.this.audioTrackCallback != null) {
                IzmAudioClient.this.audioTrackCallback.onDropComplete();
            }
        }
    };
    /**
     * Only onVolumeChanged is forwarded, passing its int to EventListener.onHeadsetChanged; the
     * stopped, paused and mute callbacks do nothing.
     */
    private final IIzmAudioManagerEventListener eventListenerStub = new IIzmAudioManagerEventListener.Stub() {
        @Override
        public void onVolumeChanged(int currentHeadset) {
            SpLog.debug(IzmAudioClient.TAG, "onCurrentHeadsetChanged");
            if (IzmAudioClient.this.eventListener != null) {
                IzmAudioClient.this.eventListener.onHeadsetChanged(currentHeadset);
            }
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onMuteChanged(boolean on) {
        }
    };

    IzmAudioClient() {
    }

    /**
     * The service is unbound whenever a bind was accepted, whether or not it is still connected.
     */
    void unbind(Context context) {
        SpLog.debug(TAG, "unbind");
        if (this.bindRequested) {
            context.unbindService(this.serviceConnection);
            this.bindRequested = false;
            this.audioManager = null;
        }
        // The listener is cleared on every call, whether or not a bind was accepted.
        this.bindListener = null;
    }

    boolean bind(Context context, BindListener listener) {
        SpLog.debug(TAG, "bind");
        // A null context returns false before the listener is stored, so earlier state stays
        // untouched.
        if (context == null) {
            return false;
        }
        // Stored before bindService so onBound can run as soon as the connection arrives.
        this.bindListener = listener;
        Intent intent = new Intent(IIzmAudioManager.class.getName());
        // The explicit component limits the bind to that one service class in that package.
        intent.setComponent(new ComponentName("com.draratro.walkman.izmaudiomanager", "com.draratro.walkman.izmaudiomanager.IzmAudioManager"));
        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if needed. true means the
        // request was accepted, not that the connection is ready; readiness comes later with
        // onServiceConnected.
        boolean result = context.bindService(intent, this.serviceConnection, 1);
        if (!result) {
            // bindRequested keeps its earlier value on failure, so after a successful bind
            // followed by a failed one, unbind still releases the first binding.
            this.audioManager = null;
        } else {
            this.bindRequested = true;
        }
        return result;
    }

    int getCurrentHeadset() {
        IIzmAudioManager iIzmAudioManager = this.audioManager;
        if (iIzmAudioManager == null) {
            // -1 stands for no answer: either not connected or a RemoteException.
            return -1;
        }
        try {
            int headset = iIzmAudioManager.getCurrentHeadset();
            SpLog.debug(TAG, "getCurrentHeadset " + headset);
            return headset;
        } catch (RemoteException e) {
            return -1;
        }
    }

    void setAudioTrackExtraInfo(MediaFile.Codec codec, boolean isVbr, int bitrate, int samplesPerSec, int bitsPerSample, boolean mqaDecoded, boolean mqaAuthored, int mqaMaxOutputRate) {
        int codecType;
        int bitrateMode;
        SpLog.debug(TAG, "setAudioTrackExtraInfo codec=" + codec + " isVbr=" + isVbr + " bitrate=" + bitrate + " samplesPerSec=" + samplesPerSec + " validBits=" + bitsPerSample + " mqaDecodec=" + mqaDecoded + " mqaAuthored=" + mqaAuthored + " mqaMaxOutputRate=" + mqaMaxOutputRate);
        // While not connected only the log line is written and nothing is sent.
        if (this.audioManager != null) {
            AudioTrackExtraInfoBuilder builder;
            // AACLC and HEAAC share one code, and MQA_FLAC shares FLAC's code 4. Any codec not
            // listed sends 0.
            switch (codec) {
                case MP3:
                    codecType = 3;
                    break;
                case AACLC:
                case HEAAC:
                    codecType = 6;
                    break;
                case PCM:
                    codecType = 1;
                    break;
                case WMA:
                    codecType = 10;
                    break;
                case FLAC:
                    codecType = 4;
                    break;
                case ALAC:
                    codecType = 5;
                    break;
                case DSD:
                    codecType = 2;
                    break;
                case APE:
                    codecType = 11;
                    break;
                case MQA_FLAC:
                    codecType = 4;
                    break;
                default:
                    codecType = 0;
                    break;
            }
            if (isVbr) {
                bitrateMode = 2;
            } else {
                bitrateMode = 1;
            }
            // Only MQA_FLAC passes the three MQA arguments; for other codecs they are only logged.
            // Both builders get bitrate / 1000 with integer division, so 320500 becomes 320.
            if (codec == MediaFile.Codec.MQA_FLAC) {
                builder = new AudioTrackExtraInfoBuilder(codecType, bitrateMode, bitrate / 1000, samplesPerSec, bitsPerSample, mqaDecoded, mqaAuthored, mqaMaxOutputRate);
            } else {
                builder = new AudioTrackExtraInfoBuilder(codecType, bitrateMode, bitrate / 1000, samplesPerSec, bitsPerSample);
            }
            try {
                // A RemoteException drops this update without any report to the caller.
                this.audioManager.setAudioTrackExtraInfo(builder.toBundle());
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Registers or unregisters eventListenerStub at once, but only if connected. A listener set
     * before onBound is stored, yet its stub reaches the service only if this is called again
     * after connecting.
     */
    void setEventListener(EventListener listener) {
        SpLog.debug(TAG, "setEventListener");
        this.eventListener = listener;
        if (this.eventListener != null) {
            registerEventListener();
        } else {
            unregisterEventListener();
        }
    }

    private void registerEventListener() {
        if (this.audioManager != null) {
            try {
                SpLog.debug(TAG, "registerEventListener begin");
                this.audioManager.registerEventListener(this.eventListenerStub);
                SpLog.debug(TAG, "registerEventListener end");
            } catch (RemoteException e) {
            }
        }
    }

    private void unregisterEventListener() {
        if (this.audioManager != null) {
            try {
                SpLog.debug(TAG, "unregisterEventListener begin");
                this.audioManager.unregisterEventListener(this.eventListenerStub);
                SpLog.debug(TAG, "unregisterEventListener end");
            } catch (RemoteException e) {
            }
        }
    }

    void setAudioTrackStopMode(AudioTrackStopMode stopMode) {
        int iStopMode;
        if (this.audioManager != null) {
            // DRAIN sends 1; DROP and any other constant send 0.
            switch (stopMode) {
                case DRAIN:
                    iStopMode = 1;
                    break;
                default:
                    iStopMode = 0;
                    break;
            }
            try {
                SpLog.debug(TAG, "setAudioTrackStopMode " + stopMode);
                this.audioManager.setAudioTrackStopMode(iStopMode);
                SpLog.debug(TAG, "setAudioTrackStopMode end");
            } catch (RemoteException e) {
            }
        }
    }

    boolean isBound() {
        return this.audioManager != null;
    }

    /**
     * Follows the same rule as setEventListener: the stub reaches the service only if this is
     * called while connected.
     */
    void setAudioTrackCallback(AudioTrackCallback callback) {
        SpLog.debug(TAG, "setAudioTrackCallback");
        this.audioTrackCallback = callback;
        if (this.audioTrackCallback != null) {
            registerAudioTrackCallback();
        } else {
            unregisterAudioTrackCallback();
        }
    }

    private void registerAudioTrackCallback() {
        if (this.audioManager != null) {
            try {
                SpLog.debug(TAG, "registerAudioTrackCallback begin");
                this.audioManager.registerAudioTrackCallback(this.audioTrackCallbackStub);
                SpLog.debug(TAG, "registerAudioTrackCallback end");
            } catch (RemoteException e) {
            }
        }
    }

    private void unregisterAudioTrackCallback() {
        if (this.audioManager != null) {
            try {
                SpLog.debug(TAG, "unregisterAudioTrackCallback begin");
                this.audioManager.unregisterAudioTrackCallback(this.audioTrackCallbackStub);
                SpLog.debug(TAG, "unregisterAudioTrackCallback end");
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Returns 0 both when disconnected and on RemoteException, the same value as IMediaPlayer's
     * default getTrackState.
     */
    int getTrackState() {
        IIzmAudioManager iIzmAudioManager = this.audioManager;
        if (iIzmAudioManager == null) {
            return 0;
        }
        try {
            return iIzmAudioManager.getTrackState();
        } catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * Passes the long through unchanged, and does nothing while not connected.
     */
    void setAudioTrackMqaDecodeOutputInfo(long output) {
        SpLog.debug(TAG, "setAudioTrackMqaDecodeOutputInfo");
        IIzmAudioManager iIzmAudioManager = this.audioManager;
        if (iIzmAudioManager != null) {
            try {
                iIzmAudioManager.setAudioTrackMqaDecodeOutputInfo(output);
            } catch (RemoteException e) {
            }
        }
    }

    enum AudioTrackWriteMode {
        NORMAL,
        DONT_OUTPUT
    }

    enum AudioTrackBufferControlMode {
        NONE,
        SHALLOW
    }

    enum AudioTrackStopMode {
        DROP,
        DRAIN
    }

    /**
     * This and AudioTrackCallback are called from Binder stub methods. When the remote service
     * calls in, they run on a Binder thread, not the main thread.
     */
    interface EventListener {
        void onHeadsetChanged(int headset);
    }

    interface AudioTrackCallback {
        void onDropRequired();

        void onDropComplete();
    }

    /**
     * Called from onServiceConnected after the proxy is set. Because disconnect keeps the
     * listener, it fires again on each later reconnect.
     */
    interface BindListener {
        void onBound();
    }
}
