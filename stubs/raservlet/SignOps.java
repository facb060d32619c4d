// Part of the RA stand-in (stubs/raservlet): the signing service's signatures, encryption, hashes,
// CSRs, certificates, user IDs and authentication. Rules it picks where the callers leave them open:
// - Digest of P1 and P7 signatures and CSRs: SHA-1 when the flag's low byte is FS_ALGOR_SHA1 (2),
//   else SHA-256. hash: low byte 1 MD5, 2 or 0 SHA-1, 3 SHA-256; hex, base64 with FS_FLAG_BASE64_ENCODE.
// - sign: FS_FLAG_DETACHMSG detaches, FS_FLAG_CERT_NOATTACH leaves out the certificate,
//   FS_FLAG_CERT_ATTACHALL adds the CA's. verify takes a P7 (attached or detached) or, failing
//   that, a P1 by the keyset's certificate; FS_FLAG_VERIFY_CERTCHAIN checks the CA's signature,
//   FS_FLAG_VERIFY_CRL or an FSSS_FLAG_CHECKOCSP flag checks the stand-in's certificate state.
//   With rtn: subject\tserial\tcert\tcontent[\ttransid], the content base64 when base64=1, text
//   otherwise; a log message logs the verification and adds its transaction ID.
// - Ciphers are CMS EnvelopedData (AES-256-CBC, RSA key transport): base64, hex when rtnciphertype
//   is 1 (the same value reads the cipher on decrypt). keyencrypt: RSA PKCS#1 v1.5 under the
//   named key, base64; its second token is the key check value (hex of the first 3 bytes of the
//   data key's ECB encryption of a zero block) when the data is a DES (8), 3DES (16, 24) or AES (32)
//   key. encryptbypass: base64 of salt(16)|iv(12)|AES-256-GCM cipher, the key from
//   PBKDF2WithHmacSHA256 (10000 rounds); decryptbypass reads edata base64 in both forms.
// - ssfetchcert: certtype 1 adds the CA's certificate; a certificate ID numbers the named keys
//   in the order this service first saw them, from 1.
// - queryuserid columns: appid|userid|eventid|subject|issuer|othercertinfo, an empty cell sent as
//   NULL (as queryuser does); no rows is 9055.
// - A subject matches a signer when it is the signer's whole DN, one whole RDN of it or its CN; a
//   registered user ID's issuer, when not empty, must be the signer's issuer.
// - authentication: the signer matches when its CN is the user ID or it matches a user ID
//   registered under that user ID. SSO sessions are keyed by apid, transid and user (or CN, branch
//   and token serial); ssodelete of an unknown one is 9055.
package raservlet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.spec.KeySpec;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Registers the signing service's signature, encryption, user ID and authentication operations.
 */
public class SignOps
{
    static final int DETACHMSG = 0x4000;
    static final int CERT_NOATTACH = 0x0100;
    static final int CERT_ATTACHALL = 0x0200;
    static final int BASE64_ENCODE = 0x1000;
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final RAServer s;
    /** Named keys by certificate ID (index + 1). */
    private final List<String> certIds = new ArrayList<>();
    /** Live challenge tokens and the time they expire. */
    private final Map<String, Long> challenges = new HashMap<>();
    /** Open SSO sessions. */
    private final Map<String, Long> sessions = new HashMap<>();

    public SignOps(RAServer s)
    {
        this.s = s;
        s.ops.put("sign", r -> {
            s.user(r, "key1");
            Pki.NamedKey k = named(r.need("keyset"));
            int flag = r.i("flag", 0);
            byte[] p7 = Pki.p7sign(r.data("data"), k.pair.getPrivate(), k.cert, digest(flag),
                (flag & DETACHMSG) != 0, (flag & CERT_NOATTACH) == 0);
            if ((flag & CERT_ATTACHALL) != 0 && (flag & CERT_NOATTACH) == 0)
                p7 = CMSSignedData.replaceCertificatesAndCRLs(new CMSSignedData(p7),
                    new JcaCertStore(List.of(k.cert, s.pki.caCert)), null, null).getEncoded();
            return Pki.b64(p7);
        });
        s.ops.put("puresign", r -> {
            s.user(r, "key1");
            Pki.NamedKey k = named(r.need("keyset"));
            return Pki.b64(Pki.p1sign(r.data("data"), k.pair.getPrivate(), digest(r.i("flag", 0))));
        });
        s.ops.put("verify", r -> {
            s.user(r, "key1");
            Pki.Verified v = check(r, r.s("keyset"));
            if (!r.s("subject").isEmpty() && !matches(v.cert, r.s("subject")))
                throw new RAError(9063, "Signer is not " + r.s("subject"));
            return verified(r, v, r.s("logmsg"));
        });
        s.ops.put("verifybyuserid", r -> {
            s.user(r, "key1");
            Pki.Verified v = check(r, r.s("keyname"));
            s.checkUserId(r, v.cert);
            return verified(r, v, "");
        });
        s.ops.put("ocsp", r -> {
            s.user(r, "key1");
            X509Certificate c = Pki.parseCert(Pki.unb64(r.need("cert")));
            X509Certificate known = s.pki.issued.get(Pki.serial(c));
            if (known == null || !Arrays.equals(known.getEncoded(), c.getEncoded()))
                throw new RAError(9042, "Unknown certificate");
            s.checkState(c);
            return null;
        });
        s.ops.put("encrypt", r -> cipherOut(envelope(r.data("data"), Pki.parseCert(Pki.unb64(r.need("cert")))), r));
        s.ops.put("encryptex", r -> {
            s.user(r, "key1");
            return cipherOut(envelope(r.data("data"), named(r.need("keyname")).cert), r);
        });
        s.ops.put("decrypt", r -> {
            s.user(r, "key1");
            return plainOut(open(cipherIn(r.need("cipher"), r), named(r.need("keyset"))), r);
        });
        s.ops.put("decryptex", s.ops.get("decrypt"));
        s.ops.put("keyencrypt", r -> {
            s.user(r, "key1");
            byte[] data = r.data("strData");
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, named(r.need("sEncryptingKeyName")).cert.getPublicKey());
            String out = Pki.b64(c.doFinal(data));
            String alg = data.length == 8 ? "DES" : data.length == 16 || data.length == 24 ? "DESede"
                : data.length == 32 ? "AES" : null;
            if (alg == null)
                return out;
            Cipher kcv = Cipher.getInstance(alg + "/ECB/NoPadding");
            kcv.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(alg.equals("DESede") && data.length == 16
                ? Arrays.copyOf(concat(data, data), 24) : data, alg));
            return out + "\t" + Pki.hex(Arrays.copyOf(kcv.doFinal(new byte[alg.equals("AES") ? 16 : 8]), 3));
        });
        s.ops.put("encryptbypass", r -> {
            byte[] salt = Pki.random(16);
            byte[] iv = Pki.random(12);
            Cipher c = passCipher(r.need("pass"), salt, iv, Cipher.ENCRYPT_MODE);
            return Pki.b64(concat(concat(salt, iv), c.doFinal(r.data("data"))));
        });
        s.ops.put("decryptbypass", r -> {
            byte[] e = Pki.unb64(r.need("edata"));
            if (e.length < 28)
                throw new RAError(9021, "Bad edata");
            Cipher c = passCipher(r.need("pass"), Arrays.copyOf(e, 16), Arrays.copyOfRange(e, 16, 28), Cipher.DECRYPT_MODE);
            try {
                return new String(c.doFinal(e, 28, e.length - 28), StandardCharsets.UTF_8);
            }
            catch (Exception x) {
                throw new RAError(9032, "Wrong password or data");
            }
        });
        s.ops.put("hash", r -> {
            s.user(r, "key1");
            int flag = r.i("flag", 0);
            String alg = switch (flag & 0xFF) {
                case 0, 2 -> "SHA-1";
                case 1 -> "MD5";
                case 3 -> "SHA-256";
                default -> throw new RAError(9021, "Unknown hash " + (flag & 0xFF));
            };
            byte[] d = MessageDigest.getInstance(alg).digest(r.bin("data"));
            return (flag & BASE64_ENCODE) != 0 ? Pki.b64(d) : Pki.hex(d);
        });
        s.ops.put("gencsr", r -> {
            s.user(r, "key1");
            String name = r.need("keypairname");
            Pki.NamedKey k = named(name);
            X500Name subject;
            try {
                subject = new X500Name(r.s("subject").isEmpty() ? "CN=" + name : r.s("subject"));
            }
            catch (IllegalArgumentException e) {
                throw new RAError(9021, "Bad subject");
            }
            return Pki.b64(new JcaPKCS10CertificationRequestBuilder(subject, k.pair.getPublic())
                .build(new JcaContentSignerBuilder(digest(r.i("flag", 0)) + "withRSA").build(k.pair.getPrivate()))
                .getEncoded());
        });
        s.ops.put("ssfetchcert", this::fetchCert);
        s.ops.put("registeruserid", r -> {
            s.user(r, "key1");
            String id = userKey(r);
            if (s.userIds.containsKey(id))
                throw new RAError(9021, "User ID already registered");
            s.userIds.put(id, new String[] {r.s("subject"), r.s("issuer"), r.s("othercertinfo")});
            return null;
        });
        s.ops.put("updateuserid", r -> {
            s.user(r, "key1");
            String id = userKey(r);
            if (!s.userIds.containsKey(id))
                throw new RAError(9051, "User ID not registered");
            s.userIds.put(id, new String[] {r.s("subject"), r.s("issuer"), r.s("othercertinfo")});
            return null;
        });
        s.ops.put("deleteuserid", r -> {
            s.user(r, "key1");
            if (s.userIds.remove(userKey(r)) == null)
                throw new RAError(9051, "User ID not registered");
            return null;
        });
        s.ops.put("queryuserid", this::queryUserId);
        s.ops.put("getdata", r -> {
            s.user(r, "key1");
            String token = Pki.hex(Pki.random(16));
            challenges.put(token, System.currentTimeMillis() + r.i("validtime", 5) * 60000L);
            return token;
        });
        s.ops.put("authentication", this::authenticate);
        s.ops.put("ssoauth", r -> {
            s.user(r, "key1");
            sessions.put(sessionKey(r), System.currentTimeMillis());
            return null;
        });
        s.ops.put("ssodelete", r -> {
            s.user(r, "key1");
            if (sessions.remove(sessionKey(r)) == null)
                throw new RAError(9055, "No such SSO session");
            return null;
        });
    }

    /**
     * The named key, made on first use, numbered for ssfetchcert.
     */
    private Pki.NamedKey named(String name) throws Exception
    {
        Pki.NamedKey k = s.pki.key(name);
        if (!certIds.contains(name))
            certIds.add(name);
        return k;
    }

    static String digest(int flag)
    {
        return (flag & 0xFF) == 2 ? "SHA1" : "SHA256";
    }

    static byte[] concat(byte[] a, byte[] b)
    {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Whether the certificate's subject is the one named: the whole DN, one whole RDN of it or its CN.
     */
    static boolean matches(X509Certificate c, String subject)
    {
        String dn = c.getSubjectX500Principal().getName();
        return dn.equalsIgnoreCase(subject) || Arrays.asList(dn.split("(?<!\\\\),")).contains(subject)
            || Pki.cn(c).equals(subject);
    }

    /**
     * Whether the certificate matches a registered user ID: its subject, and its issuer when one is
     * registered.
     */
    static boolean matches(X509Certificate c, String[] userId)
    {
        return matches(c, userId[0])
            && (userId[1].isEmpty() || userId[1].equalsIgnoreCase(c.getIssuerX500Principal().getName()));
    }

    /**
     * Checks the signature of a verify request: a P7 (over the data when detached), else a P1 by
     * the named key's certificate; then the certificate at the check time, chain and state by flag.
     */
    private Pki.Verified check(Req r, String keyName) throws Exception
    {
        byte[] sig = Pki.unb64(r.need("signature"));
        byte[] data = r.data("data");
        Pki.Verified v;
        CMSSignedData sd = null;
        try {
            sd = new CMSSignedData(sig);
        }
        catch (Exception e) {
            // not a P7: a P1 signature below
        }
        if (sd != null) {
            boolean detached = sd.getSignedContent() == null;
            v = s.pki.p7verify(sig, detached ? data : null);
            if (!detached && data.length > 0 && !Arrays.equals(data, v.content))
                throw new RAError(9032, "Data does not match the signed content");
        }
        else {
            if (keyName.isEmpty())
                throw new RAError(9021, "Missing argument keyset");
            Pki.NamedKey k = named(keyName);
            if (Pki.p1digest(data, sig, k.cert.getPublicKey()) == null)
                throw new RAError(9032, "Signature verify fail");
            v = new Pki.Verified();
            v.cert = k.cert;
            v.content = data;
        }
        long t = r.i("time", 0);
        try {
            v.cert.checkValidity(t == 0 ? new Date() : new Date(t * 1000));
        }
        catch (Exception e) {
            throw new RAError(9057, "Certificate not valid at the check time");
        }
        int flag = r.i("flag", 0);
        if ((flag & 0x01) != 0) {
            try {
                v.cert.verify(s.pki.caCert.getPublicKey());
            }
            catch (Exception e) {
                throw new RAError(9057, "Certificate not issued by the CA");
            }
        }
        if ((flag & 0x02) != 0 || (r.i("ssflag", 0) & 0xC000) != 0)
            s.checkState(v.cert);
        return v;
    }

    /**
     * The reply of a passed verification: none without rtn, else subject, serial, certificate,
     * content and, when a log message was sent, the transaction ID of the logged verification.
     */
    private String verified(Req r, Pki.Verified v, String logMsg) throws Exception
    {
        String content = "1".equals(r.s("base64")) ? Pki.b64(v.content)
            : new String(v.content, r.has("reqenctype") ? Req.charsetOf(r.s("reqenctype")) : "UTF-8");
        String transid = "";
        if (!logMsg.isEmpty()) {
            Map<String, String> rec = new LinkedHashMap<>();
            rec.put("user", s.user(r, "key1").account);
            rec.put("refid", Pki.serial(v.cert));
            rec.put("type", r.op());
            rec.put("data", Pki.b64(v.content));
            rec.put("signature", r.s("signature"));
            rec.put("certhash", Pki.certhash(v.cert));
            rec.put("ip", "127.0.0.1");
            rec.put("logmsg", logMsg);
            rec.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            rec.put("cn", Pki.cn(v.cert));
            transid = "\t" + s.log(rec);
        }
        if (!r.b("rtn") && !r.op().equals("authentication"))
            return null;
        return v.cert.getSubjectX500Principal().getName() + "\t" + Pki.serial(v.cert) + "\t"
            + Pki.certB64(v.cert) + "\t" + content + transid;
    }

    private static byte[] envelope(byte[] data, X509Certificate to) throws Exception
    {
        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
        gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(to).setProvider(BC));
        return gen.generate(new CMSProcessableByteArray(data),
            new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider(BC).build()).getEncoded();
    }

    private static byte[] open(byte[] cms, Pki.NamedKey k) throws RAError
    {
        try {
            RecipientInformation ri = new CMSEnvelopedData(cms).getRecipientInfos().get(new JceKeyTransRecipientId(k.cert));
            if (ri == null)
                throw new RAError(9032, "Not encrypted to this key");
            return ri.getContent(new JceKeyTransEnvelopedRecipient(k.pair.getPrivate()).setProvider(BC));
        }
        catch (RAError e) {
            throw e;
        }
        catch (Exception e) {
            throw new RAError(9032, "Decrypt fail: " + e.getMessage());
        }
    }

    private static String cipherOut(byte[] c, Req r) throws RAError
    {
        return r.i("rtnciphertype", 0) == 1 ? Pki.hex(c) : Pki.b64(c);
    }

    private static byte[] cipherIn(String c, Req r) throws RAError
    {
        if (r.i("rtnciphertype", 0) != 1)
            return Pki.unb64(c);
        try {
            return HexFormat.of().parseHex(c.trim());
        }
        catch (IllegalArgumentException e) {
            throw new RAError(9021, "Bad hex cipher");
        }
    }

    /**
     * Plaintext in base64 when base64=1, else as UTF-8 text.
     */
    private static String plainOut(byte[] p, Req r)
    {
        return "1".equals(r.s("base64")) ? Pki.b64(p) : new String(p, StandardCharsets.UTF_8);
    }

    private static Cipher passCipher(String pass, byte[] salt, byte[] iv, int mode) throws Exception
    {
        KeySpec spec = new PBEKeySpec(pass.toCharArray(), salt, 10000, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return c;
    }

    /**
     * ssfetchcert: count\tcert|cert... by certname (certtype 1 adds the CA), certhash, serial or
     * certid.
     */
    private String fetchCert(Req r) throws Exception
    {
        for (String name : new TreeSet<>(s.pki.keys.keySet()))
            if (!certIds.contains(name))
                certIds.add(name);
        X509Certificate c = null;
        if (!r.s("certname").isEmpty()) {
            Pki.NamedKey k = s.pki.keys.get(r.s("certname"));
            c = k == null ? null : k.cert;
        }
        else if (!r.s("certhash").isEmpty() || !r.s("serial").isEmpty())
            c = s.pki.find(r.s("certhash").isEmpty() ? r.s("serial") : r.s("certhash"));
        else if (!r.s("certid").isEmpty()) {
            int id = r.i("certid", 0);
            if (id >= 1 && id <= certIds.size())
                c = s.pki.keys.get(certIds.get(id - 1)).cert;
        }
        else
            throw new RAError(9021, "Missing argument certname");
        if (c == null)
            throw new RAError(9042, "Unknown certificate");
        if (r.i("certtype", 0) == 1)
            return "2\t" + Pki.certB64(c) + "|" + Pki.certB64(s.pki.caCert);
        return "1\t" + Pki.certB64(c);
    }

    private static String userKey(Req r) throws RAError
    {
        return r.need("appid") + "|" + r.need("userid") + "|" + r.s("eventid");
    }

    /**
     * queryuserid: the registered user IDs matching every field sent, as count$6$row^row.
     */
    private String queryUserId(Req r) throws RAError
    {
        s.user(r, "key1");
        String[] want = {r.s("appid"), r.s("userid"), r.s("eventid"), r.s("subject"), r.s("issuer"), r.s("othercertinfo")};
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, String[]> e : new java.util.TreeMap<>(s.userIds).entrySet()) {
            String[] id = e.getKey().split("\\|", -1);
            String[] row = {id[0], id[1], id[2], e.getValue()[0], e.getValue()[1], e.getValue()[2]};
            boolean ok = true;
            for (int i = 0; i < 6; i++)
                ok &= want[i].isEmpty() || want[i].equals(row[i]);
            if (ok)
                rows.add(String.join("|", Arrays.stream(row).map(RaOps::cell).toList()));
        }
        if (rows.isEmpty())
            throw new RAError(9055, "No user ID found");
        return rows.size() + "$6$" + String.join("^", rows);
    }

    /**
     * authentication: data must be a live challenge (used once), signed in a P7 by the user.
     */
    private String authenticate(Req r) throws Exception
    {
        s.user(r, "key1");
        String data = r.need("data");
        Long until = challenges.remove(data);
        if (until == null)
            throw new RAError(9021, "Unknown challenge");
        if (until < System.currentTimeMillis())
            throw new RAError(9037, "Challenge expired");
        byte[] sig = Pki.unb64(r.need("signature"));
        boolean detached;
        try {
            detached = new CMSSignedData(sig).getSignedContent() == null;
        }
        catch (Exception e) {
            throw new RAError(9032, "Not a P7 signature");
        }
        Pki.Verified v = s.pki.p7verify(sig, detached ? data.getBytes(StandardCharsets.UTF_8) : null);
        if (!data.equals(new String(v.content, StandardCharsets.UTF_8)))
            throw new RAError(9032, "Signature is not over the challenge");
        String user = r.need("userid");
        boolean match = Pki.cn(v.cert).equals(user);
        for (Map.Entry<String, String[]> e : s.userIds.entrySet())
            match |= e.getKey().split("\\|", -1)[1].equals(user) && matches(v.cert, e.getValue());
        if (!match)
            throw new RAError(9063, "Signer is not the user");
        try {
            v.cert.checkValidity();
        }
        catch (Exception e) {
            throw new RAError(9057, "Certificate not valid");
        }
        s.checkState(v.cert);
        return verified(r, v, r.s("logs"));
    }

    private static String sessionKey(Req r) throws RAError
    {
        String who = r.has("userid") ? "u|" + r.need("userid")
            : "c|" + r.need("cn") + "|" + r.s("branchid") + "|" + r.need("tokensn");
        return r.need("apid") + "|" + r.need("transid") + "|" + who;
    }
}
