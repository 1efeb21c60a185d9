/*
 * Wraps one Android keystore, loaded once, for the registration steps: it builds a PKCS#10 request
 * signed by the device key and stores the certificate the server issues for it. The key pair under
 * AppState.getKeyAlias() must exist before createCsr, because both its private key and its
 * certificate's public key are read. The instance is created on first use and then shared.
 */
package app.keystore;

import android.util.Base64;

import app.AppState;

import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.UUID;

/**
 * The device key's certificate signing request, and the certificate the server issues for it, both
 * with the key pair of AppState.getKeyAlias() in the Android keystore.
 */
public class CertificateManager {

    private static CertificateManager instance;
    private final KeyStore keyStore;

    private CertificateManager() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        // load(null) opens the Android keystore; it takes no stream or password.
        keyStore.load(null);
    }

    public static CertificateManager getInstance() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        if (instance == null)
            instance = new CertificateManager();
        return instance;
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Subject "CN=<RAS user>,SERIALNUMBER=<new device id>", signed with the device key.
     */
    public PKCS10CertificationRequest createCsr() throws IOException, KeyStoreException, NoSuchAlgorithmException {
        try {
            String alias = AppState.getKeyAlias();
            // With no key under the alias this is null. The getAlgorithm call below then throws,
            // and that failure surfaces as the wrapped IOException.
            PrivateKey key = (PrivateKey) keyStore.getKey(alias, null);
            // Each call makes a new random serial number, so two CSRs for the same user carry
            // different device ids.
            X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE)
                    .addRDN(BCStyle.CN, AppState.getRaUserId())
                    .addRDN(BCStyle.SERIALNUMBER, UUID.randomUUID().toString());
            // An EC key signs with SHA256withECDSA; any other key algorithm is given
            // SHA256withRSA.
            String algorithm = "EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
            return new JcaPKCS10CertificationRequestBuilder(subject.build(), keyStore.getCertificate(alias).getPublicKey())
                    .build(new JcaContentSignerBuilder(algorithm).build(key));
        } catch (KeyStoreException | NoSuchAlgorithmException ex) {
            // Keystore and algorithm errors pass through unchanged; every other failure is
            // wrapped.
            throw ex;
        } catch (Exception ex) {
            throw new IOException("the device key can not sign a CSR", ex);
        }
    }

    /** Keeps the issued certificate (base64 DER) under the alias the server gave it. */
    public void storeCertificate(String alias, String certificate) throws KeyStoreException, CertificateException {
        // Decodes the base64 text to DER bytes and parses them as an X.509 certificate; malformed
        // text fails in decoding or in parsing.
        keyStore.setCertificateEntry(alias, CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(certificate, Base64.NO_WRAP))));
    }
}
