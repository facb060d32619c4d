// Part of the RA stand-in (stubs/raservlet): its own CA, the named keys and the CMS helpers,
// done with BouncyCastle. No CA product and no HSM: everything lives in memory.
package raservlet;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Selector;

/**
 * The stand-in's CA (key and self-signed certificate made at start), the certificates it issued,
 * and the named keys: an RSA key pair with a CA-issued certificate whose CN is the name.
 */
public class Pki
{
    public static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A named key pair and its certificate; extractable until a call sets it otherwise.
     */
    public static class NamedKey
    {
        public KeyPair pair;
        public X509Certificate cert;
        public boolean extractable = true;
    }

    /**
     * A checked P7 signature: the signer's certificate and the signed content.
     */
    public static class Verified
    {
        public X509Certificate cert;
        public byte[] content;
    }

    public final KeyPair caKey;
    public final X509Certificate caCert;
    /** Issued certificates by uppercase hex serial. */
    public final Map<String, X509Certificate> issued = new ConcurrentHashMap<>();
    public final Map<String, NamedKey> keys = new ConcurrentHashMap<>();

    public Pki() throws Exception
    {
        caKey = rsa();
        caCert = build(new X500Name("CN=RA Stand-in CA,O=Security"), caKey.getPublic(), 3650, true);
    }

    public static KeyPair rsa() throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    private X509Certificate build(X500Name subject, PublicKey pub, int days, boolean ca) throws Exception
    {
        Date now = new Date(System.currentTimeMillis() - 60000L);
        X500Name issuer = caCert == null ? subject : X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer,
            new BigInteger(63, RANDOM).add(BigInteger.ONE), now, new Date(now.getTime() + days * 86400000L), subject, pub);
        if (ca)
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
            b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())));
        issued.put(serial(cert), cert);
        return cert;
    }

    /**
     * Issues a certificate for the key, valid for the given days.
     */
    public X509Certificate issue(PublicKey pub, String subject, int days) throws Exception
    {
        return build(new X500Name(subject), pub, days, false);
    }

    /**
     * The named key, made on first use.
     */
    public NamedKey key(String name) throws Exception
    {
        NamedKey k = keys.get(name);
        if (k == null) {
            k = new NamedKey();
            k.pair = rsa();
            k.cert = issue(k.pair.getPublic(), "CN=" + name, 365);
            keys.put(name, k);
        }
        return k;
    }

    /**
     * An issued certificate by serial or certhash; null when none.
     */
    public X509Certificate find(String serialOrHash) throws Exception
    {
        X509Certificate c = issued.get(serialOrHash.toUpperCase());
        if (c != null)
            return c;
        for (X509Certificate x : issued.values())
            if (certhash(x).equalsIgnoreCase(serialOrHash))
                return x;
        return null;
    }

    public static String b64(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] random(int n)
    {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    public static byte[] unb64(String data) throws RAError
    {
        try {
            return Base64.getMimeDecoder().decode(data);
        }
        catch (IllegalArgumentException e) {
            throw new RAError(9021, "Bad base64");
        }
    }

    public static String hex(byte[] data)
    {
        return HexFormat.of().withUpperCase().formatHex(data);
    }

    public static String serial(X509Certificate c)
    {
        return c.getSerialNumber().toString(16).toUpperCase();
    }

    public static String certhash(X509Certificate c) throws Exception
    {
        return hex(MessageDigest.getInstance("SHA-1").digest(c.getEncoded()));
    }

    public static String certB64(X509Certificate c) throws Exception
    {
        return b64(c.getEncoded());
    }

    /**
     * The CN of a certificate's subject, or the whole subject when it has none.
     */
    public static String cn(X509Certificate c)
    {
        String dn = c.getSubjectX500Principal().getName();
        for (String part : dn.split(","))
            if (part.startsWith("CN="))
                return part.substring(3);
        return dn;
    }

    public static X509Certificate parseCert(byte[] der) throws RAError
    {
        try {
            return new JcaX509CertificateConverter().getCertificate(new X509CertificateHolder(der));
        }
        catch (Exception e) {
            throw new RAError(9057, "Invalid certificate");
        }
    }

    /**
     * A certs-only CMS SignedData holding the certificates, base64.
     */
    public static String p7certs(List<X509Certificate> certs) throws Exception
    {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addCertificates(new JcaCertStore(certs));
        return b64(gen.generate(new CMSProcessableByteArray(new byte[0]), false).getEncoded());
    }

    /**
     * A CMS SignedData over the data, detached or not, with the signer's certificate unless left out.
     */
    public static byte[] p7sign(byte[] data, PrivateKey key, X509Certificate cert, String digest,
                                boolean detached, boolean withCert) throws Exception
    {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
            .build(new JcaContentSignerBuilder(digest + "withRSA").build(key), cert));
        if (withCert)
            gen.addCertificates(new JcaCertStore(List.of(cert)));
        return gen.generate(new CMSProcessableByteArray(data), !detached).getEncoded();
    }

    /**
     * Checks a CMS SignedData (with the data when detached); the signer's certificate comes from the
     * signature or from the issued ones. A bad signature is 9032.
     */
    @SuppressWarnings("unchecked")
    public Verified p7verify(byte[] p7, byte[] detached) throws RAError
    {
        try {
            CMSSignedData sd = detached == null ? new CMSSignedData(p7)
                : new CMSSignedData(new CMSProcessableByteArray(detached), p7);
            SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
            Collection<X509CertificateHolder> held = sd.getCertificates().getMatches((Selector) si.getSID());
            X509Certificate cert = null;
            if (!held.isEmpty())
                cert = new JcaX509CertificateConverter().getCertificate(held.iterator().next());
            else
                cert = issued.get(si.getSID().getSerialNumber().toString(16).toUpperCase());
            if (cert == null || !si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)))
                throw new RAError(9032, "Signature verify fail");
            Verified v = new Verified();
            v.cert = cert;
            v.content = detached != null ? detached
                : sd.getSignedContent() == null ? new byte[0] : (byte[]) sd.getSignedContent().getContent();
            return v;
        }
        catch (RAError e) {
            throw e;
        }
        catch (Exception e) {
            throw new RAError(9032, "Signature verify fail: " + e.getMessage());
        }
    }

    /**
     * An RSA PKCS#1 v1.5 signature with the digest named ("SHA256", "SHA1").
     */
    public static byte[] p1sign(byte[] data, PrivateKey key, String digest) throws Exception
    {
        Signature s = Signature.getInstance(digest + "withRSA");
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    public static boolean p1verify(byte[] data, byte[] sig, PublicKey key, String digest) throws Exception
    {
        Signature s = Signature.getInstance(digest + "withRSA");
        s.initVerify(key);
        s.update(data);
        return s.verify(sig);
    }

    /**
     * The digest ("SHA256", then "SHA1") under which the P1 signature verifies; null when neither.
     */
    public static String p1digest(byte[] data, byte[] sig, PublicKey key) throws Exception
    {
        for (String digest : new String[] {"SHA256", "SHA1"}) {
            try {
                if (p1verify(data, sig, key, digest))
                    return digest;
            }
            catch (SignatureException e) {
                // A signature of the wrong length for the key does not verify.
            }
        }
        return null;
    }

    /**
     * The issued certificates in a list.
     */
    public List<X509Certificate> all()
    {
        return new ArrayList<>(issued.values());
    }
}
