/*
 * Wraps the Android keystore for the app. It creates an asymmetric key pair under the app's key
 * alias, either with user authentication through the API 23 spec or through the older generator
 * spec, and it creates or looks up AES keys by alias. One lazily created instance holds a loaded
 * keystore and the last generated pair, so getKeyPair only sees what a create call put there. Both
 * pair creators switch the default locale to English around generation and restore it in a finally
 * block.
 */
package app.keystore;

import android.annotation.TargetApi;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.AppContext;
import app.AppState;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

public class KeyManager
{

    private static KeyManager mInstance;
    /**
     * Loaded in the constructor. getOrCreateSecretKey replaces it with a freshly loaded instance,
     * which getSecretKey and getPrivateKey2 then read.
     */
    private KeyStore keyStore;
    /**
     * Holds the last pair from createAuthKeyPair or createRsaKeyPair, and stays null until one of
     * them succeeds.
     */
    private KeyPair keyPair;

    /**
     * The keystore must be loaded, here with a null parameter, before any alias lookup or key read
     * on it.
     */
    private KeyManager() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
            this.keyStore.load(null);
    }

    /**
     * The first call creates and loads the keystore; later calls return the same object, so every
     * caller shares keyStore and keyPair.
     */
    public static KeyManager getInstance() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        if (mInstance == null) {
            mInstance = new KeyManager();
        }
        return mInstance;
    }

    /**
     * Creates a key pair under the key alias that requires user authentication and is valid for three years.
     * The default locale is switched to English while the key is generated and restored afterwards.
     */
    @TargetApi(23)
    public KeyPair createAuthKeyPair(int keySize, String keyType) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // Key generators name elliptic-curve keys "EC", so an "ECDSA" key type in any letter case
        // is mapped to it; any other value, such as "RSA", passes through unchanged.
        String algorithm = keyType.equalsIgnoreCase("ECDSA") ? "EC" : keyType;
        Locale systemLocale = Locale.getDefault();
        // The default locale is English only while the key is generated. The previous locale is
        // restored in full at the end, also when generation fails.
        Locale.setDefault(new Locale("en"));
        try {
            Calendar end = Calendar.getInstance();
            // Validity ends three calendar years after the current time.
            end.add(Calendar.YEAR, 3);
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algorithm, "AndroidKeyStore");
            // The key may encrypt, decrypt, sign and verify, but only with SHA-256 or SHA-512
            // digests and PKCS#1 signature padding, and every use needs the user to have
            // authenticated.
            keyGen.initialize(
                    new KeyGenParameterSpec
                            .Builder(AppState.getKeyAlias(),
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                                    | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setKeySize(keySize)
                            .setUserAuthenticationRequired(true)
                            .setKeyValidityEnd(end.getTime())
                            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                            .build());
            // The provider stores the pair under the alias, and the pair is also kept in keyPair
            // for getKeyPair.
            keyPair = keyGen.generateKeyPair();
        } finally {
            Locale.setDefault(systemLocale);
        }
        return keyPair;
    }

    /**
     * Creates a new key pair (RSA, or EC for "ECDSA") and stores it in the keyStore
     * @param mKeySize defines the number of bits of the desired key, i.e. 1024, 2048, 4096,...
     */
    public KeyPair createRsaKeyPair(int mKeySize, String algorithm) throws InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException {
        // Uses the same locale switch and restore as createAuthKeyPair, but without any
        // user-authentication requirement on the key.
        Locale systemLocale = Locale.getDefault();
        Locale.setDefault(new Locale("en"));
        try {
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 3);
            String keyAlgorithm = algorithm.equalsIgnoreCase("ECDSA") ? "EC" : algorithm;
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(keyAlgorithm, "AndroidKeyStore");
            // The older spec needs a Context and describes the self-signed certificate kept with
            // the pair: subject CN=<alias>, serial 1, valid from now until three years on.
            AlgorithmParameterSpec spec = new KeyPairGeneratorSpec.Builder(AppContext.getContext())
                    .setSubject(new X500Principal("CN=" + AppState.getKeyAlias()))
                    .setAlias(AppState.getKeyAlias())
                    .setSerialNumber(BigInteger.ONE)
                    .setKeySize(mKeySize)
                    .setKeyType(keyAlgorithm)
                    .setStartDate(Calendar.getInstance().getTime())
                    .setEndDate(end.getTime())
                    .build();

            keyPairGenerator.initialize(spec);
            keyPair = keyPairGenerator.generateKeyPair();
        } finally {
            Locale.setDefault(systemLocale);
        }
        return keyPair;
    }

    /**
     * Generates an AES/GCM key under the given alias; returns null when the alias already exists.
     */
    public SecretKey getOrCreateSecretKey(String keyAlias) throws IOException
            , InvalidAlgorithmParameterException
            , KeyStoreException
            , NoSuchAlgorithmException
            , NoSuchProviderException
            , CertificateException {
        // Replaces the shared keystore field with a newly loaded instance before the alias check.
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        KeyGenerator generator = null;
        SecretKey secretKey = null;
        // An existing alias is left untouched, so a second call for the same alias returns null
        // rather than the stored key; getSecretKey reads stored keys first for that reason.
        if(!keyStore.containsAlias(keyAlias)) {
            generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");

            generator.init(new KeyGenParameterSpec.Builder(
                    keyAlias, KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build());

            secretKey = generator.generateKey();
        }
        return secretKey;

    }

    /**
     * Reads the key under the alias with the given password and falls back to getOrCreateSecretKey
     * only when nothing is found. The entry must be a secret key, because a private key entry
     * fails the cast with ClassCastException.
     */
    @TargetApi(23)
    public Key getSecretKey(String keyAlias, char[] password)
            throws IOException
            , InvalidAlgorithmParameterException
            , KeyStoreException
            , NoSuchAlgorithmException
            , NoSuchProviderException
            , UnrecoverableKeyException
            , CertificateException {
        SecretKey key = (SecretKey) keyStore.getKey(keyAlias, password);
        if(key == null) {
            // If the alias exists but getKey still returned null, getOrCreateSecretKey generates
            // nothing and null is returned.
            key = this.getOrCreateSecretKey(keyAlias);
        }
        return key;
    }

    public KeyPair getKeyPair(){
        return keyPair;
    }

    /**
     * Looks up the entry under the app's key alias without a protection parameter and returns its
     * private key. A missing entry, an entry that is not a private key entry, or any exception
     * gives null.
     */
    public PrivateKey getPrivateKey2(){
        try {
            KeyStore.Entry entry = keyStore.getEntry(AppState.getKeyAlias(), null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
}
