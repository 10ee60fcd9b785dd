/*
 * Android service that drives a media server engine held in the static DlnaDmsApi instance and
 * exposes it to other processes through an IDlnaDmsService binder. Each start request runs
 * one-time setup. A worker thread then registers the media and search callbacks, applies
 * configuration extras through handleExtras (or, for a null restart intent, values restored from
 * shared preferences), and starts two loops: one polls server status each second and the other
 * repeatedly runs access checks. MediaStore content observers and time-change broadcasts both lead
 * to updateID on the server, and media changes also clear the search cache. The static mLock
 * serializes setup, start, stop, ID updates and teardown; onDestroy stops the loops, joins their
 * threads and finalizes the instance off the main thread.
 */
package com.draratro.huey.dlna;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

public class DlnaDmsService extends Service {
	private static final String TAG = "Huey";

	public static final String AUTHORITY = "com.draratro.huey.dlna.dms";

	public static final String DMS_STATUS_CHANGED_ACTION = "com.draratro.huey.dlna.DMS_STATUS_CHANGED";
	public static final String EXTRA_DMS_STATUS = "dms_status";
	/**
	 * Boolean extra read in onStart; when true the server is started through the binder after
	 * setup, on every start request, not only the first.
	 */
	public static final String EXTRA_AUTO_START = "auto_start";
	public static final String EXTRA_PLUGIN_SO_PATH  = "plugin_so_path";
	public static final String EXTRA_PLUGIN_APK_PATH = "plugin_apk_path";
	public static final String EXTRA_PLUGIN_CLASS_NAME = "plugin_class_name";

	public static final String PROPERTY_SKIP_GETTING_MAC_ADDRESS = "HueyDmsSkipGettingMacAddress";

	/**
	 * Key for the UDN format in both intent extras and preferences; handleExtras falls back to a
	 * built-in format when the extra is missing.
	 */
	public static final String UDN_BASE_FORMAT = "UDN_BASE_FORMAT";

    /**
     * Keys for the five X_AV server info strings; each value is cached in the matching mAv to mMv
     * field and in preferences.
     */
    public static final String XAV_SERVER_INFO_AV = "xav_server_info_av";
    public static final String XAV_SERVER_INFO_HN = "xav_server_info_hn";
    public static final String XAV_SERVER_INFO_CN = "xav_server_info_cn";
    public static final String XAV_SERVER_INFO_MN = "xav_server_info_mn";
    public static final String XAV_SERVER_INFO_MV = "xav_server_info_mv";

	/**
	 * Keys read from start extras and saved in preferences so restoreExtras can rebuild them after
	 * a restart.
	 */
	public static final String NETWORK_INTERFACE = "network_interface";
	public static final String FRIENDLY_NAME = "friendly_name";
	public static final String DOCUMENT_ROOT = "document_root";

	public static final String REGISTRATION_MODE = "registration_mode";

	/**
	 * Each container key serves as the extra key, the preference key and the name passed to
	 * setFixedContainerName, whose value is the title to show.
	 */
	public static final String PHOTO_ROOT = "songpal_PhotoRoot";
	public static final String PHOTO_CALENDARS = "songpal_PhotoCalendars";
    public static final String ALL_PHOTOS = "songpal_AllPhotos";

	public static final String VIDEO_ROOT = "songpal_VideoRoot";
	public static final String VIDEO_GENRES = "songpal_VideoGenres";
	public static final String VIDEO_CALENDARS = "songpal_VideoCalendars";
	public static final String ALL_VIDEOS = "songpal_AllVideos";

	/**
	 * Content type codes; only CONTENT_TYPE_MUSIC is used here, to set the uncategorized genre
	 * name.
	 */
	public static final int CONTENT_TYPE_VIDEO = 1;
	public static final int CONTENT_TYPE_MUSIC = 2;
	public static final int CONTENT_TYPE_PHOTO = 3;

	public static final String MUSIC_ROOT = "songpal_MusicRoot";

	public static final String MUSIC_ARTISTS = "songpal_MusicArtists";
	public static final String MUSIC_ARTIST_ALL = "songpal_MusicArtistAll";
	public static final String MUSIC_GENRE_ALL_ARTIST = "songpal_MusicGenreAllArtist";

	public static final String MUSIC_GENRES = "songpal_MusicGenres";
	public static final String MUSIC_GENRE_ALL = "songpal_MusicGenreAll";
	public static final String MUSIC_GENRE_ARTIST_ALL = "songpal_MusicGenreArtistAll";

	public static final String MUSIC_ALBUMS = "songpal_MusicAlbums";

	public static final String MUSIC_UNCATEGORIZED_GENRE = "songpal_MusicUncategorizedGenre";

	public static final String ALL_MUSIC_TRACKS = "songpal_AllMusicTracks";

    /**
     * Status codes; ERROR matches the -1 that getStatus returns when no server instance exists.
     */
    public static final int STOPPED = 1;
    public static final int RUNNING = 2;
    public static final int ERROR = -1;

	/**
	 * Static, so the lock and the server instance are shared by every service instance in the
	 * process; binder start/stop/updateID threads, the setup worker, SearchHandler and onDestroy's
	 * teardown synchronize on it.
	 */
	private static final Object mLock = new Object();
	private static DlnaDmsApi mDlnaDms;
	/**
	 * Non-null once initDlnaInstances has run; that method uses it as its already-initialized
	 * marker.
	 */
	private SharedPreferences mPrefs;
	private Thread mDmsThread;
	private DmsStatusCallback mCallback;
	private Thread mDmsAccessCheckThread;
	private DmsAccessCheckCallback mAccessCheckCallback;
	/**
	 * True while the status and access-check loops should keep running; set by handleExtras and
	 * onStart, cleared by onDestroy's teardown thread.
	 */
	private boolean mRunning;

	private ContentResolver mContentResolver;
	private HueyContentObserver mVideoObserver;
	private HueyContentObserver mAudioArtistsObserver;
	private HueyContentObserver mAudioAlbumsObserver;
	private HueyContentObserver mAudioGenresObserver;
	private HueyContentObserver mAudioMediaObserver;
	private HueyContentObserver mImagesObserver;
	private HueyMediaHandler mHueyMediaHandler;
	private HueySearchMediator mHueySearchMediator;

    /** for X_AV reference. */
    private String mAv;
    /**
     * Last applied values; restoreExtras uses them as fallbacks when preferences lack a key.
     */
    private String mHn;
    private String mCn;
    private String mMn;
    private String mMv;

	/**
	 * Plugin location taken from the start extras; PluginUtil reads it to load the plugin class.
	 */
	private static String sPluginApkPath;
	private static String sPluginClassName;

	public static String getPluginApkPath() {
		return sPluginApkPath;
	}

	public static String getPluginClassName() {
		return sPluginClassName;
	}

	private final Handler mHandler = new SearchHandler(this);

	/**
	 * Holds the service weakly, so a queued message does not keep a destroyed service reachable.
	 * Every message, whatever its content, refreshes the server's ID under mLock and then clears
	 * the search cache if the service is still alive.
	 */
	private static class SearchHandler extends Handler {
		private final WeakReference<DlnaDmsService> mRef;
		private SearchHandler(final DlnaDmsService service) {
			super();
			mRef = new WeakReference<DlnaDmsService>(service);
		}
		@Override
		public void handleMessage(final Message msg) {
			synchronized (mLock) {
				if (mDlnaDms != null) {
					mDlnaDms.updateID();
				}
			}
			final DlnaDmsService service = mRef.get();
			if (service != null) {
				service.mHueySearchMediator.clearCache();
			}
		}
	}

	/**
	 * Applies start configuration to the server and persists it. Each extra that is present is
	 * written to preferences and, for most keys, pushed to the server at once; missing extras
	 * leave earlier settings in place. The exceptions are the network interface, friendly name and
	 * initialize arguments, which are passed even when null. Without extras nothing happens; if
	 * the server instance or editor is missing, the method returns after marking the service
	 * running and saves nothing.
	 */
	private void handleExtras(final Intent intent) {
		Intent _intent = null;
		if (intent == null) {
			// Automatically restart.
			_intent = restoreExtras();
		} else {
			_intent = intent;
		}
		// restoreExtras always puts extras, so on a restart args is non-null and each key whose
		// saved value is null is simply skipped below.
		final Bundle args = _intent.getExtras();
		if (args != null) {
			mRunning = true;
			final Editor edit = mPrefs.edit();
			if ((mDlnaDms == null) || (edit == null)) {
				return;
			}
			final String docRoot = args.getString(DOCUMENT_ROOT);
			if (docRoot != null) {
				edit.putString(DOCUMENT_ROOT, docRoot);
			}
			// Unlike the other keys, the UDN format is always saved: with no extra, the default
			// below is stored and later restored as if it had been given.
			String udnBaseFormat = args.getString(UDN_BASE_FORMAT);
			if (udnBaseFormat == null) {
				udnBaseFormat = "uuid:00000000-0000-1010-8000-%-12s";
			}
			edit.putString(UDN_BASE_FORMAT, udnBaseFormat);
            
			// Each X_AV field keeps its previous value when absent, so setXAvServerInfo receives
			// the merged set of five, any of which may be null if never given.
			String av = args.getString(XAV_SERVER_INFO_AV);
			if (av != null) {
			    mAv = av;
				edit.putString(XAV_SERVER_INFO_AV, av);
			}
			String hn = args.getString(XAV_SERVER_INFO_HN);
		    if (hn != null) {
		        mHn = hn;
			    edit.putString(XAV_SERVER_INFO_HN, hn);
			}
			String cn = args.getString(XAV_SERVER_INFO_CN);
            if (cn != null) {
                mCn = cn;
                edit.putString(XAV_SERVER_INFO_CN, cn);
            }
            String mn = args.getString(XAV_SERVER_INFO_MN);
            if (mn != null) {
                mMn = mn;
                edit.putString(XAV_SERVER_INFO_MN, mn);
            }
            String mv = args.getString(XAV_SERVER_INFO_MV);
            if (mv != null) {
                mMv = mv;
                edit.putString(XAV_SERVER_INFO_MV, mv);
            }
            mDlnaDms.setXAvServerInfo(mAv, mHn, mCn, mMn, mMv);

			String videoRoot = args.getString(VIDEO_ROOT);
			if (videoRoot != null) {
				mDlnaDms.setFixedContainerName(VIDEO_ROOT, videoRoot);
				edit.putString(VIDEO_ROOT, videoRoot);
			}
			String musicRoot = args.getString(MUSIC_ROOT);
			if (musicRoot != null) {
				mDlnaDms.setFixedContainerName(MUSIC_ROOT, musicRoot);
				edit.putString(MUSIC_ROOT, musicRoot);
			}
			String photoRoot = args.getString(PHOTO_ROOT);
			if (photoRoot != null) {
				mDlnaDms.setFixedContainerName(PHOTO_ROOT, photoRoot);
				edit.putString(PHOTO_ROOT, photoRoot);
			}

			String videoGenres = args.getString(VIDEO_GENRES);
			if (videoGenres != null) {
				mDlnaDms.setFixedContainerName(VIDEO_GENRES, videoGenres);
				edit.putString(VIDEO_GENRES, videoGenres);
			}
			String videoCalendars = args.getString(VIDEO_CALENDARS);
			if (videoCalendars != null) {
				mDlnaDms.setFixedContainerName(VIDEO_CALENDARS, videoCalendars);
				edit.putString(VIDEO_CALENDARS, videoCalendars);
			}
			String allVideos = args.getString(ALL_VIDEOS);
			if (allVideos != null) {
				mDlnaDms.setFixedContainerName(ALL_VIDEOS, allVideos);
				edit.putString(ALL_VIDEOS, allVideos);
			}

			String musicArtists = args.getString(MUSIC_ARTISTS);
			if (musicArtists != null) {
				mDlnaDms.setFixedContainerName(MUSIC_ARTISTS, musicArtists);
				edit.putString(MUSIC_ARTISTS, musicArtists);
				Log.i(TAG, "setFixedContainerName MUSIC_ARTISTS: " + musicArtists);
			}
			String musicAlbums = args.getString(MUSIC_ALBUMS);
			if (musicAlbums != null) {
				mDlnaDms.setFixedContainerName(MUSIC_ALBUMS, musicAlbums);
				edit.putString(MUSIC_ALBUMS, musicAlbums);
				Log.i(TAG, "setFixedContainerName MUSIC_ARTISTS: " + musicAlbums);
			}
			String musicGenres = args.getString(MUSIC_GENRES);
			if (musicGenres != null) {
				mDlnaDms.setFixedContainerName(MUSIC_GENRES, musicGenres);
				edit.putString(MUSIC_GENRES, musicGenres);
				Log.i(TAG, "setFixedContainerName MUSIC_ARTISTS: " + musicGenres);
			}
			// The uncategorized genre name goes to the media handler, not to the server's
			// container names.
			String musicUncategorizedGenre = args.getString(MUSIC_UNCATEGORIZED_GENRE);
			if (musicUncategorizedGenre != null) {
				mHueyMediaHandler.setUncategorizedGenreName(CONTENT_TYPE_MUSIC, musicUncategorizedGenre);
				edit.putString(MUSIC_UNCATEGORIZED_GENRE, musicUncategorizedGenre);
			}

			String allMusicTracks = args.getString(ALL_MUSIC_TRACKS);
			if (allMusicTracks != null) {
				mDlnaDms.setFixedContainerName(ALL_MUSIC_TRACKS, allMusicTracks);
				edit.putString(ALL_MUSIC_TRACKS, allMusicTracks);
				Log.i(TAG, "setFixedContainerName MUSIC_ARTISTS: " + allMusicTracks);
			}
			String musicArtistAll = args.getString(MUSIC_ARTIST_ALL);
			if (musicArtistAll != null) {
				mDlnaDms.setFixedContainerName(MUSIC_ARTIST_ALL, musicArtistAll);
				edit.putString(MUSIC_ARTIST_ALL, musicArtistAll);
			}
			String musicGenreAllArtist = args.getString(MUSIC_GENRE_ALL_ARTIST);
			if (musicGenreAllArtist != null) {
				mDlnaDms.setFixedContainerName(MUSIC_GENRE_ALL_ARTIST, musicGenreAllArtist);
				edit.putString(MUSIC_GENRE_ALL_ARTIST, musicGenreAllArtist);
			}
            String musicGenreAll = args.getString(MUSIC_GENRE_ALL);
            if (musicGenreAll != null) {
                mDlnaDms.setFixedContainerName(MUSIC_GENRE_ALL, musicGenreAll);
                edit.putString(MUSIC_GENRE_ALL, musicGenreAll);
            }
            String musicGenreArtistAll = args.getString(MUSIC_GENRE_ARTIST_ALL);
            if (musicGenreArtistAll != null) {
                mDlnaDms.setFixedContainerName(MUSIC_GENRE_ARTIST_ALL, musicGenreArtistAll);
                edit.putString(MUSIC_GENRE_ARTIST_ALL, musicGenreArtistAll);
            }

			String photoCalendars = args.getString(PHOTO_CALENDARS);
			if (photoCalendars != null) {
				mDlnaDms.setFixedContainerName(PHOTO_CALENDARS, photoCalendars);
				edit.putString(PHOTO_CALENDARS, photoCalendars);
			}
            String allPhotos = args.getString(ALL_PHOTOS);
            if (allPhotos != null) {
                mDlnaDms.setFixedContainerName(ALL_PHOTOS, allPhotos);
                edit.putString(ALL_PHOTOS, allPhotos);
            }

			// The library path is saved only when given, but initialize is always called, with
			// null for a missing path or root. It runs after the X_AV info and container names are
			// set and before the network interface and friendly name.
			String soPath = args.getString(EXTRA_PLUGIN_SO_PATH);
			if (soPath != null) {
				edit.putString(EXTRA_PLUGIN_SO_PATH, soPath);
			}
			mDlnaDms.initialize(soPath , docRoot, udnBaseFormat);

			String networkInterface = args.getString(NETWORK_INTERFACE);
			if (networkInterface != null) {
				edit.putString(NETWORK_INTERFACE, networkInterface);
			}
			// Called even with null; the saved value is only replaced when an interface was
			// supplied.
			mDlnaDms.setNwIf(networkInterface);

			String friendlyName = args.getString(FRIENDLY_NAME);
			if (friendlyName != null) {
				edit.putString(FRIENDLY_NAME, friendlyName);
			}
			mDlnaDms.setFN(friendlyName);

			// Plugin path and class are stored statically so the static PluginUtil can read them;
			// until they are supplied, setPluginProperty returns -1.
			String apkPath = args.getString(EXTRA_PLUGIN_APK_PATH);
			if (apkPath != null) {
				sPluginApkPath = apkPath;
				edit.putString(EXTRA_PLUGIN_APK_PATH, apkPath);
			}
			String className = args.getString(EXTRA_PLUGIN_CLASS_NAME);
			if (className != null) {
				sPluginClassName = className;
				edit.putString(EXTRA_PLUGIN_CLASS_NAME, className);
			}


			// commit writes synchronously; this runs on onStart's worker thread, not the main
			// thread.
			edit.commit();
		}
	}

	/**
	 * One-time setup: fetches the shared server instance, opens preferences named after the class,
	 * registers the time-change receiver and builds the media handler and search mediator.
	 * Repeated onStart calls return early because mPrefs is already set, and handleExtras and the
	 * setup worker rely on these fields, so this must run first.
	 */
	private void initDlnaInstances() {
		// if this service already created its instances, ignore new creation.
		if (mPrefs != null) {
			Log.w("DlnaDmsService", "Already created. Ignored");
			return;
		}
		mRunning = false;
		mDlnaDms = DlnaDmsApi.getInstance();

		mPrefs = this.getSharedPreferences(this.getClass().getSimpleName(), Context.MODE_PRIVATE);

		mContentResolver = this.getContentResolver();

		// All three actions route to setTimezone through mTimeZoneChangedReceiver.
		IntentFilter timezoneIntent = new IntentFilter();
		timezoneIntent.addAction(Intent.ACTION_TIME_CHANGED);
		timezoneIntent.addAction(Intent.ACTION_DATE_CHANGED);
		timezoneIntent.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(mTimeZoneChangedReceiver, timezoneIntent);
		setTimezone();

		mHueyMediaHandler = new HueyMediaHandler(this);
		mHueySearchMediator = new HueySearchMediator(this);
	}

	/**
	 * Registers one observer per MediaStore external URI, all sharing mHandler, so a change to
	 * video, audio artists, albums, genres, tracks or images posts to SearchHandler. The null
	 * checks make repeated calls from later start requests harmless; true also reports changes
	 * under descendant URIs.
	 */
	private void registerContentObserver() {
		if (null == mVideoObserver) {
			mVideoObserver = new HueyContentObserver(mHandler);
			mContentResolver.registerContentObserver(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mVideoObserver);
		}

		if (null == mAudioArtistsObserver) {
			mAudioArtistsObserver = new HueyContentObserver(mHandler);
			mContentResolver.registerContentObserver(
					MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, true, mAudioArtistsObserver);
		}

		if (null == mAudioAlbumsObserver) {
			mAudioAlbumsObserver = new HueyContentObserver(mHandler);
			mContentResolver.registerContentObserver(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, true, mAudioAlbumsObserver);
		}

		if (null == mAudioGenresObserver) {
			mAudioGenresObserver = new HueyContentObserver(mHandler);
			mContentResolver.registerContentObserver(
					MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, true, mAudioGenresObserver);
		}

		if (null == mAudioMediaObserver) {
			mAudioMediaObserver = new HueyContentObserver(mHandler);
			mContentResolver.registerContentObserver(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mAudioMediaObserver);
		}

		if (null == mImagesObserver) {
			mImagesObserver = new HueyContentObserver(mHandler);
			mContentResolver.registerContentObserver(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mImagesObserver);
		}
	}

	/**
	 * Rebuilds a start intent from preferences for the restart path. Most keys default to null
	 * when never saved; the X_AV keys fall back to the in-memory fields, which are still null in a
	 * freshly created service. No auto_start extra is put, so a restored start does not call
	 * start.
	 */
	private Intent restoreExtras() {
		Intent intent = new Intent();

		intent.putExtra(FRIENDLY_NAME, mPrefs.getString(FRIENDLY_NAME, null));
		intent.putExtra(NETWORK_INTERFACE, mPrefs.getString(NETWORK_INTERFACE, null));
		intent.putExtra(DOCUMENT_ROOT, mPrefs.getString(DOCUMENT_ROOT, null));
		intent.putExtra(UDN_BASE_FORMAT, mPrefs.getString(UDN_BASE_FORMAT, null));
	       
        intent.putExtra(XAV_SERVER_INFO_AV, mPrefs.getString(XAV_SERVER_INFO_AV, mAv));
        intent.putExtra(XAV_SERVER_INFO_HN, mPrefs.getString(XAV_SERVER_INFO_HN, mHn));
        intent.putExtra(XAV_SERVER_INFO_CN, mPrefs.getString(XAV_SERVER_INFO_CN, mCn));
        intent.putExtra(XAV_SERVER_INFO_MN, mPrefs.getString(XAV_SERVER_INFO_MN, mMn));
        intent.putExtra(XAV_SERVER_INFO_MV, mPrefs.getString(XAV_SERVER_INFO_MV, mMv));
        
		intent.putExtra(VIDEO_ROOT, mPrefs.getString(VIDEO_ROOT, null));
		intent.putExtra(VIDEO_GENRES, mPrefs.getString(VIDEO_GENRES, null));
		intent.putExtra(VIDEO_CALENDARS, mPrefs.getString(VIDEO_CALENDARS, null));
		intent.putExtra(ALL_VIDEOS, mPrefs.getString(ALL_VIDEOS, null));

		intent.putExtra(MUSIC_ROOT, mPrefs.getString(MUSIC_ROOT, null));
		intent.putExtra(MUSIC_ARTISTS,  mPrefs.getString(MUSIC_ARTISTS,  null));
		intent.putExtra(MUSIC_ARTIST_ALL,  mPrefs.getString(MUSIC_ARTIST_ALL,  null));
		intent.putExtra(MUSIC_GENRE_ALL_ARTIST,  mPrefs.getString(MUSIC_GENRE_ALL_ARTIST,  null));

        intent.putExtra(MUSIC_GENRE_ALL,  mPrefs.getString(MUSIC_GENRE_ALL,  null));
        intent.putExtra(MUSIC_GENRE_ARTIST_ALL,  mPrefs.getString(MUSIC_GENRE_ARTIST_ALL,  null));
		intent.putExtra(MUSIC_ALBUMS,  mPrefs.getString(MUSIC_ALBUMS,  null));
		intent.putExtra(MUSIC_GENRES,  mPrefs.getString(MUSIC_GENRES,  null));
		intent.putExtra(MUSIC_UNCATEGORIZED_GENRE,  mPrefs.getString(MUSIC_UNCATEGORIZED_GENRE,  null));
		intent.putExtra(ALL_MUSIC_TRACKS,  mPrefs.getString(ALL_MUSIC_TRACKS,  null));

		intent.putExtra(PHOTO_ROOT, mPrefs.getString(PHOTO_ROOT, null));
		intent.putExtra(PHOTO_CALENDARS, mPrefs.getString(PHOTO_CALENDARS, null));
        intent.putExtra(ALL_PHOTOS, mPrefs.getString(ALL_PHOTOS, null));

        intent.putExtra(EXTRA_PLUGIN_SO_PATH, mPrefs.getString(EXTRA_PLUGIN_SO_PATH, null));

		intent.putExtra(EXTRA_PLUGIN_APK_PATH, mPrefs.getString(EXTRA_PLUGIN_APK_PATH, null));
		intent.putExtra(EXTRA_PLUGIN_CLASS_NAME, mPrefs.getString(EXTRA_PLUGIN_CLASS_NAME, null));

		return intent;
	}

	/**
	 * Unregisters each observer that was created; called from onDestroy.
	 */
	private void unregisterContentObserver() {
		if (null != mVideoObserver) {
			mContentResolver.unregisterContentObserver(mVideoObserver);
		}

		if (null != mImagesObserver) {
			mContentResolver.unregisterContentObserver(mImagesObserver);
		}

		if (null != mAudioArtistsObserver) {
			mContentResolver.unregisterContentObserver(mAudioArtistsObserver);
		}

		if (null != mAudioAlbumsObserver) {
			mContentResolver.unregisterContentObserver(mAudioAlbumsObserver);
		}

		if (null != mAudioGenresObserver) {
			mContentResolver.unregisterContentObserver(mAudioGenresObserver);
		}

		if (null != mAudioMediaObserver) {
			mContentResolver.unregisterContentObserver(mAudioMediaObserver);
		}
	}

	/**
	 * Binder handed to clients. Query and setter calls forward to the static server instance on
	 * the caller's binder thread without taking mLock, and return -1 or null when no instance
	 * exists. start, stop and updateID instead spawn a thread that waits for mLock, so they return
	 * at once and the work happens after any setup or teardown that holds the lock.
	 */
	private final IDlnaDmsService.Stub mBinder = new IDlnaDmsService.Stub() {

		@Override
		public void start() {
			Thread thread = new Thread() {
				@Override
				public void run() {
					synchronized (mLock) {
						if (mDlnaDms != null) {
							mDlnaDms.start();
						}
					}
				}
			};
			thread.start();
		}

		@Override
		public void stop() {
			Thread thread = new Thread() {
				@Override
				public void run() {
					synchronized (mLock) {
						if (mDlnaDms != null) {
							mDlnaDms.stop();
						}
					}
				}
			};
			thread.start();
		}

		@Override
		public int getStatus() {
			if (mDlnaDms == null) {
				return -1;
			}
			return mDlnaDms.getStatus();
		}

		@Override
		public int setProperty(final String propName, final String value) {
			// Null or empty arguments fail before the instance check, so they throw even when no
			// server exists.
			if ((propName == null) || (propName.length() == 0)) {
				throw new IllegalArgumentException("Invalid Property name");
			}
			if ((value == null) || (value.length() == 0)) {
				throw new IllegalArgumentException("Invalid Property value");
			}
			if (mDlnaDms == null) {
				return -1;
			}
			return mDlnaDms.setProperty(propName, value);
		}

		@Override
		public String getNwIf() {
			if (mDlnaDms == null) {
				return null;
			}
			return mDlnaDms.getNwIf();
		}

		@Override
		public int setNwIf(final String nwIf) {
			if (mDlnaDms == null) {
				return -1;
			}
			return mDlnaDms.setNwIf(nwIf);
		}

		@Override
		public String getUDN() {
			if (mDlnaDms == null) {
				return null;
			}
			return mDlnaDms.getUDN();
		}

		@Override
		public int setUDN(final String uDN) {
			// Always -1: the UDN cannot be changed through the binder.
			return -1;
		}

		@Override
		public String getFN() {
			if (mDlnaDms == null) {
				return null;
			}
			return mDlnaDms.getFN();
		}

		@Override
		public int setFN(final String fN) {
			if (mDlnaDms == null) {
				return -1;
			}
			return mDlnaDms.setFN(fN);
		}

		@Override
		public int getClientCount(final int type) {
			if (mDlnaDms == null) {
				return -1;
			}
			return mDlnaDms.getClientCount(type);
		}

		@Override
		public void updateID() {
			Thread thread = new Thread() {
				@Override
				public void run() {
					synchronized (mLock) {
						if (mDlnaDms != null) {
							mDlnaDms.updateID();
						}
					}
				}
			};
			thread.start();
		}

		@Override
		public int addClient(final byte[] cliInfDat) {
			if (mDlnaDms == null) {
				return -1;
			}
			// The byte array is decoded into a ClientInfo before being passed on; add, remove and
			// update use the same conversion.
			final ClientInfo clientInfo = ClientInfo.blob2ClientInfo(cliInfDat);
			return mDlnaDms.addClient(clientInfo);
		}

		@Override
		public int removeClient(final byte[] cliInfDat) {
			if (mDlnaDms == null) {
				return -1;
			}
			final ClientInfo clientInfo = ClientInfo.blob2ClientInfo(cliInfDat);
			return mDlnaDms.removeClient(clientInfo);
		}

		@Override
		public int updateClient(final byte[] cliInfDat) {
			if (mDlnaDms == null) {
				return -1;
			}
			final ClientInfo clientInfo = ClientInfo.blob2ClientInfo(cliInfDat);
			return mDlnaDms.updateClient(clientInfo);
		}

		@Override
		public byte[] getClientInfo(final int type, final int index) {
			if (mDlnaDms == null) {
				return null;
			}
			// The index is checked against the current count for that type; for example, with 3
			// clients, indices 0 to 2 pass and 3 throws IllegalArgumentException.
			final int count = mDlnaDms.getClientCount(type);
			if ((index < 0) || (count <= index)) {
				throw new IllegalArgumentException("Index out of range: " + index);
			}
			final ClientInfo info = mDlnaDms.getClientInfo(type, index);
			return info.toByteArray();
		}

		@Override
		public int getRegMode() {
			if (mDlnaDms == null) {
				return -1;
			}
			return mDlnaDms.getRegMode();
		}

		@Override
		public void setRegMode(final int type) {
			if (mDlnaDms == null) {
				return;
			}
			mDlnaDms.setRegMode(type);
		}

		@Override
		public int setCDSObject(final byte[] cdsInfDat) {
			// Here the blob is decoded before the null check, unlike the client methods.
			final CdsInfo cdsInfo = CdsInfo.blob2CdsInfo(cdsInfDat);
			if (mDlnaDms == null) {
				return -1;
			}
			return mDlnaDms.setCDSObject(cdsInfo);
		}

		@Override
        public int setPluginProperty(final String propName, final String value) {
			if (mDlnaDms == null) {
				return -1;
			}
            // The server instance only gates this call; the property goes to the plugin class that
            // PluginUtil loads.
            return PluginUtil.setPluginProperty(DlnaDmsService.this.getApplicationContext(), propName, value);
        }
	};

	/**
	 * Status loop run on mDmsThread: every second it passes the application context and mCallback
	 * to dlnadmsUpdateDmsStatus. It stops when mRunning turns false, when interrupted during the
	 * sleep, or when the instance has been cleared.
	 */
	private Runnable mDmsTask = new Runnable() {
		@Override
		public void run() {
			while (mRunning) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
				if (mDlnaDms == null) {
					break;
				}
				mDlnaDms.dlnadmsUpdateDmsStatus(getApplicationContext(), mCallback);
			}
		}
	};

	/**
	 * Access-check loop run on mDmsAccessCheckThread: it calls dlnadmsAccessCheckSync back to back
	 * with no delay of its own, and stops only once mRunning is false or the instance is gone;
	 * onDestroy's teardown clears mRunning before interrupting and joining this thread.
	 */
	private Runnable mDmsAccessCheckSyncTask = new Runnable() {
		@Override
		public void run() {
		    Context c = DlnaDmsService.this.getApplicationContext();
			while (mRunning && mDlnaDms != null) {
				mDlnaDms.dlnadmsAccessCheckSync(c, mAccessCheckCallback);
			}
		}
	};

	@Override
	public IBinder onBind(final Intent intent) {
		synchronized (mLock) {
			return mBinder;
		}
	}

	/**
	 * Unregisters the receiver and observers, then tears down on a new thread that takes mLock: it
	 * clears mRunning, removes both callbacks, stops and joins the two loop threads, then
	 * finalizes and drops the shared instance. super.onDestroy runs without waiting for that
	 * thread.
	 */
	@Override
	public void onDestroy() {
		if (mTimeZoneChangedReceiver != null) {
			// Unregistering a receiver that is not registered raises IllegalArgumentException,
			// which is logged and ignored here.
			try {
				unregisterReceiver(mTimeZoneChangedReceiver);
				unregisterContentObserver();
			} catch (final IllegalArgumentException e) {
				Log.d(TAG, "Not registed exception");
			}
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				synchronized (mLock) {
					// Cleared first, so both loops see their stop condition when their threads are
					// interrupted below.
					mRunning = false;
					if (mDlnaDms != null) {
						mDlnaDms.dlnadmsRemoveDmsCallback();
						mDlnaDms.removeDmsSearchCallback();
					}
					if (mDmsAccessCheckThread != null) {
						mDmsAccessCheckThread.interrupt();
						try {
							mDmsAccessCheckThread.join();
						} catch (InterruptedException e) {
							// Do nothing.
						}
						mDmsAccessCheckThread = null;
					}
					if (mDmsThread != null) {
						mDmsThread.interrupt();
						try {
							mDmsThread.join();
						} catch (InterruptedException e) {
							// Do nothing.
						}
						mDmsThread = null;
					}
					if (mDlnaDms != null) {
						// Releases the server, then drops the static reference so the binder
						// methods and loops see null and do nothing further.
						mDlnaDms.finalize();
						mDlnaDms = null;
					}
				}
			}
		};
		thread.start();
		super.onDestroy();
	}

	/**
	 * Each start request runs initDlnaInstances on the calling thread and does the rest on a new
	 * worker thread under mLock. The first request while stopped registers callbacks, applies
	 * extras and starts both loop threads; every request, first or not, makes sure the observers
	 * are registered and honours auto_start.
	 */
	@Override
	public void onStart(final Intent intent, final int startId) {
		initDlnaInstances();
		// Local class that carries the intent, which is null on an automatic restart, into the
		// worker thread.
		class ParameterizedRunner implements Runnable {
			private Intent mIntent;

			public ParameterizedRunner(Intent intent){
				mIntent = intent;
			}

			@Override
			public void run() {
				synchronized (mLock) {
					if (mRunning == false) {
						if (mDlnaDms == null) {
							return;
						}
						// The callbacks must exist before handleExtras and the loops run, since
						// the loops hand these objects to the server.
						mCallback = new DmsStatusCallback();
						mAccessCheckCallback = new DmsAccessCheckCallback();
						mDlnaDms.dlnadmsAddDmsCallback(mHueyMediaHandler);
						mDlnaDms.dlnadmsAddDmsSearchCallback(mHueySearchMediator);
						// handleExtras may already have set mRunning; it is set again here for the
						// case with no extras.
						DlnaDmsService.this.handleExtras(mIntent);
						mRunning = true;
						mDmsThread = new Thread(null, mDmsTask, "DmsService");
						mDmsThread.start();

						mDmsAccessCheckThread = new Thread(null, mDmsAccessCheckSyncTask, "DmsService");
						mDmsAccessCheckThread.start();

					}

					registerContentObserver();
					if (mIntent != null) {
						final boolean autoStart = mIntent.getBooleanExtra(EXTRA_AUTO_START, false);
						if (autoStart == true) {
							try {
								mBinder.start();
							} catch (RemoteException ex) {
								// do nothing.
							}
						}
					}
				}
			}
		}
		new Thread(new ParameterizedRunner(intent)).start();
	}

	/**
	 * Any of the three time actions triggers setTimezone; the filter built in initDlnaInstances
	 * admits only these three.
	 */
	private BroadcastReceiver mTimeZoneChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIME_CHANGED)
				|| action.equals(Intent.ACTION_DATE_CHANGED)
				|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				setTimezone();
			}
		}
	};

	/**
	 * Logs the current default time zone and, once both the media handler and the search mediator
	 * exist, asks the server to update its ID; if either is missing it logs an error and stops. It
	 * does not take mLock.
	 */
	public void setTimezone() {
		if (mHueyMediaHandler == null) {
			Log.e(TAG, "setTimezone: mHueyMediaHandler is null");
			return ;
		}

		TimeZone tz = TimeZone.getDefault();
        Log.d(TAG, "[for DEBUG] TimeZone ID: " + tz.getID());
        Log.d(TAG, "[for DEBUG] TimeZone Name: " + tz.getDisplayName());
        Log.d(TAG, "[for DEBUG] TimeZone Offset: " + Long.toString(tz.getRawOffset()));

        if (mHueySearchMediator == null) {
        	Log.e(TAG, "setTimezone: mHueySearchMediator is null");
        	return ;
        }

        if (mDlnaDms != null) {
        	mDlnaDms.updateID();
        }
	}

	/**
	 * Loads the plugin class lazily from the APK path and class name that handleExtras set, and
	 * caches it in a static field for the rest of the process.
	 */
	static class PluginUtil {
		private static Class<?> sPluginClass;

		/**
		 * Returns the cached class when present. Otherwise it returns null while either the path
		 * or the name is unset, or when the load fails; a failed load is tried again on the next
		 * call because nothing is cached.
		 */
		private static Class<?> checkClass(final Context context) {
			if (sPluginClass != null) {
				return sPluginClass;
			}
			String path = getPluginApkPath();
			if (path == null) {
				return null;
			}
			String className = getPluginClassName();
			if (className == null) {
				return null;
			}
			Class<?> myClass = HueyDLL.loadClass(context, path, className);
			if (myClass == null) {
				return null;
			}
			sPluginClass = myClass;
			return myClass;
		}

        /**
         * Returns -1 when no plugin class is available; otherwise returns the result of invoking
         * the plugin's setProperty with the given name and value.
         */
        public static int setPluginProperty(final Context context, final String propName, final String value) {
            Class<?> myClass = PluginUtil.checkClass(context);
            if (myClass == null) {
                return -1;
            }
            return HueyDLL.invokeMethod3(context, myClass,
                                        "setProperty", propName, value);
        }
	}

}
