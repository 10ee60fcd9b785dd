/*
 * Runs the on-device DLNA media server service and gives clients a Content Directory client that
 * points at it. startDms starts the service with an intent holding plugin paths, the document root
 * and localized container titles, retrying on failure. It then binds, and the interface arrives
 * asynchronously in onServiceConnected. createCdsClient returns null until that binding exists.
 * The "host:port" string used in resource URLs is cached statically under the class lock and
 * cleared on Wi-Fi connect or disconnect and on stopDms.
 */
package com.draratro.songpal.app.protocol.upnp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.huey.dlna.DlnaDmsService;
import com.draratro.huey.dlna.IDlnaDmsService;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.upnp.client.SoapOptions;
import com.draratro.songpal.upnp.client.cds.CdsClient;
import com.draratro.songpal.upnp.device.ServiceType;
import com.draratro.songpal.upnp.device.UpnpService;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.Locale;

public class MobileContentsProvider {

	public interface CdsTitleProvider {
		String getArtistsTitle();
		String getAllTracksTitle();
		String getGenresTitle();
		String getAlbumsTitle();
	}

	/**
	 * Each call reads the string afresh from the application context, so the current locale is
	 * used when the intent is built.
	 */
	public static final CdsTitleProvider TITLE_PROVIDER = new CdsTitleProvider() {
		@Override
		public String getArtistsTitle() {
			return SongPal.getContext().getString(R.string.s6);
		}

		@Override
		public String getAllTracksTitle() {
			return SongPal.getContext().getString(R.string.r6);
		}

		@Override
		public String getGenresTitle() {
			return SongPal.getContext().getString(R.string.t6);
		}

		@Override
		public String getAlbumsTitle() {
			return SongPal.getContext().getString(R.string.q6);
		}
	};

	private final static String TAG = MobileContentsProvider.class.getSimpleName();
	/**
	 * Slash-separated form of the plugin class name; "a.b.C" becomes "a/b/C".
	 */
	private final static String pluginClassName = HueyDmsPlugin.class.getName().replace(".", "/");

	private final Context context;
	private final CdsTitleProvider titleProvider;
	private ConnectionReceiver connectionReceiver;

	public MobileContentsProvider(Context context, CdsTitleProvider titleProvider) {
		super();
		this.context = context;
		this.titleProvider = titleProvider;
	}

	/**
	 * Set when the binding connects and cleared on disconnect or by stopDms; most methods read it
	 * under lock.
	 */
	private IDlnaDmsService dmsService;
	/**
	 * Records that bindService was requested, so stopDms unbinds and stops the service only once.
	 */
	private boolean bound;
	private final Object lock = new Object();
	/**
	 * Static, so every instance shares it; guarded by the MobileContentsProvider class monitor.
	 */
	private static String cachedHostPort;

	/**
	 * When the assets are out of date they are copied into the document root first; a copy failure
	 * is only logged and the intent is still returned.
	 */
	private Intent createDmsIntent(Context context) {
		final String networkInterface = PushUtils.getActiveInterfaceName(context);
		final String pluginFolder = context.getApplicationContext().getApplicationInfo().nativeLibraryDir;
		final String documentRoot = PushUtils.getFilesDirPath(context);
		if (!PushUtils.isVersionUpToDate(context)) {
			try {
				PushUtils.copyHueyAssets(context, documentRoot);
			} catch (IOException e) {
				SpLog.logException(TAG, e);
			}
		}

		Intent intent = new Intent(context.getApplicationContext(), DlnaDmsService.class);
		intent.putExtra("plugin_so_path", pluginFolder + "/libhuey_dms_plugin.so");
		intent.putExtra("plugin_apk_path", context.getApplicationInfo().sourceDir);
		intent.putExtra("plugin_class_name", pluginClassName);
		intent.putExtra(DlnaDmsService.FRIENDLY_NAME, "");
		intent.putExtra(DlnaDmsService.NETWORK_INTERFACE, networkInterface);
		intent.putExtra(DlnaDmsService.DOCUMENT_ROOT, documentRoot);
		intent.putExtra(DlnaDmsService.UDN_BASE_FORMAT, "uuid:12345678-1234-1010-8000-%-12s");
		intent.putExtra(DlnaDmsService.XAV_SERVER_INFO_AV, "5.0");
		intent.putExtra(DlnaDmsService.XAV_SERVER_INFO_CN, "Example Vendor");
		intent.putExtra(DlnaDmsService.XAV_SERVER_INFO_MN, "SongPal");
		intent.putExtra(DlnaDmsService.XAV_SERVER_INFO_MV, "7.7.0");
		intent.putExtra(DlnaDmsService.MUSIC_ARTISTS, titleProvider.getArtistsTitle());
		intent.putExtra(DlnaDmsService.MUSIC_ALBUMS, titleProvider.getAlbumsTitle());
		intent.putExtra(DlnaDmsService.MUSIC_GENRES, titleProvider.getGenresTitle());
		intent.putExtra(DlnaDmsService.ALL_MUSIC_TRACKS, titleProvider.getAllTracksTitle());
		intent.putExtra(DlnaDmsService.MUSIC_ARTIST_ALL, titleProvider.getAllTracksTitle());
		intent.putExtra(DlnaDmsService.MUSIC_GENRE_ARTIST_ALL, titleProvider.getAllTracksTitle());
		intent.putExtra(DlnaDmsService.MUSIC_GENRE_ALL, titleProvider.getAllTracksTitle());
		intent.putExtra(DlnaDmsService.MUSIC_GENRE_ALL_ARTIST, titleProvider.getAlbumsTitle());
		intent.putExtra("auto_start", false);
		return intent;
	}

	public static String getLocalAddress() {
		return PushUtils.getMusicRootId();
	}

	public static String getDeviceId() {
		return PushUtils.getIdPrefix();
	}

	/**
	 * Lazily caches the network id with port 61151; with network id X the result is "X:61151"
	 * until the cache is cleared.
	 */
	public static String getHostAddress(Context context) {
		synchronized (MobileContentsProvider.class) {
			if (cachedHostPort == null) {
				cachedHostPort = PushUtils.getNetworkId(context) + ":61151";
			}
			return cachedHostPort;
		}
	}

	/**
	 * startDms passes 2, so the service start is attempted at most three times: the first call,
	 * then retries with counts 1 and 0, each 200 ms apart.
	 */
	private void retryStartService(final Context context, final int remainingRetryCount) {
		startDmsService(context, remainingRetryCount - 1);
	}

  /**
   * Does nothing when dmsService is null. This runs without holding lock.
   */
  private void startDmsIfStopped() {
    // Copying the field to a local keeps a concurrent disconnect from nulling it between the check
    // and the calls.
    final IDlnaDmsService service = dmsService;
    if (service == null) {
      return;
    }
    try {
    	if (service.getStatus() != 2) {
    		service.start();
    	}
    } catch (RemoteException e) {
			SpLog.logException(TAG, e);
		}
  }

  private void startDmsService(final Context context, int retryCount) {
		try {
			context.startService(createDmsIntent(context));
		} catch (IllegalStateException e) {
			SpLog.warn(TAG, "Failed to startService(DlnaDmsService)");
			if (retryCount > 0) {
				// new Handler() uses the calling thread's Looper, so the retry runs on that thread
				// and the caller must have a Looper.
				new Handler().postDelayed(() -> retryStartService(context, retryCount), 200);
			}
		}
	}

	/**
	 * Returns null when there is no network id or the service is not yet bound. If the daemon is
	 * not running it is started once, and the status is checked again before the client is built.
	 */
	public CdsClient createCdsClient() {
		String netIf = PushUtils.getNetworkId(context);
		if (netIf == null || dmsService == null) {
			return null;
		} else if (!isDmsRunning()) {
			startDmsIfStopped();
		}

		if (isDmsRunning()) {
			return HueyDmsCdsClient.create(netIf);
		} else {
			return null;
		}
	}

  /**
   * A status of 2 is treated as running; any other value, a null service or a RemoteException
   * gives false.
   */
  public boolean isDmsRunning() {
    synchronized (lock) {
      if (dmsService == null) {
        return false;
      }
      try {
        int status = dmsService.getStatus();
        SpLog.info(TAG, "DMS daemon status: " + status);
        return (status == 2);
      } catch (RemoteException e) {
        SpLog.logException(TAG, e);
        SpLog.error(TAG, "Failed to get dms daemon status");
      }
    }
    return false;
  }

	/**
	 * Binding and the start attempt happen only while no interface is held; the Wi-Fi receiver is
	 * registered once and kept until stopDms.
	 */
	public void startDms() {
		SpLog.info(TAG, "Start DMS requested");

		synchronized (lock) {
			if (dmsService == null) {
				startDmsService(context, 2);
				context.bindService(new Intent(context, DlnaDmsService.class), serviceConnection,
						Context.BIND_AUTO_CREATE);
				bound = true;
			}
		}

		if (connectionReceiver == null) {
			connectionReceiver = new ConnectionReceiver();
			IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			context.registerReceiver(connectionReceiver, filter);
		}
	}

  /**
   * Stops the daemon, then unbinds and stops the service if bound, and drops the interface. The
   * receiver is unregistered and the host cache cleared only when a receiver was registered.
   */
  public synchronized void stopDms() {
    SpLog.info(TAG, "Stop DMS requested");

    synchronized (lock) {
      if (dmsService != null) {
        try {
          dmsService.stop();
        } catch (RemoteException e) {
          SpLog.logException(TAG, e);
        }
      }
      if (bound) {
        context.unbindService(serviceConnection);
        context.stopService(new Intent(context, DlnaDmsService.class));
        bound = false;
      }
      dmsService = null;
    }

    if (connectionReceiver != null) {
      context.unregisterReceiver(connectionReceiver);
      connectionReceiver = null;

      synchronized (MobileContentsProvider.class) {
        cachedHostPort = null;
      }
    }
  }

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			SpLog.debug(TAG, "ServiceConnection#onServiceConnected(): " + name);
			// The daemon is started as soon as the binding connects, so callers of isDmsRunning
			// see it running without further calls.
			dmsService = IDlnaDmsService.Stub.asInterface(service);
			try {
				dmsService.start();
				SpLog.debug(TAG, "Service runningState: " + dmsService.getStatus());
			} catch (RemoteException e) {
				SpLog.logException(TAG, e);
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			SpLog.debug(TAG, "service disconnected");
			dmsService = null;
		}};

	/**
	 * Only CONNECTED and DISCONNECTED clear the cache; intermediate states keep the old host
	 * address.
	 */
	private class ConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo != null) {
					NetworkInfo.State state = networkInfo.getState();
					switch (state) {
					case CONNECTED:
					case DISCONNECTED:
						// The host address is resolved again on next use.
						synchronized (MobileContentsProvider.class) {
							cachedHostPort = null;
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds the service description locally from fixed paths on port 65321 of the given address
	 * instead of discovering it.
	 */
	private static class HueyDmsCdsClient extends CdsClient {

		HueyDmsCdsClient(UpnpService upnpService, SoapOptions options) {
			super(upnpService, options);
		}

		static HueyDmsCdsClient create(String netIf) {
			return new HueyDmsCdsClient(buildUpnpService(netIf), new SoapOptions.Builder().build());
		}

		static UpnpService buildUpnpService(String netIf) {
			final String baseUrl = String.format(Locale.US, "http://%s:%d", netIf,
					65321);
			return new UpnpService.Builder()
					.setServiceType(new ServiceType("urn:schemas-upnp-org:service:ContentDirectory:1"))
					.setServiceId("urn:upnp-org:serviceId:ContentDirectory")
					.setScpdUrl(baseUrl + "/ContentDirectorySCPD.xml")
					.setControlUrl(baseUrl + "/upnp/control/ContentDirectory")
					.setEventSubUrl(baseUrl + "/upnp/event/ContentDirectory").build();
		}
	}
}
