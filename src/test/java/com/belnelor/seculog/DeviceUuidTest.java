/*
 * Checks that DeviceUuid.getDeviceId3 gives the name-based UUID of ANDROID_ID, keeps the first id
 * it gives, and uses the telephony device id when ANDROID_ID has the value the test treats as
 * broken.
 */
package com.belnelor.seculog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUuidTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * UUID.nameUUIDFromBytes builds a version 3 UUID from the MD5 of the bytes.
     */
    private static String nameBased(String source) {
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    public void keepsTheIdNamedAfterAndroidId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7a8b");
        assertEquals(nameBased("1a2b3c4d5e6f7a8b"), DeviceUuid.getDeviceId3(context));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "ffffffffffffffff");
        // A later ANDROID_ID change must not change the result; the id computed first is kept.
        assertEquals(nameBased("1a2b3c4d5e6f7a8b"), DeviceUuid.getDeviceId3(context));
    }

    @Test
    public void brokenAndroidIdFallsBackToTheDeviceId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        assertEquals(nameBased("356938035643809"), DeviceUuid.getDeviceId3(context));
    }
}
