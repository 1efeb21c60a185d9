/*
 * Stands in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks. It offers
 * KeyStore "AndroidKeyStore" (in memory, for the life of the process), KeyGenerator "AES" and
 * KeyPairGenerator "RSA"/"EC". The generators take the alias from a KeyGenParameterSpec (or the
 * older KeyPairGeneratorSpec), make the key with the JDK's own generators and store it under that
 * alias; key pairs get a self-signed certificate, as on the device. The host and the tests call
 * install(), as the device has the provider built in.
 */
package standin.keystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Keys live in a static map only for the life of the process, and they are the JDK's own key
 * objects, so their material can be read. The device keystore keeps keys across restarts, and its
 * keys give null from getEncoded.
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** The keys of the process: alias → entry. */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private static final class Entry {
        final Key key;
        final Certificate[] chain;
        final Date created = new Date();

        Entry(Key key, Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }
    }

    public AndroidKeyStoreProvider() {
        super(NAME, 1.0, "Stand-in for the Android keystore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("KeyPairGenerator.EC", EcGenerator.class.getName());
    }

    /** Registers the provider once per process. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.key;
        }
        /** As on the device, entries need no password. */
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Entry e = ENTRIES.get(alias);
            if (e == null) return null;
            if (e.key instanceof PrivateKey) return new KeyStore.PrivateKeyEntry((PrivateKey) e.key, e.chain.clone());
            if (e.key instanceof SecretKey) return new KeyStore.SecretKeyEntry((SecretKey) e.key);
            return new KeyStore.TrustedCertificateEntry(e.chain[0]);
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null || e.chain == null ? null : e.chain.clone();
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null || e.chain == null ? null : e.chain[0];
        }
        @Override public Date engineGetCreationDate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.created;
        }
        /**
         * The password is ignored here. The device keystore refuses key entries protected by a
         * non-empty password.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Entry(key, chain));
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("encoded keys are not imported");
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Entry(null, new Certificate[]{cert}));
        }
        @Override public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }
        @Override public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }
        @Override public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }
        @Override public int engineSize() {
            return ENTRIES.size();
        }
        @Override public boolean engineIsKeyEntry(String alias) {
            Entry e = ENTRIES.get(alias);
            return e != null && e.key != null;
        }
        @Override public boolean engineIsCertificateEntry(String alias) {
            Entry e = ENTRIES.get(alias);
            return e != null && e.key == null;
        }
        @Override public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet())
                if (e.getValue().chain != null && e.getValue().chain[0].equals(cert)) return e.getKey();
            return null;
        }
        @Override public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the keystore is not exported");
        }
        /**
         * Both arguments are ignored here. The device keystore rejects a non-null stream or
         * password.
         */
        @Override public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec))
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            spec = (KeyGenParameterSpec) params;
        }
        @Override protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("KeyGenParameterSpec required");
        }
        @Override protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("KeyGenParameterSpec required");
        }
        @Override protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("not initialised");
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                // Only the spec's alias and key size are used. Purposes, block modes, paddings and
                // user-authentication rules are not enforced when the key is used, as the device
                // keystore enforces them.
                generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 128);
                SecretKey key = generator.generateKey();
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(key, null));
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private abstract static class PairGenerator extends KeyPairGeneratorSpi {
        private final String algorithm, signature;
        private final int defaultSize;
        private String alias;
        private int keySize;
        private X500Name subject;
        private BigInteger serial;
        private Date notBefore, notAfter;

        PairGenerator(String algorithm, String signature, int defaultSize) {
            this.algorithm = algorithm;
            this.signature = signature;
            this.defaultSize = defaultSize;
        }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec s = (KeyGenParameterSpec) params;
                set(s.getKeystoreAlias(), s.getKeySize(), s.getCertificateSubject().getName(), s.getCertificateSerialNumber(),
                        s.getCertificateNotBefore(), s.getCertificateNotAfter());
            } else if (params instanceof KeyPairGeneratorSpec) {
                KeyPairGeneratorSpec s = (KeyPairGeneratorSpec) params;
                set(s.getKeystoreAlias(), s.getKeySize(), s.getSubjectDN().getName(), s.getSerialNumber(),
                        s.getStartDate(), s.getEndDate());
            } else {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
        }

        private void set(String alias, int keySize, String subject, BigInteger serial, Date notBefore, Date notAfter) {
            this.alias = alias;
            this.keySize = keySize > 0 ? keySize : defaultSize;
            this.subject = new X500Name(subject);
            this.serial = serial;
            this.notBefore = notBefore;
            this.notAfter = notAfter;
        }

        @Override public void initialize(int keysize, SecureRandom random) {
            throw new IllegalStateException("KeyGenParameterSpec required");
        }

        @Override public KeyPair generateKeyPair() {
            if (alias == null) throw new IllegalStateException("not initialised");
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
                // Only the key size is passed on, so an algorithm parameter spec in the
                // KeyGenParameterSpec, such as a named EC curve or an RSA exponent, is ignored
                // here, unlike on the device.
                generator.initialize(keySize);
                KeyPair pair = generator.generateKeyPair();
                PrivateKey key = pair.getPrivate();
                byte[] encoded = new X509v3CertificateBuilder(subject, serial, notBefore, notAfter, subject,
                        SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()))
                        .build(new JcaContentSignerBuilder(signature).build(key)).getEncoded();
                Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
                ENTRIES.put(alias, new Entry(key, new Certificate[]{cert}));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class RsaGenerator extends PairGenerator {
        public RsaGenerator() {
            super("RSA", "SHA256withRSA", 2048);
        }
    }

    public static final class EcGenerator extends PairGenerator {
        public EcGenerator() {
            super("EC", "SHA256withECDSA", 256);
        }
    }
}
