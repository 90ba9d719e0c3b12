/*
 * Robolectric tests read collector values through shadowed telephony, connectivity and package
 * services and through a local HTTPS server. Each test gets its collector from getInstance, which
 * builds a fresh one when the application context differs from the previous one. The NAT test
 * swaps the lookup URL through a system property, which the @After method clears.
 */
package com.belnelor.seculog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCollectorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DeviceInfoCollector collector = DeviceInfoCollector.getInstance(context);

    @After
    public void clearNatUrl() {
        // Without this, later tests would still point the lookup at a closed local server.
        System.clearProperty("seculog.nat.url");
    }

    @Test
    public void readsTheDeviceThroughAndroid() {
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName("TestNet");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.wanted";
        shadowOf(context.getPackageManager()).installPackage(installed);

        assertEquals("TestNet", collector.getCommandValue(IxLogCommnad.NET_OP_CODE_NAME));
        // "1" is ConnectivityManager.TYPE_WIFI as decimal text.
        assertEquals("1", collector.getCommandValue(IxLogCommnad.CONN_NETWORK));
        // No search packages are set yet, so the field is null and reads "NULL".
        assertEquals("NULL", collector.getCommandValue(IxLogCommnad.FLAG_SEARCH_APP));
        // The space after the comma is trimmed; the first name is absent and the second installed,
        // giving "Y".
        collector.setSearchPackage("com.example.absent, com.example.wanted");
        assertEquals("Y", collector.getCommandValue(IxLogCommnad.FLAG_SEARCH_APP));
        collector.setSearchPackage("com.example.absent");
        assertEquals("N", collector.getCommandValue(IxLogCommnad.FLAG_SEARCH_APP));
    }

    @Test
    public void refusedValueIsNull() {
        TelephonyManager phone = context.getSystemService(TelephonyManager.class);
        shadowOf(phone).setLine1Number("01012345678");
        // The number is present, but with the permission refused the read must still come back as
        // "NULL".
        shadowOf(phone).setReadPhoneStatePermission(false);
        assertEquals("NULL", collector.getCommandValue(IxLogCommnad.PHONE_NUMBER));
    }

    @Test
    public void deviceHashChangesWithTheStamp() {
        String hash = collector.getDeviceHash("2026-01-01 00:00:00");
        assertEquals(hash, collector.getDeviceHash("2026-01-01 00:00:00"));
        assertNotEquals(hash, collector.getDeviceHash("2026-01-01 00:00:01"));
    }

    @Test
    public void natAddressComesFromTheLookupWhileItIsOn() throws Exception {
        // A certificate for localhost that the client trusts alone; making it the
        // HttpsURLConnection default lets those connections accept the mock server.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        try (MockWebServer lookup = new MockWebServer()) {
            lookup.useHttps(server.sslSocketFactory(), false);
            lookup.enqueue(new MockResponse().setBody("203.0.113.7\n"));
            lookup.start();
            System.setProperty("seculog.nat.url", lookup.url("/").toString());

            // With the lookup off, the field is "NULL", and the request count below shows no
            // request was made.
            assertEquals("NULL", collector.getCommandValue(IxLogCommnad.IP_NAT));
            collector.setNatLookupEnabled(true);
            assertEquals("203.0.113.7", collector.getCommandValue(IxLogCommnad.IP_NAT));
            assertEquals(1, lookup.getRequestCount());
        }
        // The lookup is still on, but the server is closed, so the failed fetch must read "NULL".
        assertEquals("NULL", collector.getCommandValue(IxLogCommnad.IP_NAT));
    }
}
