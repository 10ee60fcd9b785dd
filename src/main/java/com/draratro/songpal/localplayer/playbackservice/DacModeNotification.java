/*
 * Shows and hides an ongoing, public, media-style notification that puts the playback service into
 * the foreground; tapping it opens a fixed launcher activity. The constructor cancels the
 * notification and creates the MediaSession whose token the style needs. show() builds the
 * notification and starts the foreground state, hide() cancels it and leaves the foreground, and
 * release() frees both and nulls every field, so it must be the last call.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaSession;
import android.text.TextUtils;

import com.draratro.songpal.localplayer.util.NotificationManagerUtil;
import com.draratro.songpal.localplayer.util.ResourceUtil;
import com.draratro.songpal.util.SpLog;

class DacModeNotification
	{
	private static final String TAG = DacModeNotification.class.getSimpleName();

	DacModeNotification(final PlaybackService playbackService)
		{
		m_playbackService = playbackService;
		// The constructor and show() pass the same id 14238 and channel "common_channel_mc", to
		// NotificationManagerUtil and to startForegroundCompat and the builder respectively.
		m_notificationManager = new NotificationManagerUtil(m_playbackService, 14238, "common_channel_mc");
		m_notificationManager.cancel();

		m_mediaSession = new MediaSession(m_playbackService, TAG);
		}

	void hide()
		{
		SpLog.debug(TAG, "hide");
		m_notificationManager.cancel();
		// STOP_FOREGROUND_REMOVE takes the service out of the foreground and removes its
		// notification.
		m_playbackService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
		}

	/**
	 * After this the fields are null, so show() or hide() must not follow.
	 */
	void release()
		{
		m_notificationManager.release();
		m_notificationManager = null;

		m_mediaSession.release();
		m_mediaSession = null;

		m_playbackService = null;
		}

	void show()
		{
		SpLog.debug(TAG, "show");
		String actPkg = "";
		String actCls = "com.draratro.songpal.app.view.overview.DeviceAndGroupActivity";

		Notification.Builder notiBuilder = new Notification.Builder(m_playbackService, "common_channel_mc");

		Intent intentTap = new Intent(Intent.ACTION_MAIN);

		if(!TextUtils.isEmpty(""))
			intentTap.putExtra("", "");
		// NEW_TASK is needed because the activity is started from a PendingIntent outside any
		// activity.
		intentTap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentTap.addCategory(Intent.CATEGORY_LAUNCHER);

		if(TextUtils.isEmpty(actPkg))
			actPkg = m_playbackService.getApplicationContext().getPackageName();

		// An explicit component sends the tap to that activity class within the resolved package.
		intentTap.setComponent(new ComponentName(actPkg, actCls));

		PendingIntent pendingIntent = PendingIntent.getActivity(m_playbackService.getApplicationContext(), 201, intentTap, PendingIntentUtil.getPendingFlags());

		notiBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
		notiBuilder.setShowWhen(false);
		notiBuilder.setAutoCancel(false);
		notiBuilder.setOngoing(true);
		notiBuilder.setWhen(0);
		notiBuilder.setContentIntent(pendingIntent);
		notiBuilder.setSmallIcon(ResourceUtil.getDrawableId(m_playbackService, "notification_icon_v5"));

		notiBuilder.setContentTitle(ResourceUtil.getString(m_playbackService, "", "dac mode"));

		// MediaStyle needs a session token, which is why the constructor creates the MediaSession.
		Notification.MediaStyle notificationStyle = new Notification.MediaStyle().setMediaSession(m_mediaSession.getSessionToken());
		notiBuilder.setStyle(notificationStyle);

		ServiceUtil.startForegroundCompat(m_playbackService, 14238, notiBuilder.build());
		}

	private PlaybackService  m_playbackService;
	private NotificationManagerUtil m_notificationManager;
	private MediaSession     m_mediaSession;
	}
