/*
 * Builds the media-style playback notification for the playback service and keeps it in step with
 * the service's media session. showNotification registers playbackCallback on a MediaController
 * for the session, then builds a notification and posts it through the foreground-service path.
 * After that, playback-state and metadata changes rebuild it and repost it through
 * notificationManager, and a stopped or none state cancels it. Each build fills in title, artist,
 * transport actions and MediaStyle, then waits for the cover art to load before the finished
 * notification reaches a listener. cancelNotification and suppressNotification unregister the
 * callback, and releaseResources sets service and notificationManager to null, so it must be the
 * last call.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Build;
import android.text.TextUtils;

import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtFilter;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtLoader;
import com.draratro.songpal.localplayer.util.NotificationManagerUtil;
import com.draratro.songpal.localplayer.util.ResourceUtil;
import com.draratro.songpal.util.SpLog;

// 状態通知
    class NotificationControl {
        private static final String TAG = "NotificationControl";

    /**
     * Read on every build for play state, modes, session token and resources; releaseResources
     * sets it to null, which is why the cover callback and the showNotification listener check it.
     */
    private PlaybackService service;
    /**
     * Posts and cancels the notification with id 14238 on channel "common_channel_mc";
     * showNotification passes the same id to startForegroundCompat, so both paths address one
     * notification; set to null by releaseResources.
     */
    private NotificationManagerUtil notificationManager;
    private MediaController mediaController;
    /**
     * Pending cover-art load started by a foreground build (showNotification); altCoverTicket
     * holds the one for callback builds, so each kind only cancels its own earlier load.
     */
    private CoverArtLoader.Ticket coverTicket;
    private CoverArtLoader.Ticket altCoverTicket;
    /**
     * Lets showNotification unregister before registering again, so playbackCallback is never
     * registered twice.
     */
    private boolean callbackRegistered = false;
    /**
     * Set by suppressNotification and cleared only by showNotification; while set, the callbacks
     * skip rebuilding, but a stopped state still cancels.
     */
    private boolean notificationSuppressed = false;
    /**
     * True once a notification has been posted since the last cancel; showNotification reads it to
     * choose between detaching foreground and suppressing.
     */
    private boolean notificationShown = false;

    private final MediaController.Callback playbackCallback = new MediaController.Callback() {

        @Override
        public void onSessionDestroyed() {
            SpLog.debug(NotificationControl.TAG, "onSessionDestroyed");
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            SpLog.debug(NotificationControl.TAG, "onPlaybackStateChanged " + state);
            // The cancel check comes before the suppression check, so a stop or none state always
            // clears the notification and also unregisters this callback.
            if (state.getState() == PlaybackState.STATE_STOPPED
                    || state.getState() == PlaybackState.STATE_NONE) {
                cancelNotification();
            } else {
                if (notificationSuppressed) {
                    return;
                }
                // false makes the build use altCoverTicket and post through notificationManager
                // instead of startForeground.
                buildNotification(new ICreateNotificationListener() {
                    @Override
                    public void onNotificationCreated(Notification notification) {
                        // DAC mode can change while the cover loads, so it is checked again here,
                        // and the manager may have been released in the meantime.
                        if (notification != null && notificationManager != null
                                && isNotificationAllowed()) {
                            notificationManager.show(notification);
                            notificationShown = true;
                        }
                    }
                }, false);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            SpLog.debug(NotificationControl.TAG, "onMetadataChanged");
            if (notificationSuppressed) {
                return;
            }
            buildNotification(new ICreateNotificationListener() {
                @Override
                public void onNotificationCreated(Notification notification) {
                    if (notification != null && notificationManager != null
                            && isNotificationAllowed()) {
                        notificationManager.show(notification);
                        notificationShown = true;
                    }
                }
            }, false);
        }
    };

    /**
     * The service's MediaButtonControl must already hold a session token; the closing cancel
     * removes any notification left with the same id.
     */
    NotificationControl(PlaybackService service) {
        this.service = service;
        notificationManager = new NotificationManagerUtil(service,
                14238,
                "common_channel_mc");
        mediaController = new MediaController(this.service, this.service.getMediaButtonControl().getSessionToken());
        notificationManager.cancel();
    }

    /**
     * Adds an action only below API 33 (TIRAMISU); from 33 on the builder gets no custom actions,
     * and the compact-view setup below skips them too. If the icon comes back null it is created
     * again from the application context.
     */
    private void addMediaAction(Notification.Builder builder, String resourceName, CharSequence title, PendingIntent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Icon icon = Icon.createWithResource(service, getResourceId(resourceName));
            if (icon == null) {
                icon = Icon.createWithResource(service.getApplicationContext(), getResourceId(resourceName));
            }
            builder.addAction(
                    new Notification.Action.Builder(
                            icon,
                            title,
                            intent).build());
        }
    }

    /**
     * Returns without calling the listener when DAC mode is ON, so nothing is shown or updated.
     * The order of the addMediaAction calls matters: setShowActionsInCompactView refers to actions
     * by the index they were added at.
     */
    private void buildNotification(final ICreateNotificationListener listener, boolean startForeground) {
        SpLog.debug(NotificationControl.TAG, "createNotification");

        if (!isNotificationAllowed()) {
            return;
        }

        Notification.Builder builder = new Notification.Builder(service,
                "common_channel_mc");

        final PlayItemInfo info = service.getCurrentPlayItemInfo();

        // アクションを設定するアクティビティ
        Intent i = new Intent(Intent.ACTION_MAIN);
        String activityName = "";
        if (!TextUtils.isEmpty(activityName)) {
            i.putExtra(activityName, "");
        }
        // NEW_TASK is needed because the activity is started from a notification, outside any
        // activity task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        String packageName = "";
        if (TextUtils.isEmpty(packageName)) {
            packageName = service.getApplicationContext().getPackageName();
        }
        i.setComponent(new ComponentName(packageName,
                "com.draratro.songpal.app.view.overview.DeviceAndGroupActivity"));

        // Each PendingIntent here uses its own request code (201 to 207), so FLAG_UPDATE_CURRENT
        // never merges two of them into one.
        PendingIntent actionIntent = PendingIntent.getActivity(service.getApplicationContext(), 201,
                i, PendingIntentUtil.getPendingFlags());

        // 通知のビルダを作成
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setShowWhen(false);
        builder.setAutoCancel(false);
        // Ongoing only while playing, so a paused notification can be swiped away, which fires the
        // delete intent set below.
        builder.setOngoing(service.isPlaying());
        builder.setWhen(0);

        // アクションとアイコンの設定
        builder.setContentIntent(actionIntent);
        builder.setSmallIcon(getResourceId("notification_icon_v5"));

        // 曲名の設定
        builder.setContentTitle(info.title);

        // アーティスト名の設定
        String artist = info.artist;
        // An empty artist is replaced by the "Unknown_Artist" string only when that resource
        // exists (id not 0); otherwise the empty value is passed on unchanged.
        if (TextUtils.isEmpty(artist)) {
            int unknownArtistIdRes = ResourceUtil.getStringId(service, "Unknown_Artist");
            if (unknownArtistIdRes != 0) {
                artist = service.getString(unknownArtistIdRes);
            }
        }
        builder.setContentText(artist);

        // シャッフルボタン
        if (Custom.NotificationMode.isShuffleRepeatEnabled()) {
            Intent shuffleIntent = PlaybackService.createCommandIntent(service, Const.Command.TOGGLE_SHUFFLE);
            PendingIntent shufflePendingIntent  = PendingIntentUtil.getForegroundServicePendingIntent(service,
                    206,
                    shuffleIntent,
                    PendingIntentUtil.getPendingFlags());
            // Icon and description follow the current shuffle mode, so a mode change shows only
            // after the next rebuild.
            String resource = ResourceUtil.getShuffleIconName(service.getShuffleMode());
            addMediaAction(builder, resource,
                    ResourceUtil.getShuffleDescription(service, service.getShuffleMode()),
                    shufflePendingIntent);
        }

        // 巻き戻しボタン
        {
            Intent cmdPrevious = PlaybackService.createCommandIntent(service, Const.Command.PREVIOUS);
            PendingIntent piPrevious  = PendingIntentUtil.getForegroundServicePendingIntent(service,
                    202, cmdPrevious, PendingIntentUtil.getPendingFlags());
            String resource = "notifplayer_button_backward_normal";
            addMediaAction(builder, resource,
                    ResourceUtil.getStringOrDefault(service,
                            "", "previous"),
                    piPrevious);
        }

        // 再生・ポーズボタン
        {
            Intent intent = PlaybackService.createCommandIntent(service, Const.Command.TOGGLE_PAUSE);
            PendingIntent pi = PendingIntentUtil.getForegroundServicePendingIntent(service,
                    205, intent, PendingIntentUtil.getPendingFlags());

            String description = ResourceUtil.getStringOrDefault(service,
                    service.isPlaying() ?
                            "" :
                            "",
                    "play/pause");
            // Shows the pause icon while playing and the play icon otherwise; both send
            // TOGGLE_PAUSE.
            String button = service.isPlaying() ?
                    "notifplayer_button_pause_normal" :
                    "notifplayer_button_play_normal";

            addMediaAction(builder, button, description, pi);
        }

        // 早送りボタン
        {
            Intent cmdNext = PlaybackService.createCommandIntent(service, Const.Command.NEXT);
            PendingIntent piNext  = PendingIntentUtil.getForegroundServicePendingIntent(service,
                    203, cmdNext, PendingIntentUtil.getPendingFlags());
            String resource = "notifplayer_button_forward_normal";
            addMediaAction(builder, resource,
                    ResourceUtil.getStringOrDefault(service,
                            "", "next"),
                    piNext);
        }

        // Repeatボタン
        if (Custom.NotificationMode.isShuffleRepeatEnabled()) {
            Intent repeatIntent = PlaybackService.createCommandIntent(service, Const.Command.TOGGLE_REPEAT);
            PendingIntent repeatPendingIntent  = PendingIntentUtil.getForegroundServicePendingIntent(service,
                    207,
                    repeatIntent,
                    PendingIntentUtil.getPendingFlags());
            String resource = ResourceUtil.getRepeatIconName(service.getRepeatMode());
            addMediaAction(builder, resource,
                    ResourceUtil.getRepeatDescription(service, service.getRepeatMode()),
                    repeatPendingIntent);
        }

        // スタイルをMediaStyleに変更
        Notification.MediaStyle style = new Notification.MediaStyle().setMediaSession(service.getMediaButtonControl().getSessionToken());
        // 圧縮表示では前へ・再生/一時停止・次へを表示する
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Custom.NotificationMode.isShuffleRepeatEnabled()) {
            // With shuffle added first at index 0, previous, play/pause and next are 1, 2 and 3;
            // without it they are 0, 1 and 2. From API 33 on no actions exist, so no compact set
            // is given.
            style.setShowActionsInCompactView(1, 2, 3);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            style.setShowActionsInCompactView(0, 1, 2);
        }
        builder.setStyle(style);

        // インテントが飛ぶ先を指定
        Intent deleteIntent = new Intent("com.draratro.songpal.app.action.COMMAND");
        // An explicit target to MediaButtonReceiver with the USER_DELETE command, sent when the
        // user dismisses the notification.
        deleteIntent.setClass(service, MediaButtonReceiver.class);
        deleteIntent.putExtra("command", Const.Command.USER_DELETE);
        builder.setDeleteIntent(PendingIntent.getBroadcast(service, 204, deleteIntent, PendingIntentUtil.getPendingFlags()));

        // The builder is finished and handed to the listener only after the cover-art step.
        loadCoverAndNotify(builder, info, startForeground, listener);
    }

    private int getResourceId(String name) {
        return ResourceUtil.getDrawableId(service, "" + name);
    }

    private boolean isNotificationAllowed() {
        // Notifications are blocked while DAC mode is ON; this is checked at the start of a build
        // and again in the listeners.
        return service.getDacMode() != Const.DacMode.ON;
    }

    /**
     * A sourceId of -1 takes the synchronous path with the default album art. Otherwise any
     * pending load of the same kind is cancelled and a full-size load starts; its callback sets
     * the cover, or the item's default art when the bitmap is null, then builds and calls the
     * listener.
     */
    private void loadCoverAndNotify(final Notification.Builder builder, final PlayItemInfo info,
                                    boolean startForeground, final ICreateNotificationListener listener) {
        if (info.sourceId != -1L) {
            CoverArtLoader loader = CoverArtLoader.getInstance();
            CoverArtLoader.Ticket ticket = null;
            if (startForeground) {
                ticket = coverTicket;
            } else {
                ticket = altCoverTicket;
            }
            if (ticket != null) {
                loader.cancel(ticket);
            }

            ticket = loader.loadAsyncFullSize(service.getApplicationContext(), CoverArtFilter.forTrackId(info.sourceId),
                    new CoverArtLoader.Listener() {
                        @Override
                        public void onCoverArtLoaded(CoverArtFilter filter, Bitmap coverArt) {
                            // The finished load's ticket is cleared first, so a later build does
                            // not try to cancel a load that is already done.
                            storeCoverTicket(null, startForeground);
                            if (coverArt != null) {
                                builder.setLargeIcon(coverArt);
                            } else if (service != null) {
                                SpLog.debug(NotificationControl.TAG, "createNotification:bitmap null");
                                Bitmap bitmap = BitmapFactory.decodeResource(service.getApplicationContext().getResources(),
                                        DefaultCoverArt.getCoverArtResId(service, info));
                                builder.setLargeIcon(bitmap);
                            }
                            listener.onNotificationCreated(builder.build());
                        }
                    });
            // Stored after the load starts, so the next build of the same kind can cancel it.
            storeCoverTicket(ticket, startForeground);
        } else {
            SpLog.debug(NotificationControl.TAG, "createNotification:mMediaId null");
            Bitmap bitmap = BitmapFactory.decodeResource(service.getApplicationContext().getResources(),
                    getResourceId("miniplayer_default_album_art"));
            builder.setLargeIcon(bitmap);
            listener.onNotificationCreated(builder.build());
        }
    }

    private void storeCoverTicket(CoverArtLoader.Ticket ticket, boolean startForeground) {
        if (startForeground) {
            coverTicket = ticket;
        } else {
            altCoverTicket = ticket;
        }
    }

    private interface ICreateNotificationListener {
        void onNotificationCreated(Notification notification);
    }

    /**
     * Cancels first, then sets the flag, so a callback delivered late does not rebuild until
     * showNotification clears it.
     */
    void suppressNotification() {
        cancelNotification();
        notificationSuppressed = true;
    }

    void cancelNotification() {
        // Shares the object lock with showNotification, so registering the callback, unregistering
        // it and the flags never interleave.
        synchronized (this) {
            mediaController.unregisterCallback(playbackCallback);
            callbackRegistered = false;
            notificationManager.cancel();
            // While the service reports isFocusPaused, the foreground state is kept and only the
            // posted notification is cancelled.
            if (!service.isFocusPaused()) {
                service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            }
            notificationShown = false;
        }
    }

    /**
     * Only API 34 (UPSIDE_DOWN_CAKE) and later cancel here; earlier versions keep the
     * notification.
     */
    void removeNotificationOnSdk34() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            cancelNotification();
        }
    }

    /**
     * DETACH ends foreground state but leaves the notification visible; skipped while
     * focus-paused.
     */
    void detachForeground() {
        if (!service.isFocusPaused()) {
            service.stopForeground(Service.STOP_FOREGROUND_DETACH);
        }
    }

    /**
     * Cancels while service and manager are still set, then releases the manager and drops both
     * references.
     */
    void releaseResources() {
        cancelNotification();
        notificationManager.release();
        notificationManager = null;
        service = null;
    }

    /**
     * Always posts through startForegroundCompat first. With startForeground false, a notification
     * shown before is kept and foreground is detached. Otherwise it is suppressed: for example, a
     * first call with false posts, then cancels, unregisters the callback and sets
     * notificationSuppressed.
     */
    void showNotification(boolean startForeground) {
        synchronized (this) {
            notificationSuppressed = false;
            if (callbackRegistered) {
                mediaController.unregisterCallback(playbackCallback);
                callbackRegistered = false;
            }
            mediaController.registerCallback(playbackCallback);
            callbackRegistered = true;

            buildNotification(new ICreateNotificationListener() {
                @Override
                public void onNotificationCreated(Notification notification) {
                    if (notification != null && notificationManager != null && service != null) {
                        // Read before notificationShown is set to true, so it reflects the state
                        // before this post.
                        boolean isShown = notificationShown;
                        ServiceUtil.startForegroundCompat(service,
                                14238,
                                notification);
                        notificationShown = true;
                        if (!startForeground) {
                            if (isShown) {
                                detachForeground();
                            } else {
                                suppressNotification();
                            }
                        }
                    }
                }
            }, true);
        }
    }
}
