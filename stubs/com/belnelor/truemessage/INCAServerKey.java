/*
 * Stand-in for the maker's truemessage library: a server key of the form
 * <ServerKey><Salt>base64</Salt><Certificate>base64 of a DER X.509 certificate</Certificate></ServerKey>.
 */
package com.belnelor.truemessage;

import com.belnelor.ixSmart.cryptolite.exceptions.CryptoException;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoNotInitialize;
import com.belnelor.ixSmart.cryptolite.exceptions.InvalidPublicKey;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public final class INCAServerKey {

    private final byte[] salt;
    private final Certificate certificate;

    public INCAServerKey(String xml) throws InvaildServerKeyException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            salt = decode(document, "Salt");
            certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(decode(document, "Certificate")));
        } catch (ParserConfigurationException | SAXException | IOException | CertificateException
                | IllegalArgumentException e) {
            throw new InvaildServerKeyException("malformed server key", e);
        }
        if (salt.length < 1 || salt.length > 32)
            throw new InvaildServerKeyException("salt of " + salt.length + " bytes", null);
    }

    private static byte[] decode(Document document, String tag) {
        Node node = document.getElementsByTagName(tag).item(0);
        if (node == null) throw new IllegalArgumentException("no " + tag);
        return Base64.getMimeDecoder().decode(node.getTextContent().trim());
    }

    public byte[] getSalt() {
        return salt;
    }

    /** RSA/ECB/PKCS1Padding with the certificate's public key. */
    public byte[] encrypt(byte[] data) throws CertificateException, CryptoNotInitialize, InvalidPublicKey,
            CryptoException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, ShortBufferException, BadPaddingException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
        return rsa.doFinal(data);
    }
}
