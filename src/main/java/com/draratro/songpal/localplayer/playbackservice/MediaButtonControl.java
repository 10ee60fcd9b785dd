/*
 * Wraps a platform MediaSession for the playback service. The constructor creates the session,
 * routes hardware media buttons to MediaButtonReceiver, and installs a callback that forwards
 * transport commands to the current IListener. The service pushes state outward through
 * updatePlaybackState and updateMediaMetadata; the latter loads cover art asynchronously through
 * CoverArtLoader before publishing. The receiver component that session key events are
 * re-addressed to is set only by activate, and release ends the session and drops the listener.
 * Static helpers create and release a streaming PCM AudioTrack.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaMetadata;
import android.media.Rating;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtFilter;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtLoader;
import com.draratro.songpal.localplayer.util.ResourceUtil;
import com.draratro.songpal.util.SpLog;

class MediaButtonControl {

    /**
     * Player states the service reports. updatePlaybackState maps each one to a PlaybackState
     * constant, with FF and REW becoming fast-forwarding and rewinding.
     */
    enum State {
        PLAYING,
        PAUSED,
        BUFFERING,
        FF,
        REW,
    }

    /**
     * Receives transport commands from the session callback. It is set through setListener and
     * cleared by release, so the callback checks it for null before every call.
     */
    interface IListener {
        void skipToNext();
        void seekTo(long position);
        void pause();
        void rewind();
        void play();
        void toggleShuffle();
        void toggleRepeat();
        void skipToPrevious();
        void fastForward();
    }

    private static final String TAG = "MediaButtonControl";

    private IListener listener;
    private final PlaybackService playbackService;
    /**
     * Created only below Android S, where the session takes a broadcast PendingIntent instead of a
     * receiver component; it stays null otherwise.
     */
    private PendingIntent pendingIntent = null;
    private Context context;
    private MediaSession mediaSession;
    /**
     * Receiver component set by activate. onMediaButtonEvent stamps it onto each media button
     * intent before dispatch, and it is null until activate runs.
     */
    private ComponentName componentName;
    /**
     * Pending cover art request, kept so that the next metadata update can cancel it. It is
     * cleared when the load completes.
     */
    private CoverArtLoader.Ticket ticket;

    MediaButtonControl(PlaybackService playbackService, IListener listener) {
        this.playbackService = playbackService;
        context = playbackService.getApplicationContext();
        // Explicit broadcast intent aimed at this app's MediaButtonReceiver; only the pre-S
        // PendingIntent path uses it.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        ComponentName receivername = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
        mediaButtonIntent.setComponent(receivername);

        mediaSession = new MediaSession(context, "MediaButtonControl");
        // From Android S the session is given the receiver component directly. Earlier versions
        // need a PendingIntent that wraps the explicit intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mediaSession.setMediaButtonBroadcastReceiver(receivername);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);
            mediaSession.setMediaButtonReceiver(pendingIntent);
        }

        MediaSession.Callback callback = new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                SpLog.debug(TAG, "onPlay");
                // The play, pause, skip, fast-forward, rewind and custom action callbacks forward
                // to the listener only on Android 13 (TIRAMISU) and later; on earlier versions
                // they only log. onSeekTo has no such version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (MediaButtonControl.this.listener != null) {
                        MediaButtonControl.this.listener.play();
                    }
                }
            }

            @Override
            public void onPlayFromSearch(@Nullable String query, @Nullable Bundle extras) {
                super.onPlayFromSearch(query, extras);
            }

            @Override
            public void onPlayFromUri(Uri uri, Bundle extras) {
                super.onPlayFromUri(uri, extras);
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                super.onPlayFromMediaId(mediaId, extras);
            }

            @Override
            public void onPause() {
                super.onPause();
                SpLog.debug(TAG, "onPause");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (MediaButtonControl.this.listener != null) {
                        MediaButtonControl.this.listener.pause();
                    }
                }
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                SpLog.debug(TAG, "onSkipToNext");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (MediaButtonControl.this.listener != null) {
                        MediaButtonControl.this.listener.skipToNext();
                    }
                }
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                SpLog.debug(TAG, "onSkipToPrevious");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (MediaButtonControl.this.listener != null) {
                        MediaButtonControl.this.listener.skipToPrevious();
                    }
                }
            }

            @Override
            public void onFastForward() {
                super.onFastForward();
                SpLog.debug(TAG, "onFastForward");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (MediaButtonControl.this.listener != null) {
                        MediaButtonControl.this.listener.fastForward();
                    }
                }
            }

            @Override
            public void onRewind() {
                super.onRewind();
                SpLog.debug(TAG, "onRewind");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (MediaButtonControl.this.listener != null) {
                        MediaButtonControl.this.listener.rewind();
                    }
                }
            }

            @Override
            public void onStop() {
                super.onStop();
            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
                if (MediaButtonControl.this.listener != null) {
                    MediaButtonControl.this.listener.seekTo(pos);
                }
            }

            @Override
            public void onSetRating(@NonNull Rating rating) {
                super.onSetRating(rating);
            }

            @Override
            public void onCustomAction(@NonNull String action, @Nullable Bundle extras) {
                super.onCustomAction(action, extras);
                SpLog.debug(TAG, "onCustomAction action=" + action);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (MediaButtonControl.this.listener != null) {
                        // These action strings match the custom actions that updatePlaybackState
                        // adds when notification mode is enabled. Any other action is ignored.
                        switch (action) {
                            case "RepeatCustomAction":
                                MediaButtonControl.this.listener.toggleRepeat();
                                break;
                            case "ShuffleCustomAction":
                                MediaButtonControl.this.listener.toggleShuffle();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            @Override
            public void onPrepare() {
                super.onPrepare();
            }

            @Override
            public void onPrepareFromMediaId(@NonNull String mediaId, @Nullable Bundle extras) {
                super.onPrepareFromMediaId(mediaId, extras);
            }

            @Override
            public void onPrepareFromSearch(@NonNull String query, @Nullable Bundle extras) {
                super.onPrepareFromSearch(query, extras);
            }

            @Override
            public void onPrepareFromUri(@NonNull Uri uri, @Nullable Bundle extras) {
                super.onPrepareFromUri(uri, extras);
            }

            @Override
            public void onCommand(@NonNull String command, @Nullable Bundle extras, @Nullable ResultReceiver cb) {
                super.onCommand(command, extras, cb);
            }

            @Override
            public boolean onMediaButtonEvent(@NonNull Intent mediaButtonEvent) {
                // Re-addresses the raw key intent to the component recorded by activate and
                // handles it through dispatchIntent. Because super is not called, keys are not
                // translated into onPlay, onPause and the like, and returning true reports the
                // event as handled.
                mediaButtonEvent.setComponent(componentName);
                MediaButtonReceiver.dispatchIntent(context, mediaButtonEvent);
                return true;
            }

            @Override
            public void onSkipToQueueItem(long id) {
                super.onSkipToQueueItem(id);
            }
        };
        mediaSession.setCallback(callback);
    }

    MediaSession.Token getSessionToken() {
        return mediaSession.getSessionToken();
    }

    /**
     * Releases the session and drops the listener, so any later callback reaches no listener. The
     * session cannot be reused after release.
     */
    void release() {
        mediaSession.release();
        listener = null;
    }

    /**
     * Marks the session active and records the receiver component for packageName, which
     * onMediaButtonEvent uses for every later key event.
     */
    void activate(@NonNull String packageName) {
        ComponentName receivername = new ComponentName(packageName, MediaButtonReceiver.class.getName());
        mediaSession.setActive(true);
        componentName = receivername;
    }

    void setListener(@Nullable IListener listener) {
        this.listener = listener;
    }

    /**
     * Besides deactivating, replaces the session metadata with an empty set, clearing the last
     * track's title, artist and art.
     */
    void deactivate() {
        mediaSession.setActive(false);
        MediaMetadata.Builder metadatabuilder = new MediaMetadata.Builder();
        mediaSession.setMetadata(metadatabuilder.build());
    }

    static void noOp(int value) {
    }

    /**
     * Returns string unchanged unless it is null or empty. In that case it uses the text of the
     * string resource named by defaultKey, or returns the original null or empty value when no
     * such resource exists (resid 0).
     */
    private String resolveString(@Nullable String string, @NonNull String defaultKey) {
        if (TextUtils.isEmpty(string)) {
            int resid = ResourceUtil.getStringResId(context, defaultKey);
            if (resid != 0) {
                string = context.getString(resid);
            }
        }
        return string;
    }

    /**
     * Does nothing for null info. The text fields are built now but published only after the cover
     * art load finishes, so the session gets one update with art included. index is zero-based:
     * index 0 with count 12 is published as track 1 of 12.
     */
    void updateMediaMetadata(@Nullable PlayItemInfo info, int index, int count, int duration) {
        if (info == null) {
            return;
        }

        MediaMetadata.Builder builder = new MediaMetadata.Builder();
        builder.putString(MediaMetadata.METADATA_KEY_TITLE, info.title);
        builder.putString(MediaMetadata.METADATA_KEY_ALBUM, info.album);
        builder.putString(MediaMetadata.METADATA_KEY_ARTIST, resolveString(info.artist, "Unknown_Artist"));
        builder.putString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, resolveString(info.albumArtist, "Unknown_Artist"));
        builder.putLong(MediaMetadata.METADATA_KEY_DURATION, duration);
        builder.putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, index+1);
        builder.putLong(MediaMetadata.METADATA_KEY_NUM_TRACKS, count);

        CoverArtLoader coverArtLoader = CoverArtLoader.getInstance();
        // Cancels the previous track's pending art load, so its late result cannot publish the
        // older builder over newer metadata.
        if (ticket != null) {
            coverArtLoader.cancel(ticket);
        }
        ticket = coverArtLoader.loadAsyncFullSize(context.getApplicationContext(), CoverArtFilter.forTrackId(info.sourceId), new CoverArtLoader.Listener() {
            @Override
            public void onCoverArtLoaded(@NonNull CoverArtFilter coverArtFilter, @Nullable Bitmap image) {
                // The captured builder and info belong to this request. The ticket is cleared
                // before publishing so that the next update has nothing to cancel.
                ticket = null;
                updateMetadata(builder, image, info);
            }
        });
    }

    /**
     * Decodes the fallback cover that DefaultCoverArt picks for this item.
     */
    private Bitmap getDefaultCoverBitmap(@NonNull PlayItemInfo info) {
        return BitmapFactory.decodeResource(context.getApplicationContext().getResources(), DefaultCoverArt.getCoverArtResId(context, info));
    }

    /**
     * Creates and starts a 44.1 kHz stereo 16-bit streaming track sized to the platform's minimum
     * buffer. Any exception is logged, and the method returns null if building failed, or a built
     * but unstarted track if play threw.
     */
    static AudioTrack createAudioTrack() {
        AudioTrack audioTrack = null;
        try{
            int sampleRate = 44100;
            int channel = AudioFormat.CHANNEL_OUT_STEREO;
            int format = AudioFormat.ENCODING_PCM_16BIT;
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, format);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFormat audioFormat = new AudioFormat.Builder()
                    .setEncoding(format)
                    .setSampleRate(sampleRate)
                    .setChannelMask(channel)
                    .build();
            audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(bufferSize)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
            audioTrack.play();
        }catch (Exception e) {
            SpLog.debug(TAG, "requestSession: "+e.getMessage());
        }
        return audioTrack;
    }

    /**
     * Accepts null, which createAudioTrack returns when building fails. The track is stopped
     * before it is released.
     */
    static void releaseAudioTrack(@Nullable AudioTrack audioTrack) {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
        }
    }

    private void updateMetadata(MediaMetadata.Builder builder, @Nullable Bitmap image, @NonNull PlayItemInfo info) {
        // The loaded art is used only if it is a real bitmap with positive width and height;
        // otherwise the item's default cover is used.
        if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
            builder.putBitmap(MediaMetadata.METADATA_KEY_ART, image);
        } else {
            builder.putBitmap(MediaMetadata.METADATA_KEY_ART, getDefaultCoverBitmap(info));
        }
        // If publishing throws, it retries once with the default cover in place of the loaded art.
        // An exception on the retry propagates to the caller.
        try {
            mediaSession.setMetadata(builder.build());
        } catch (Exception e) {
            builder.putBitmap(MediaMetadata.METADATA_KEY_ART, getDefaultCoverBitmap(info));
            mediaSession.setMetadata(builder.build());
        }
    }


    /**
     * Maps State to a platform constant, defaulting to paused, and publishes it with position and
     * normal speed 1.0. The set of allowed actions is the same for every state.
     */
    void updatePlaybackState(State state, int position) {
        int stateCompat;
        switch (state) {
            case PAUSED:
                stateCompat = PlaybackState.STATE_PAUSED;
                break;
            case PLAYING:
                stateCompat = PlaybackState.STATE_PLAYING;
                break;
            case BUFFERING:
                stateCompat = PlaybackState.STATE_BUFFERING;
                break;
            case FF:
                stateCompat = PlaybackState.STATE_FAST_FORWARDING;
                break;
            case REW:
                stateCompat = PlaybackState.STATE_REWINDING;
                break;
            default:
                stateCompat = PlaybackState.STATE_PAUSED;
                break;
        }

        SpLog.debug(TAG, "updatePlaybackState state=" + stateCompat);
        PlaybackState.Builder builder = new PlaybackState.Builder()
                .setState(stateCompat, position, 1.0f)
                .setActions(PlaybackState.ACTION_PAUSE|PlaybackState.ACTION_PLAY|PlaybackState.ACTION_REWIND|PlaybackState.ACTION_SKIP_TO_PREVIOUS|PlaybackState.ACTION_SKIP_TO_NEXT|PlaybackState.ACTION_FAST_FORWARD);
        // Shuffle and repeat buttons are added only in notification mode. Their labels and icons
        // are read from the service's current modes at call time, so they change only when this
        // method runs again.
        if (Custom.NotificationMode.isEnabled()) {
            builder.addCustomAction("ShuffleCustomAction",
                    ResourceUtil.getShuffleActionName(playbackService, playbackService.getShuffleMode()),
                    getResourceId(ResourceUtil.getShuffleIconName(playbackService.getShuffleMode())));
            builder.addCustomAction("RepeatCustomAction",
                    ResourceUtil.getRepeatActionName(playbackService, playbackService.getRepeatMode()),
                    getResourceId(ResourceUtil.getRepeatIconName(playbackService.getRepeatMode())));
        }
        PlaybackState playbackState = builder.build();
        mediaSession.setPlaybackState(playbackState);
    }

    /**
     * Resolves a drawable resource id by name through ResourceUtil.
     */
    private int getResourceId(@NonNull String name) {
        return ResourceUtil.getDrawableResId(playbackService, "" + name);
    }
}
