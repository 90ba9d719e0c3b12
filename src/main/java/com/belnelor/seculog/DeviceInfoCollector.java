/*
 * Collects the value of each IxLogCommnad from Android system services, Build constants, files and
 * the network, and hashes the device id with a caller's stamp. getCommandValue passes a command to
 * readValue, which picks the source, then turns an empty result or a SecurityException or
 * IOException into "NULL", so callers never see null. getInstance shares one collector per
 * application context. The search-package list and the public-address switch live on that
 * collector, and readValue reads them at call time, so they must be set before the values are
 * read. The public-address lookup races a fetcher thread against a monitor thread and stops
 * whichever is still running.
 */
package com.belnelor.seculog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belnelor.ixSmart.cryptolite.digest.SHA256Digest;
import com.belnelor.ixSmart.util.HexUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Reads each log field from the device; a value that is missing or refused is "NULL".
 */
final class DeviceInfoCollector {

    /**
     * Default lookup address; lookupNatAddress reads the system property seculog.nat.url on each
     * call and uses it instead when set, as the tests do.
     */
    private static final String NAT_URL = "https://api.ipify.org";
    /** Release names from API level 14 on **/
    private static final String[] CODE_NAMES = { "Ice Cream Sandwich", "Ice Cream Sandwich", "Jelly Bean",
            "Jelly Bean", "Jelly Bean", "KitKat", "KitKat", "Lollipop", "Lollipop", "Marshmallow", "Nougat",
            "Nougat", "Oreo", "Oreo", "Pie", "Quince Tart", "Red Velvet Cake", "Snow Cone", "Snow Cone",
            "Tiramisu", "Upside Down Cake", "Vanilla Ice Cream" };

    /**
     * The shared collector, replaced whenever getInstance gets a different application context, so
     * the search packages and the NAT switch set on the old one are lost.
     */
    private static DeviceInfoCollector instance;

    private final Context context;
    private final TelephonyManager phone;
    /**
     * Comma-separated package names read by FLAG_SEARCH_APP; null or empty makes that field
     * "NULL".
     */
    private String searchPackage;
    /**
     * Off by default, so IP_NAT reads "NULL" and no request is made until
     * setNatLookupEnabled(true).
     */
    private boolean natLookupEnabled = false;

    private DeviceInfoCollector(Context context) {
        this.context = context;
        this.phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Synchronized, so concurrent first calls build a single collector; only the application
     * context is stored, never the caller's own context.
     */
    static synchronized DeviceInfoCollector getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Reference comparison: a different application object, as a fresh test application gives,
        // yields a new collector.
        if( instance == null || instance.context != appContext )
            instance = new DeviceInfoCollector(appContext);
        return instance;
    }

    void setSearchPackage(String packages) {
        this.searchPackage = packages;
    }

    void setNatLookupEnabled(boolean flag) {
        this.natLookupEnabled = flag;
    }

    String getAppVersion() {
        try {
            // versionName of this app's own package; a null or empty name and a
            // NameNotFoundException both give "NULL".
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return TextUtils.isEmpty(version) ? "NULL" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "NULL";
        }
    }

    /**
     * SHA-256 over the UTF-8 bytes of the device id followed by the stamp, as hex; the same stamp
     * gives the same hash, and changing the stamp by one second changes it, as the tests check.
     */
    String getDeviceHash(String stamp) {
        String source = DeviceUuid.getDeviceId3(context) + stamp;
        return HexUtils.toHexString( SHA256Digest.encode(source.getBytes(StandardCharsets.UTF_8)) );
    }

    String getCommandValue(IxLogCommnad command) {
        String value;
        try {
            // SecurityException covers a refused permission, such as reading the phone number
            // without READ_PHONE_STATE; IOException covers interface and /proc/net/route reads.
            value = readValue(command);
        } catch (SecurityException | IOException e) {
            value = null;
        }
        return TextUtils.isEmpty(value) ? "NULL" : value;
    }

    private String readValue(IxLogCommnad command) throws IOException {
        switch (command) {
            case OS_MOBILE: return "AN";
            case UUID: return DeviceUuid.getDeviceId3(context);
            case INSTALL_ID: return installId();
            case OS_VERSION: return Build.VERSION.RELEASE;
            case OS_CODE_NAME:
                // API 14 maps to index 0, so API 21 gives index 7, "Lollipop", and API 35 gives
                // index 21, the last entry; anything below 14 or past the table gives null, so
                // "NULL".
                int index = Build.VERSION.SDK_INT - 14;
                return (index < 0 || index >= CODE_NAMES.length) ? null : CODE_NAMES[index];
            case MANUFACTURER: return Build.MANUFACTURER;
            case MODEL: return Build.MODEL;
            // TelephonyManager constants written as decimal text, like the other numeric telephony
            // fields.
            case CALL_STATE: return String.valueOf(phone.getCallState());
            case DATA_STATE: return String.valueOf(phone.getDataState());
            case DEVICE_ID: return phone.getDeviceId();
            case PHONE_NUMBER: return phone.getLine1Number();
            case NET_COUNTRY_CODE: return phone.getNetworkCountryIso();
            case SIM_COUNTRY_CODE: return phone.getSimCountryIso();
            case NET_OP_CODE: return phone.getNetworkOperator();
            case NET_OP_CODE_NAME: return phone.getNetworkOperatorName();
            case SIM_OP_CODE: return phone.getSimOperator();
            case SIM_OP_CODE_NAME: return phone.getSimOperatorName();
            case NETWORK_TYPE: return String.valueOf(phone.getNetworkType());
            case PHONE_TYPE: return String.valueOf(phone.getPhoneType());
            case SIM_SERIAL_NUMBER: return phone.getSimSerialNumber();
            case SIM_STATE: return String.valueOf(phone.getSimState());
            case SUBSCRIBER_ID: return phone.getSubscriberId();
            case CONN_NETWORK:
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // The ConnectivityManager type as decimal text, for example "1" for Wi-Fi; no
                // active network or a disconnected one gives null.
                return (network != null && network.isConnected()) ? String.valueOf(network.getType()) : null;
            case MAC_ADDRESS: return macAddress();
            case IS_ROOTING: return isRooted() ? "Y" : "N";
            case FLAG_SEARCH_APP: return searchApp();
            case OS_LOCALE: return Locale.getDefault().toString();
            case IP_ETH0: return ipv4Address("eth0");
            case IP_ETH1: return ipv4Address("eth1");
            case GIP_ETH0: return gateway("eth0");
            case GIP_ETH1: return gateway("eth1");
            // The network lookup runs only when enabled; otherwise the field is null and so
            // "NULL".
            case IP_NAT: return natLookupEnabled ? lookupNatAddress() : null;
            case INDUSTRIAL_DESIGN: return Build.DEVICE;
            case OVERALL_PRODUCT: return Build.PRODUCT;
            default: return null;
        }
    }

    /**
     * Synchronized so two threads can't both generate and store different ids; commit writes
     * before the id is returned, and the same id comes back until the app's preferences are
     * cleared.
     */
    private synchronized String installId() {
        SharedPreferences prefs = context.getSharedPreferences("zix_pref", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if( id == null ) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).commit();
        }
        return id;
    }

    private static String macAddress() throws IOException {
        // Takes the first interface, in the order the system lists them, that is up, not loopback
        // and has a six-byte hardware address; %02X prints each Byte as unsigned, so -1 gives
        // "FF".
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = network.getHardwareAddress();
            if( network.isUp() && !network.isLoopback() && mac != null && mac.length == 6 )
                return String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
        }
        return null;
    }

    private static boolean isRooted() {
        // A su file in any of these directories counts as rooted; otherwise build tags containing
        // test-keys do.
        for (String dir : new String[]{ "/system/bin", "/system/xbin", "/sbin" }) {
            if( new File(dir, "su").exists() ) return true;
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    private String searchApp() {
        if( TextUtils.isEmpty(searchPackage) ) return null;
        // Each name is trimmed, so "a, b" finds b; the first installed name gives "Y", and "N"
        // only when none are installed.
        for (String name : searchPackage.split(",")) {
            try {
                context.getPackageManager().getPackageInfo(name.trim(), 0);
                return "Y";
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: try the next one
            }
        }
        return "N";
    }

    private static String ipv4Address(String name) throws IOException {
        NetworkInterface network = NetworkInterface.getByName(name);
        // No such interface gives null; otherwise the first IPv4 address listed on it, and none
        // gives null.
        if( network == null ) return null;
        for (InetAddress address : Collections.list(network.getInetAddresses())) {
            if( address instanceof Inet4Address ) return address.getHostAddress();
        }
        return null;
    }

    /** The gateway of the default route, a little-endian hex column in /proc/net/route **/
    private static String gateway(String name) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/route"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] column = line.trim().split("\\s+");
                // The header line and the non-default routes fail the 00000000 destination test;
                // the length check keeps column[2] in range.
                if( column.length > 2 && column[0].equals(name) && "00000000".equals(column[1]) ) {
                    long hex = Long.parseLong(column[2], 16);
                    return (hex & 0xff) + "." + (hex >> 8 & 0xff) + "." + (hex >> 16 & 0xff) + "." + (hex >> 24 & 0xff);
                }
            }
        }
        return null;
    }

    /** Fetches the public address; the monitor gives up on the fetch after five seconds **/
    private String lookupNatAddress() {
        // Both threads get this collector; the URL is read per lookup so tests can point it at a
        // local server.
        AddressFetcher fetcher = new AddressFetcher(this, System.getProperty("seculog.nat.url", NAT_URL));
        AddressMonitor monitor = new AddressMonitor(this);
        fetcher.start();
        monitor.start();
        // Polls in 10 ms joins until either thread finishes; an interrupt restores the flag and
        // falls through to the cleanup.
        try {
            while (fetcher.isAlive() && monitor.isAlive()) fetcher.join(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Stops whichever thread is still running: the fetcher when the monitor ended first,
        // otherwise the monitor.
        if( fetcher.isAlive() ) fetcher.cancel();
        else monitor.interrupt();

        String response = fetcher.getResponse();
        return response == null ? null : response.trim();
    }
}
