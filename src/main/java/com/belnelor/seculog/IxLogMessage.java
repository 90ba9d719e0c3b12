/*
 * Encrypts a log record built by IxLogManager and returns it as hex. setServerKey must come first:
 * it parses the key XML and derives an ARIA CBC key from the key's salt and a fresh random 32-byte
 * nonce, and until then encryptPayload returns null. getBuiltKey returns that nonce encrypted
 * under the server key, also in hex. Each getEveryLog call makes a new IxLogManager with the
 * stored options and may start a background report thread.
 */
package com.belnelor.seculog;

import android.content.Context;
import android.text.TextUtils;

import com.belnelor.ixSmart.cryptolite.IxCipher;
import com.belnelor.ixSmart.cryptolite.KeySpec;
import com.belnelor.ixSmart.cryptolite.digest.SHA256Digest;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoException;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoNotInitialize;
import com.belnelor.ixSmart.cryptolite.exceptions.InvalidPublicKey;
import com.belnelor.ixSmart.util.HexUtils;
import com.belnelor.ixSmart.util.SystemUtil;
import com.belnelor.truemessage.CryptoOperationException;
import com.belnelor.truemessage.INCAServerKey;
import com.belnelor.truemessage.InvaildServerKeyException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class IxLogMessage {
    private Context context;
    private INCAServerKey serverKey;
    private IxCipher cipher;
    private byte[] nonce;
    private IxLogManager logManager;
    private String searchApp;
    private boolean natIpEnabled = false;
    private final int nonceLength = 32;

    public IxLogMessage(Context context) {
        this.context = context;

        try {
            // If ARIA is not available the exception is swallowed and cipher stays null.
            cipher =  IxCipher.getInstance("ARIA");
        } catch (NoSuchAlgorithmException e) {
        }
    }

    public boolean setServerKey(String serverKeyXML) throws InvaildServerKeyException, CryptoOperationException {
        return setSeverKey(serverKeyXML);
    }

    /**
     * Each call parses a new key and draws a new nonce, so an earlier getBuiltKey result no longer
     * matches payloads encrypted afterwards.
     */
    public boolean setSeverKey(String serverKeyXML) throws InvaildServerKeyException, CryptoOperationException {
        this.serverKey = new INCAServerKey(serverKeyXML);
        return initCipher();
    }

    public void setCheckApp( String packages ) {
        this.searchApp = packages;
    }

    public void enableNatIp( boolean flag ) {
        this.natIpEnabled = flag;
    }

    private boolean initCipher() {
        SecureRandom secRand = new SecureRandom();
        byte[] temp = new byte[nonceLength];
        secRand.nextBytes(temp);

        // The nonce is drawn before this check but stored only after the key is made, so a false
        // return leaves the previous nonce and key in place.
        if(this.serverKey == null) return false;
        byte[] buf = new byte[64];
        // Salt fills the start of buf and the nonce follows it, so the salt must be at most 32
        // bytes; a shorter salt leaves trailing zero bytes in the 64-byte input.
        System.arraycopy(serverKey.getSalt(), 0, buf, 0, serverKey.getSalt().length);
        System.arraycopy(temp, 0, buf, serverKey.getSalt().length, nonceLength);

        // salt + nonce 를 SHA256으로 256회 반복 해시하여 키 생성
        for (int i = 0; i < 256; i++){
            // After the first round buf is a 32-byte SHA-256 digest, and that digest becomes the
            // cipher key.
            buf = SHA256Digest.encode(buf);
        }

        this.nonce = temp;
        byte[] iv = new byte[] {0x6B, (byte) 0xEF, (byte) 0xDC, 0x7A, (byte) 0xE9, (byte) 0xF4, (byte) 0xDC, (byte) 0xF3,
                (byte) 0xCE, 0x28, (byte) 0xDA, 0x7B, (byte) 0xC8, 0x4B, 0x7B, (byte) 0x94};

        // The IV is fixed, so only the nonce makes the key differ from one setup to the next.
        KeySpec spec = new KeySpec(buf, iv);
        cipher.init(IxCipher.CBC, spec);

        return true;
    }

    private String encryptNonceHex() {

        byte[] encryptedNonce = null;
        try {
            // Every listed failure yields null instead of an exception.
            encryptedNonce = serverKey.encrypt(this.nonce);
        } catch (CertificateException e) {
            return null;
        } catch (CryptoNotInitialize e) {
            return null;
        } catch (InvalidPublicKey e) {
            return null;
        } catch (CryptoException e) {
            return null;
        } catch (InvalidKeyException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (NoSuchPaddingException e) {
            return null;
        } catch (IllegalBlockSizeException e) {
            return null;
        } catch (ShortBufferException e) {
            return null;
        } catch (BadPaddingException e) {
            return null;
        }

        return HexUtils.toHexString( encryptedNonce );
    }

    public String getBuiltKey() {
        return encryptNonceHex();
    }

    private String encryptPayload(byte[] plainText) {
        // Null until initCipher has stored a nonce, that is, before a successful setServerKey.
        if(this.nonce == null) return null;
        byte[] cipherText = cipher.encrypt(plainText);
        return HexUtils.toHexString( cipherText );
    }

    private void prepareLogManager(){

        logManager = new IxLogManager( this.context );
        logManager.setSearchApp( searchApp );
        logManager.enableNatIp( natIpEnabled );

        // The report thread starts only when the network check passes, runs alongside log building
        // and is not waited for.
        if (SystemUtil.checkNetWorkEnable(this.context)) {
            new Thread(new ReportSenderTask( this, this.context )).start();
        }
    }

    public String getEveryLog() {
        prepareLogManager();
        String message = logManager.buildAllLogs();
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return (TextUtils.isEmpty(message)) ? null : encryptPayload(message.getBytes());
    }

    public String getEveryLog(ArrayList<Integer> commands) {
        // An empty list returns null before any manager or report thread is created.
        if(commands.isEmpty()) return null;
        prepareLogManager();
        String message = logManager.buildLogsFromList(commands);
        return (TextUtils.isEmpty(message)) ? null : encryptPayload(message.getBytes());
    }

    public String getEveryLog(String commandsSource, String delemeter) {
        // An empty source or delimiter returns null before anything is built; a bad token surfaces
        // as NumberFormatException from the manager.
        if(TextUtils.isEmpty(commandsSource)) return null;
        if(TextUtils.isEmpty( delemeter )) return null;
        prepareLogManager();
        String message = logManager.buildLogsFromTokens( commandsSource, delemeter );
        return (TextUtils.isEmpty(message)) ? null : encryptPayload(message.getBytes());
    }

}
