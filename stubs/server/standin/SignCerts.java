// Stand-in server: the keys and X.509 certificates of the stand-in signing service (server signing,
// CSC signing server, remote authorisation), made with plain JDK classes and a small DER writer/reader.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class SignCerts {
    static final String SHA256_RSA = "1.2.840.113549.1.1.11";

    /** A signer's key pair and the certificate the stand-in CA issued for it. */
    static final class Credential {
        final String id;
        final KeyPair keys;
        final X509Certificate cert;

        Credential(String id, KeyPair keys, X509Certificate cert) {
            this.id = id;
            this.keys = keys;
            this.cert = cert;
        }
    }

    /** Key generation is slow, so the CA and the credentials are made once per JVM and shared by the servers in it. */
    private static KeyPair sharedCa;
    private static X509Certificate sharedCaCert;
    private static final Map<String, Credential> byEmail = new ConcurrentHashMap<>();
    private static final AtomicLong serial = new AtomicLong(System.currentTimeMillis() / 1000);

    KeyPair ca;
    X509Certificate caCert;

    SignCerts() throws GeneralSecurityException {
        synchronized (SignCerts.class) {
            if (sharedCa == null) {
                ca = rsa();
                sharedCaCert = issue(null, name("CN", "Stand-in Signing CA", "O", "Stand-in"), ca.getPublic().getEncoded(), 10);
                sharedCa = ca;
            }
            ca = sharedCa;
            caCert = sharedCaCert;
        }
    }

    static KeyPair rsa() throws GeneralSecurityException {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        return g.generateKeyPair();
    }

    /** The signing credential of a user, made on first use. */
    Credential credential(String email, String name) throws GeneralSecurityException {
        String key = email.toLowerCase();
        Credential c = byEmail.get(key);
        if (c != null) return c;
        synchronized (byEmail) {
            c = byEmail.get(key);
            if (c == null) {
                KeyPair kp = rsa();
                X509Certificate cert = issue(caCert, name("E", email, "CN", name == null || name.isEmpty() ? email : name), kp.getPublic().getEncoded(), 3);
                c = new Credential("cred-" + Math.abs(key.hashCode()), kp, cert);
                byEmail.put(key, c);
            }
            return c;
        }
    }

    Credential credentialById(String id) {
        for (Credential c : byEmail.values()) if (c.id.equals(id)) return c;
        return null;
    }

    /** Issues a certificate for subject/spki (DER), signed by the CA; issuer null makes it self-signed. */
    X509Certificate issue(X509Certificate issuer, byte[] subject, byte[] spki, int years) throws GeneralSecurityException {
        long now = System.currentTimeMillis();
        byte[] alg = seq(oid(SHA256_RSA), new byte[] {5, 0});
        byte[] tbs = seq(tlv(0xA0, integer(BigInteger.valueOf(2))), integer(BigInteger.valueOf(serial.incrementAndGet())), alg,
                issuer == null ? subject : issuer.getSubjectX500Principal().getEncoded(),
                seq(time(new Date(now - 3600_000L)), time(new Date(now + years * 365L * 86400_000L))), subject, spki);
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(ca.getPrivate());
        s.update(tbs);
        byte[] der = seq(tbs, alg, tlv(0x03, new byte[] {0}, s.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** Checks a PKCS#10 request's own signature and issues a certificate for its subject and key. */
    X509Certificate issueFromCsr(byte[] csr) throws GeneralSecurityException {
        Der req = Der.read(csr, 0);
        List<Der> parts = req.kids();
        Der info = parts.get(0);
        List<Der> infoParts = info.kids();
        byte[] subject = infoParts.get(1).bytes(), spki = infoParts.get(2).bytes();
        String sigAlg = algorithm(parts.get(1).kids().get(0).oid());
        byte[] bits = parts.get(2).content();
        byte[] sig = java.util.Arrays.copyOfRange(bits, 1, bits.length);
        PublicKey pk = publicKey(spki);
        Signature v = Signature.getInstance(sigAlg);
        v.initVerify(pk);
        v.update(info.bytes());
        if (!v.verify(sig)) throw new GeneralSecurityException("The CSR signature does not verify");
        return issue(caCert, subject, spki, 3);
    }

    static PublicKey publicKey(byte[] spki) throws GeneralSecurityException {
        String keyOid = Der.read(spki, 0).kids().get(0).kids().get(0).oid();
        return KeyFactory.getInstance("1.2.840.10045.2.1".equals(keyOid) ? "EC" : "RSA").generatePublic(new X509EncodedKeySpec(spki));
    }

    static String algorithm(String oid) throws GeneralSecurityException {
        switch (oid) {
            case "1.2.840.113549.1.1.5": return "SHA1withRSA";
            case SHA256_RSA: return "SHA256withRSA";
            case "1.2.840.113549.1.1.12": return "SHA384withRSA";
            case "1.2.840.113549.1.1.13": return "SHA512withRSA";
            case "1.2.840.10045.4.3.2": return "SHA256withECDSA";
            case "1.2.840.10045.4.3.3": return "SHA384withECDSA";
            case "1.2.840.10045.4.3.4": return "SHA512withECDSA";
            default: throw new GeneralSecurityException("Unsupported signature algorithm " + oid);
        }
    }

    static String b64(X509Certificate c) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(c.getEncoded());
    }

    static String date(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    // ---- DER writing

    /** A Name from attribute pairs: CN, O, E (e-mail), SERIALNUMBER. */
    static byte[] name(String... kv) {
        List<byte[]> rdns = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) {
            String o;
            int tag = 0x0C;
            switch (kv[i]) {
                case "CN": o = "2.5.4.3"; break;
                case "O": o = "2.5.4.10"; break;
                case "SERIALNUMBER": o = "2.5.4.5"; tag = 0x13; break;
                default: o = "1.2.840.113549.1.9.1"; tag = 0x16;
            }
            rdns.add(tlv(0x31, seq(oid(o), tlv(tag, kv[i + 1].getBytes(java.nio.charset.StandardCharsets.UTF_8)))));
        }
        return seq(rdns.toArray(new byte[0][]));
    }

    static byte[] seq(byte[]... parts) {
        return tlv(0x30, parts);
    }

    static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p, 0, p.length);
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 128) out.write(n);
        else {
            byte[] len = BigInteger.valueOf(n).toByteArray();
            int skip = len[0] == 0 ? 1 : 0;
            out.write(0x80 | (len.length - skip));
            out.write(len, skip, len.length - skip);
        }
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }

    static byte[] integer(BigInteger v) {
        return tlv(0x02, v.toByteArray());
    }

    static byte[] time(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tlv(0x17, f.format(d).getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    static byte[] oid(String dotted) {
        String[] p = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(p[0]) * 40 + Integer.parseInt(p[1]));
        for (int i = 2; i < p.length; i++) {
            long v = Long.parseLong(p[i]);
            int shift = 63 - Long.numberOfLeadingZeros(Math.max(v, 1)) ;
            for (int s = shift / 7 * 7; s > 0; s -= 7) out.write((int) (0x80 | ((v >> s) & 0x7F)));
            out.write((int) (v & 0x7F));
        }
        return tlv(0x06, out.toByteArray());
    }

    // ---- DER reading

    static final class Der {
        final byte[] buf;
        final int start, contentStart, end;
        final int tag;

        private Der(byte[] buf, int start, int tag, int contentStart, int end) {
            this.buf = buf;
            this.start = start;
            this.tag = tag;
            this.contentStart = contentStart;
            this.end = end;
        }

        static Der read(byte[] b, int off) {
            int tag = b[off] & 0xFF, p = off + 1, len = b[p++] & 0xFF;
            if (len > 127) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n; i++) len = (len << 8) | (b[p++] & 0xFF);
            }
            if (p + len > b.length) throw new IllegalArgumentException("Truncated DER");
            return new Der(b, off, tag, p, p + len);
        }

        List<Der> kids() {
            List<Der> out = new ArrayList<>();
            for (int p = contentStart; p < end; ) {
                Der d = read(buf, p);
                out.add(d);
                p = d.end;
            }
            return out;
        }

        byte[] bytes() {
            return java.util.Arrays.copyOfRange(buf, start, end);
        }

        byte[] content() {
            return java.util.Arrays.copyOfRange(buf, contentStart, end);
        }

        String oid() {
            StringBuilder sb = new StringBuilder();
            int first = buf[contentStart] & 0xFF;
            sb.append(first / 40).append('.').append(first % 40);
            long v = 0;
            for (int p = contentStart + 1; p < end; p++) {
                v = (v << 7) | (buf[p] & 0x7F);
                if ((buf[p] & 0x80) == 0) {
                    sb.append('.').append(v);
                    v = 0;
                }
            }
            return sb.toString();
        }
    }
}
