/*
 * Prints the built key, an encrypted full log and the plain string log for a throwaway 2048-bit
 * RSA certificate and a fixed 16-byte salt, to show how an app uses the library.
 */
package com.belnelor.seculog;

import android.content.Context;

import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What an app does with the library; run it with mvn -B test -Dtest=Example. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] salt = "0123456789abcdef".getBytes("UTF-8");
        // serverKey wraps the salt and the certificate in the XML that setServerKey parses.
        String serverKey = IxLogMessageTest.serverKey(new HeldCertificate.Builder().rsa2048().build(), salt);

        IxLogMessage message = new IxLogMessage(context);
        message.setCheckApp("com.android.vending");
        message.setServerKey(serverKey);
        System.out.println("key: " + message.getBuiltKey());
        System.out.println("log: " + message.getEveryLog());
        System.out.println("plain: " + new IxLogManager(context).getEveryLogByString());
    }
}
