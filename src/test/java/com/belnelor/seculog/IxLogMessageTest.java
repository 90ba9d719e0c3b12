/*
 * Plays the server to check IxLogMessage: the built key is hex of a nonce RSA-encrypted with the
 * certificate, and each log is hex of ARIA-CBC ciphertext under a key derived from the salt and
 * that nonce. The tests decrypt the full log, a list selection and a token selection, expect null
 * with no key or an empty selection, and expect an exception for a server key without a
 * certificate.
 */
package com.belnelor.seculog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.belnelor.truemessage.InvaildServerKeyException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import okhttp3.tls.HeldCertificate;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxLogMessageTest {

    /**
     * The 16-byte IV, one ARIA block, which decrypt must share with the encrypting side.
     */
    private static final byte[] IV = {0x6B, (byte) 0xEF, (byte) 0xDC, 0x7A, (byte) 0xE9, (byte) 0xF4, (byte) 0xDC,
            (byte) 0xF3, (byte) 0xCE, 0x28, (byte) 0xDA, 0x7B, (byte) 0xC8, 0x4B, 0x7B, (byte) 0x94};

    private final Context context = RuntimeEnvironment.getApplication();
    private final HeldCertificate certificate = new HeldCertificate.Builder().rsa2048().build();
    /**
     * Sixteen bytes, within the 1 to 32 byte salt range INCAServerKey accepts.
     */
    private final byte[] salt = "sixteen byte slt".getBytes(StandardCharsets.UTF_8);

    /** A server key as the server hands it out: the salt and the RSA certificate. */
    static String serverKey(HeldCertificate certificate, byte[] salt) throws Exception {
        // Base64 of the salt and of the certificate's DER encoding, inside the tags INCAServerKey
        // looks up by name.
        return "<ServerKey><Salt>" + Base64.getEncoder().encodeToString(salt) + "</Salt><Certificate>"
                + Base64.getEncoder().encodeToString(certificate.certificate().getEncoded())
                + "</Certificate></ServerKey>";
    }

    /** What the server does: recovers the nonce, derives the key as initCipher does and decrypts. */
    private String decrypt(String builtKey, String payload) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, certificate.keyPair().getPrivate());
        // The private key undoes PKCS#1 RSA on the hex-decoded built key, giving the nonce.
        byte[] nonce = rsa.doFinal(Hex.decode(builtKey));
        // Salt then nonce at the front of a 64-byte buffer, with the rest zero; salt and nonce
        // together must fit in 64 bytes or arraycopy throws.
        byte[] key = new byte[64];
        System.arraycopy(salt, 0, key, 0, salt.length);
        System.arraycopy(nonce, 0, key, salt.length, nonce.length);
        // The first pass hashes all 64 bytes and each later pass its 32-byte digest, so the final
        // key is 32 bytes, ARIA-256.
        for (int i = 0; i < 256; i++) key = MessageDigest.getInstance("SHA-256").digest(key);

        // PaddedBufferedBlockCipher defaults to PKCS#7 padding, so the padding is removed in
        // doFinal.
        PaddedBufferedBlockCipher aria = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new ARIAEngine()));
        aria.init(false, new ParametersWithIV(new KeyParameter(key), IV));
        byte[] cipherText = Hex.decode(payload);
        // getOutputSize may overestimate; length counts only the bytes left after the padding is
        // removed.
        byte[] plain = new byte[aria.getOutputSize(cipherText.length)];
        int length = aria.processBytes(cipherText, 0, cipherText.length, plain, 0);
        length += aria.doFinal(plain, length);
        return new String(plain, 0, length, StandardCharsets.UTF_8);
    }

    @Test
    public void encryptsEachLogForTheServerKey() throws Exception {
        IxLogMessage message = new IxLogMessage(context);
        assertTrue(message.setServerKey(serverKey(certificate, salt)));
        String builtKey = message.getBuiltKey();

        String all = decrypt(builtKey, message.getEveryLog());
        assertTrue(all, all.startsWith("OS_MOBILE=AN&&UUID="));
        assertTrue(all, all.contains("&&OVERALL_PRODUCT=" + Build.PRODUCT + "&&LOG_STAMP="));
        assertTrue(all, all.matches(".*&&HASH=[0-9A-F]{64}"));

        // Request order is kept: 6 gives MODEL before 0 gives OS_MOBILE.
        String listed = decrypt(builtKey, message.getEveryLog(new ArrayList<>(Arrays.asList(6, 0))));
        assertTrue(listed, listed.startsWith("MODEL=" + Build.MODEL + "&&OS_MOBILE=AN&&LOG_STAMP="));

        // Tokens split on the given separator, so "5,6" gives MANUFACTURER then MODEL.
        String tokens = decrypt(builtKey, message.getEveryLog("5,6", ","));
        assertTrue(tokens, tokens.startsWith("MANUFACTURER=" + Build.MANUFACTURER + "&&MODEL=" + Build.MODEL
                + "&&LOG_STAMP="));
    }

    @Test
    public void givesNoLogWithoutKeyOrCommands() throws Exception {
        IxLogMessage message = new IxLogMessage(context);
        // No server key set yet, so no log.
        assertNull(message.getEveryLog());

        message.setServerKey(serverKey(certificate, salt));
        // An empty index list and an empty separator each give null rather than a footer-only log.
        assertNull(message.getEveryLog(new ArrayList<Integer>()));
        assertNull(message.getEveryLog("5,6", ""));
    }

    @Test(expected = InvaildServerKeyException.class)
    public void refusesAMalformedServerKey() throws Exception {
        // The Salt is valid Base64, but the missing Certificate element must be refused.
        new IxLogMessage(context).setServerKey("<ServerKey><Salt>c2FsdA==</Salt></ServerKey>");
    }
}
