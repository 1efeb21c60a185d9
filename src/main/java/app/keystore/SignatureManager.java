package app.keystore;

import app.AppState;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Signatures with the device key. isSupported prepares a Signature of the given algorithm, which a
 * fingerprint prompt may authorise (getSignature) and sign then uses.
 */
public class SignatureManager {

    private static SignatureManager instance;
    private Signature signature;

    public static SignatureManager getInstance() {
        if (instance == null)
            instance = new SignatureManager();
        return instance;
    }

    /** False when the device key is missing or can not sign with this algorithm. */
    public boolean isSupported(String algorithm) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Signature s = Signature.getInstance(algorithm);
            s.initSign((PrivateKey) keyStore.getKey(AppState.getKeyAlias(), null));
            signature = s;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public Signature getSignature() {
        return signature;
    }

    public byte[] sign(byte[] data) throws SignatureException {
        signature.update(data);
        return signature.sign();
    }
}
