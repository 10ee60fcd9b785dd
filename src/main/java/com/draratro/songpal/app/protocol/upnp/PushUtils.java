/*
 * Writes a description of fixed UPnP music containers, copies the bundled huey assets into the
 * app's files directory, and picks the network interface and address to use. copyHueyAssets first
 * calls writeContainerFile, which renders five Container entries into container.txt, and then
 * copies each file under the huey asset folder. isVersionUpToDate compares the bundled
 * huey/version.txt with the copy in the files directory. getNetworkId resolves an IP address
 * through getActiveInterfaceName, which prefers a non-Wi-Fi interface when the active network is
 * Ethernet and otherwise uses getWifiInterfaceName.
 */
package com.draratro.songpal.app.protocol.upnp;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.NwUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

class PushUtils {
    private static final String logTag = PushUtils.class.getName();

    /**
     * Only the huey asset listing can throw out of this method, because writeContainerFile logs
     * its own errors. A failure on one asset is logged and skipped, so the rest are still copied.
     * Since isVersionUpToDate reads huey/version.txt, copying that asset puts the file it compares
     * against into filesDir.
     */
    static void copyHueyAssets(final Context context, final String filesDir) throws IOException {
        writeContainerFile(filesDir);

        final AssetManager am = context.getResources().getAssets();
        final String[] assets = am.list("huey");

        for (int i = 0; i < assets.length; i++) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                inputStream = am.open("huey/" + assets[i]);
                // Each asset keeps its bare name, so files land flat in filesDir, and
                // FileOutputStream truncates any existing file of that name.
                File outputFile = new File(filesDir, assets[i]);
                fileOutputStream = new FileOutputStream(outputFile);

                final byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                }

                // These flags are set only after a complete copy; an exception skips them and
                // leaves the partly written file in place.
                outputFile.setReadable(true);
                outputFile.setWritable(true);
            } catch (final IOException ex) {
                SpLog.warn(logTag, "Skip: " + assets[i]);
            } finally {
                IOUtil.closeQuietly(inputStream);
                IOUtil.closeQuietly(fileOutputStream);
            }
        }
    }

    /**
     * Builds one root entry, MusicRoot under parent 0, and four children under MusicRoot. The ids
     * here are bare: toXml prefixes both id and parent with songpal_, so the root becomes
     * songpal_MusicRoot, which matches getMusicRootId.
     */
    private static Container[] createContainers() {
        final String musicRootId = "MusicRoot";
        final String musicSubIdPrefix = "Music";
        final String rootId = "0";
        final String emptyStr = "";

        final Container[] containers = new Container[5];
        containers[0] = new Container(musicRootId, rootId, "Music", emptyStr);
        containers[1] = new Container(musicSubIdPrefix + "Artists", musicRootId, "All Artists", "musicAllArtists");
        containers[2] = new Container(musicSubIdPrefix + "Albums", musicRootId, "All Albums", "musicAllAlbums");
        containers[3] = new Container(musicSubIdPrefix + "Genres", musicRootId, "All Genres", "musicAllGenres");
        containers[4] = new Container("AllMusicTracks", musicRootId, "All Music", "musicAllItems");

        return containers;
    }

    static String getFilesDirPath(final Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns the Wi-Fi interface name unless the active network is Ethernet. In that case it
     * returns the first name from NwUtil.getInterfaceNames that differs from the Wi-Fi name. If
     * none differs, the result is the Wi-Fi name, which may be null. TextUtils.equals accepts a
     * null Wi-Fi name, and then the first listed interface wins.
     */
    static String getActiveInterfaceName(final Context context) {
        final String interfaceName = getWifiInterfaceName(context);

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            for (final String availableInterface : NwUtil.getInterfaceNames()) {
                if (!TextUtils.equals(interfaceName, availableInterface)) {
                    return availableInterface;
                }
            }
        }

        return interfaceName;
    }

    /**
     * The name passed on may be null when no Wi-Fi interface was found; the result is whatever
     * NwUtil.getIpAddress reports for it.
     */
    static String getNetworkId(final Context context) {
        final String interfaceName = PushUtils.getActiveInterfaceName(context);
        return NwUtil.getIpAddress(interfaceName);
    }

    static String getMusicRootId() {
        return getIdPrefix() + "MusicRoot";
    }

    static String getIdPrefix() {
        return "songpal_";
    }

    /**
     * Looks up the Wi-Fi interface first by its IP address and then, failing that, by its MAC
     * address. Null means no interface was identified: the service or connection info is missing,
     * the lookups failed, or no MAC is available.
     */
    static String getWifiInterfaceName(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            return null;
        }

        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }

        // check usable NetworkInterface
        final int ipAddr = wifiInfo.getIpAddress();
        if (ipAddr != 0) {
            // WifiInfo keeps the first octet in the low byte, so octets are taken from the bottom
            // up; for example 0x0100A8C0 gives 192.168.0.1. Masking with 0xff keeps each octet
            // between 0 and 255 even when the int is negative.
            String ipAddrString = (ipAddr & 0xff) + "." + (ipAddr >> 8 & 0xff) + "."
                    + (ipAddr >> 16 & 0xff) + "." + (ipAddr >> 24 & 0xff);
            try {
                final InetAddress inetAddress = InetAddress.getByName(ipAddrString);
                final NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                if (networkInterface != null) {
                    return networkInterface.getName();
                }
            } catch (SocketException ex) {
                // A failed lookup is only logged, and the MAC search below still runs.
                SpLog.logException(logTag, ex);
            } catch (UnknownHostException ex) {
                SpLog.logException(logTag, ex);
            }
        }

        // If IP address is not assigned, we will go through all the interfaces and grab the one with the MAC address.
        // In Android S and later, we no longer have access to MAC address by API.
        // So, this path returns no interface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return null;
        }

        final String wifiMacAddress = wifiInfo.getMacAddress();
        if (TextUtils.isEmpty(wifiMacAddress)) {
            return null;
        }

        try {
            final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (final NetworkInterface networkInterface : interfaces) {
                final byte[] addr = networkInterface.getHardwareAddress();
                if (addr == null) {
                    continue;
                }

                // Formats the hardware address as two-digit lowercase hex pairs joined by colons,
                // such as 0a:1b:2c:3d:4e:5f, which is the 17 characters reserved. %02x prints a
                // negative byte as its unsigned value, and the match below ignores case.
                final StringBuilder buf = new StringBuilder(17);
                for (final byte octet : addr) {
                    if (buf.length() > 0) {
                        buf.append(":");
                    }
                    buf.append(String.format("%02x", octet));
                }
                if (wifiMacAddress.equalsIgnoreCase(buf.toString())) {
                    return networkInterface.getName();
                }
            }
        } catch (SocketException ex) {
            SpLog.logException(logTag, ex);
        }

        return null;
    }

    /**
     * Returns true only when both files are read and their decoded text is equal. Any IOException
     * gives false, including the case where version.txt has not yet been copied to the files
     * directory.
     */
    static boolean isVersionUpToDate(Context context) {
        final AssetManager am = context.getResources().getAssets();
        final File versionFile = new File(getFilesDirPath(context), "version.txt");

        InputStream assetsIn = null;
        FileInputStream sdcardIn = null;

        try {
            assetsIn = am.open("huey/version.txt");
            final String assetsVersion = readAsString(assetsIn);
            sdcardIn = new FileInputStream(versionFile);
            final String storageVersion = readAsString(sdcardIn);
            return TextUtils.equals(assetsVersion, storageVersion);
        } catch (final IOException ex) {
            return false;
        } finally {
            IOUtil.closeQuietly(assetsIn);
            IOUtil.closeQuietly(sdcardIn);
        }
    }

    /**
     * Reads to end of stream, closes the stream, and decodes the bytes with Utf8.decode; the
     * caller's finally block closes the same stream again.
     */
    private static String readAsString(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[1024];
        int size;
        while ((size = in.read(buf)) > 0) {
            out.write(buf, 0, size);
        }

        in.close();
        return Utf8.decode(out.toByteArray());
    }

    /**
     * Concatenates each container's text, logs it, and overwrites container.txt in filesDir.
     * getBytes() encodes with the platform default charset, and write errors are logged rather
     * than thrown.
     */
    static void writeContainerFile(final String filesDir) {
        FileOutputStream fileOutputStream = null;
        try {
            final StringBuffer containerBuffer = new StringBuffer();
            final Container[] containers = createContainers();
            for (final Container container : containers) {
                containerBuffer.append(Container.formatContainer(container));
            }

            SpLog.debug(logTag, containerBuffer.toString());
            File outputFile = new File(filesDir, "container.txt");
            fileOutputStream = new FileOutputStream(outputFile);
            fileOutputStream.write(containerBuffer.toString().getBytes());
            outputFile.setWritable(true);
            outputFile.setReadable(true);


        } catch (IOException e) {
            SpLog.logException(logTag, e);
        } finally {
            IOUtil.closeQuietly(fileOutputStream);
        }
    }

    private static class Container {
        private String id;
        private String parentId;
        private String title;
        private String containerClass;

        private Container(final String id, final String parentId, final String title, final String containerClass) {
            this.id = id;
            this.parentId = parentId;
            this.title = title;
            this.containerClass = containerClass;
        }

        static String formatContainer(final Container container) {
            return container.toXml();
        }

        private String toXml() {
            final String idPrefix = getIdPrefix();
            final String CONTAINER_TEMPLATE = "{%n" +
                    "    @id=%s%s%n" +
                    "    @parentID=%s%s%n" +
                    "    @restricted=1%n" +
                    "    dc:title=%s%n" +
                    "    upnp:class=object.container%n" +
                    "    av:mediaClass=M%n" +
                    "    av:containerClass=%s%n" +
                    "}%n";
            return String.format(CONTAINER_TEMPLATE, idPrefix, id, idPrefix, parentId, title, containerClass);
        }
    }
}
