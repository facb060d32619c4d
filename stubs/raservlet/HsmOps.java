// Part of the RA stand-in (stubs/raservlet): the signing service's HSM keys, symmetric crypto, MACs,
// MAC keys, SVCS and FISC EFTPOS operations. No HSM: the "HSM" is a map of named JDK keys.
//
// Rules this stand-in picks (plain banking conventions):
// - Symmetric keys are DES (8 bytes), 3DES (16-byte double length, used as K1K2K1, or 24 bytes) and
//   AES (16, 24, 32 bytes). Key types in keytype and in the importsymkey reply: 1 = DES
//   (FS_ALGOR_DES), 2 = 3DES (FS_ALGOR_3DES, 24 bytes when generated), 16/24/32 = AES of that many
//   bytes. A key value of unknown type is DES for 8 bytes, 3DES for 24, AES for 16 and 32, unless
//   the flag's algorithm bits name FS_ALGOR_DES (a DES key: the value's first 8 bytes) or
//   FS_ALGOR_3DES (the zero padding past 24 bytes is dropped).
// - A new key is stored under its label (labelname, importsymlabel, keypairlabelname) and under the
//   keyname sent; later calls find it by either. RSA key pairs go into the shared named keys
//   (s.pki.keys, with a CA-issued certificate), so the signing operations see them.
// - Attributes: extractable (true until p11setkeyunextractable; exports of the key are then 9026),
//   wrap (the wrap field, 1 when absent: only a key with wrap set may wrap keys for export).
// - Cipher modes by flag: FS_FLAG_MODE_CBC_PAD = CBC with PKCS#5 padding, FS_FLAG_MODE_CBC = CBC,
//   otherwise ECB; ECB and CBC zero-pad the data to whole blocks (FS_PAD_NOPAD: data must be whole
//   blocks). The CBC IV is the "iv" field of the _New forms when sent, else the "icv" field, else
//   zeros.
// - MAC = the last block of the CBC encryption of the zero-padded data under the key, from the ICV
//   sent (zeros when none). Key check value = the first 3 bytes of the key's encryption of a zero
//   block. MACs and check values are answered as uppercase hex.
// - Ciphers, wrapped keys and data are answered as base64 (symdecrypt answers the clear data as
//   base64). Wrapped keys are the key's value (PKCS#8 DER for an RSA private key) encrypted under
//   the named wrapping key by the flag's mode; imports without a decrypting key name take the
//   value in clear.
// - exportab: A is random, B = key XOR A (uppercase hex); MAC(A), MAC(B) and the key's MAC are the
//   MACs (zero ICV) of the values' bytes under the key itself. importab recombines A XOR B and
//   checks smac, the key's MAC, before storing. verifyabkeymac checks the MAC of the hex data sent
//   (a key half) under the named key from the ICV.
// - generatesync answers the sync value (the raw MAC block, base64); verifysync checks it (9032).
// - importkeyandrandom: the key value is unwrapped under the encrypting key by the flag's mode from
//   zeros; the random number is decrypted under the new key by the flag's mode from bicv_rn, and
//   RN+1, RN+2 (big-endian, wrapping) are answered encrypted the same way, base64, tab-separated.
// - decryptandreencrypt: when ihash is FS_ALGOR_MD5 (1) or FS_ALGOR_SHA1 (2), a second field holds
//   the digest of the clear data encrypted under the encrypting key the same way.
// - POS, FEP and EFTPOS values are uppercase hex. The stand-in's POS master key "POSMK" and FEP
//   master key "FEPMK" (3DES, made on first use, replaceable by importsymkey) hold the MAC keys:
//   getposmackey makes two fresh double-length 3DES MAC keys and answers them under POSMK (ECB;
//   CBC from the iv of the _New form); getfepmackey takes MAC key 3 under FEPMK and answers it as
//   key 4 under POSMK (ECB when isecbmode, else CBC from the iv or zeros); getmacbykey MACs the
//   data under a MAC key sent under POSMK (ECB).
// - getserverresponse = uppercase hex HMAC-SHA256 of compname + rnd keyed with the user's key1.
// - P11 PIN: the settings property "p11.pin", else INITIAL_PIN. changep11pin needs the old one
//   (9029 otherwise); p11pindecrypt answers it.
// - SVCS: svcsgensk answers a fresh key of keytype (DES, 3DES, AES, AES128, AES192, AES256) as hex;
//   RSA encryption is PKCS#1 v1.5 with a public key imported by svcsimportpubkey (PEM or DER,
//   certificate or public key file) or a named key's; svcsexportpubkey answers the base64 DER
//   public key and, when checkcodetype names a digest (MD5, SHA1, SHA256), a tab and its hex digest.
// - FISC EFTPOS: the EFTPOS MAC key comes under the master key labelled (ECB); desmode DES (or 1)
//   MACs with its first 8 bytes, 3DES (or 2, TDES) with the whole key; macdata is text, cbciv hex.
//   fisceftposchangeeftposmackey decrypts the new key under the CDK and encrypts it under the
//   master key (ECB; CBC from the iv of the _New form).
// - Unknown key names are 9039 (RA_RTN_INVALID_KPID), a wrong MAC or sync 9032.
package raservlet;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;

/**
 * Registers the HSM, MAC, SVCS and FISC EFTPOS operations with the server.
 */
public class HsmOps
{
    /** The P11 PIN when the settings have no "p11.pin". */
    public static final String INITIAL_PIN = "12345678";
    public static final String POS_MASTER = "POSMK";
    public static final String FEP_MASTER = "FEPMK";

    static final int ALGOR_DES = 1, ALGOR_3DES = 2, PAD_NOPAD = 0x04, MODE_CBC = 0x20, MODE_CBC_PAD = 0x40;

    /**
     * A symmetric key of the HSM with its attributes.
     */
    static class SymKey
    {
        byte[] value;
        String alg;
        String label = "";
        boolean extractable = true;
        boolean wrap = true;

        int block()
        {
            return alg.equals("AES") ? 16 : 8;
        }

        SecretKeySpec jdk()
        {
            byte[] v = value;
            if (alg.equals("DESede") && v.length == 16) {
                v = Arrays.copyOf(value, 24);
                System.arraycopy(value, 0, v, 16, 8);
            }
            return new SecretKeySpec(v, alg);
        }

        int type()
        {
            return alg.equals("DES") ? ALGOR_DES : alg.equals("DESede") ? ALGOR_3DES : value.length;
        }
    }

    private final RAServer s;
    private final Map<String, SymKey> sym = new HashMap<>();
    private final Map<String, PublicKey> pubKeys = new HashMap<>();
    private String pin;

    public HsmOps(RAServer s)
    {
        this.s = s;
        pin = s.settings.getProperty("p11.pin", INITIAL_PIN);
        keyOps();
        cryptOps();
        posOps();
        svcsOps();
    }

    private void keyOps()
    {
        s.ops.put("generatesymmetrickey", r -> {
            s.user(r, "key1");
            int t = r.i("keytype", 0);
            String alg = t == ALGOR_DES ? "DES" : t == ALGOR_3DES ? "DESede" : t == 16 || t == 24 || t == 32 ? "AES" : null;
            if (alg == null)
                throw new RAError(9021, "Bad keytype");
            SymKey k = new SymKey();
            k.alg = alg;
            k.value = Pki.random(t == ALGOR_DES ? 8 : t == ALGOR_3DES ? 24 : t);
            store(k, r, "labelname");
            return null;
        });
        s.ops.put("exportsymkey", r -> {
            s.user(r, "key1");
            SymKey k = sym(r.need("exportsymkeyname"));
            extractable(k.extractable);
            return Pki.b64(crypt(wrapper(r, "encryptingkeyname"), true, r.i("flag", 0), null, k.value));
        });
        s.ops.put("importsymkey", r -> {
            s.user(r, "key1");
            int flag = r.i("flag", 0);
            SymKey k = of(unwrap(r, "decryptingkeyname", flag, r.bin("importsymkey")), flag);
            store(k, r, "importsymlabel");
            return Integer.toString(k.type());
        });
        s.ops.put("generatersakey", r -> {
            s.user(r, "key1");
            int bits = r.i("KeyLength", 2048);
            if (bits < 512 || bits > 8192)
                throw new RAError(9021, "Bad KeyLength");
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(bits);
            storeRsa(gen.generateKeyPair(), r);
            return null;
        });
        s.ops.put("exportrsakey", r -> {
            s.user(r, "key1");
            Pki.NamedKey k = rsa(r.need("keypairname"));
            extractable(k.extractable);
            return Pki.b64(crypt(wrapper(r, "encryptingkeyname"), true, r.i("flag", 0), null,
                k.pair.getPrivate().getEncoded()));
        });
        s.ops.put("importrsakey", r -> {
            s.user(r, "key1");
            byte[] der = unwrap(r, "decryptedkeyname", r.i("flag", 0), r.bin("privatekey"));
            KeyPair pair;
            try (ASN1InputStream in = new ASN1InputStream(der)) {
                KeyFactory f = KeyFactory.getInstance("RSA");
                PrivateKey pk = f.generatePrivate(new PKCS8EncodedKeySpec(in.readObject().getEncoded()));
                RSAPrivateCrtKey crt = (RSAPrivateCrtKey) pk;
                pair = new KeyPair(f.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent())), pk);
            }
            catch (Exception e) {
                throw new RAError(9031, "Invalid private key");
            }
            storeRsa(pair, r);
            return null;
        });
        s.ops.put("deletekeyobj", r -> {
            s.user(r, "key1");
            String name = r.need("kpkeyname");
            Object k = sym.containsKey(name) ? sym.get(name) : rsa(name);
            sym.values().removeIf(v -> v == k);
            s.pki.keys.values().removeIf(v -> v == k);
            return null;
        });
        s.ops.put("exportab", r -> {
            s.user(r, "key1");
            SymKey k = sym(r.need("kpsymkeyname"));
            extractable(k.extractable);
            byte[] a = Pki.random(k.value.length);
            byte[] b = xor(k.value, a);
            return Pki.hex(a) + "\t" + Pki.hex(b) + "\t" + Pki.hex(mac(k, null, a)) + "\t" + Pki.hex(mac(k, null, b)) + "\t"
                + Pki.hex(mac(k, null, k.value));
        });
        s.ops.put("importab", r -> {
            s.user(r, "userkey1a");
            byte[] a = unhex(r.need("sdataa"));
            byte[] b = unhex(r.need("sdatab"));
            if (a.length != b.length)
                throw new RAError(9021, "Halves differ in length");
            int flag = r.i("flag", 0);
            SymKey k = of(xor(a, b), flag);
            if (!Pki.hex(mac(k, null, k.value)).equalsIgnoreCase(r.need("smac")))
                throw new RAError(9032, "MAC of the key does not match");
            store(k, r, "labelname");
            return null;
        });
        s.ops.put("replacekey", r -> {
            s.user(r, "key1");
            SymKey from = sym(r.need("replacingkeyname"));
            SymKey to = sym(r.need("replacedkeyname"));
            to.value = from.value.clone();
            to.alg = from.alg;
            return null;
        });
        s.ops.put("importkeyandrandom", r -> {
            s.user(r, "key1");
            int flag = r.i("flag", 0);
            SymKey k = of(crypt(sym(r.need("encryptingkeyname")), false, flag, null, r.bin("encryptedkeyvalue")), flag);
            String name = r.need("createdkeyname");
            k.label = name;
            sym.put(name, k);
            byte[] icv = r.bin("bicv_rn");
            byte[] rn = crypt(k, false, flag, icv, r.bin("bencryptedrn"));
            return Pki.b64(crypt(k, true, flag, icv, plus(rn, 1))) + "\t" + Pki.b64(crypt(k, true, flag, icv, plus(rn, 2)));
        });
        s.ops.put("changep11pin", r -> {
            s.user(r, "key1");
            if (!pin.equals(r.s("oldp11pin")))
                throw new RAError(9029, "Invalid pin");
            pin = r.need("newp11pin");
            return null;
        });
        s.ops.put("p11pindecrypt", r -> {
            s.user(r, "key1");
            return pin;
        });
        s.ops.put("p11setkeyunextractable", r -> {
            s.user(r, "key1");
            String name = r.need("keyname");
            if (sym.containsKey(name))
                sym.get(name).extractable = false;
            else
                rsa(name).extractable = false;
            return null;
        });
    }

    private void cryptOps()
    {
        s.ops.put("symencrypt", r -> {
            s.user(r, "key1");
            return Pki.b64(crypt(sym(r.need("keyname")), true, r.i("flag", 0), iv(r, "iv", "icv"), r.data("data")));
        });
        s.ops.put("symdecrypt", r -> {
            s.user(r, "key1");
            return Pki.b64(crypt(sym(r.need("keyname")), false, r.i("flag", 0), iv(r, "iv", "icv"),
                Pki.unb64(r.need("data"))));
        });
        s.ops.put("decryptandreencrypt", r -> {
            s.user(r, "key1");
            SymKey en = sym(r.need("sEncryptingKeyName"));
            int enFlag = r.i("iEncryptingFlag", 0);
            byte[] enIv = iv(r, "eniv", "sEncryptingIV");
            byte[] clear = crypt(sym(r.need("sDecryptingKeyName")), false, r.i("iDecryptingFlag", 0),
                iv(r, "deiv", "sDecryptingIV"), Pki.unb64(r.need("strData")));
            String out = Pki.b64(crypt(en, true, enFlag, enIv, clear));
            int hash = r.i("ihash", 0);
            if (hash == 0)
                return out;
            if (hash != 1 && hash != 2)
                throw new RAError(9021, "Bad ihash");
            byte[] digest = MessageDigest.getInstance(hash == 1 ? "MD5" : "SHA-1").digest(clear);
            return out + "\t" + Pki.b64(crypt(en, true, enFlag, enIv, digest));
        });
        s.ops.put("generatemac", r -> {
            s.user(r, "key1");
            return Pki.hex(mac(sym(r.need("keyname")), iv(r, "iv", "icv"), r.data("data")));
        });
        s.ops.put("generatemacex", r -> {
            s.user(r, "key1");
            int flag = r.i("flag", 0);
            byte[] macKey = crypt(sym(r.need("keyname")), false, flag, r.bin("icv"), Pki.unb64(r.need("mackey")));
            return Pki.hex(mac(of(macKey, r.i("macflag", flag)), r.bin("macicv"), r.bin("data")));
        });
        s.ops.put("getmac", r -> {
            s.user(r, "key1");
            SymKey k = sym(r.need("mackey"));
            extractable(k.extractable);
            return Pki.b64(crypt(wrapper(r, "keyname"), true, r.i("flag", 0), r.bin("icv"), k.value));
        });
        s.ops.put("verifyabkeymac", r -> {
            s.user(r, "key1");
            byte[] mac = mac(sym(r.need("keyname")), r.bin("icv"), unhex(r.need("data")));
            if (!Pki.hex(mac).equalsIgnoreCase(r.need("mac")))
                throw new RAError(9032, "MAC does not match");
            return null;
        });
        s.ops.put("generatesync", r -> {
            s.user(r, "key1");
            return Pki.b64(mac(sym(r.need("keyname")), r.bin("icv"), r.bin("data")));
        });
        s.ops.put("verifysync", r -> {
            s.user(r, "key1");
            byte[] sync = mac(sym(r.need("keyname")), r.bin("icv"), r.bin("data"));
            if (!Arrays.equals(sync, r.bin("sync")))
                throw new RAError(9032, "Sync does not match");
            return null;
        });
    }

    private void posOps()
    {
        s.ops.put("getposmackey", r -> {
            s.user(r, "key1");
            byte[] iv = r.bin("iv");
            int flag = iv.length > 0 ? MODE_CBC : 0;
            SymKey mk = master(POS_MASTER);
            return Pki.hex(crypt(mk, true, flag, iv, Pki.random(16))) + "\t" + Pki.hex(crypt(mk, true, flag, iv, Pki.random(16)));
        });
        s.ops.put("getfepmackey", r -> {
            s.user(r, "key1");
            int flag = r.b("isecbmode") ? 0 : MODE_CBC;
            byte[] iv = r.bin("iv");
            byte[] key3 = crypt(master(FEP_MASTER), false, flag, iv, unhex(r.need("mackey")));
            return Pki.hex(crypt(master(POS_MASTER), true, flag, iv, key3));
        });
        s.ops.put("getmacbykey", r -> {
            s.user(r, "key1");
            byte[] key = crypt(master(POS_MASTER), false, 0, null, unhex(r.need("mackey")));
            return Pki.hex(mac(des(key), null, r.s("data").getBytes(StandardCharsets.UTF_8)));
        });
        s.ops.put("getserverresponse", r -> {
            s.user(r, "key1");
            Mac h = Mac.getInstance("HmacSHA256");
            h.init(new SecretKeySpec(r.need("key1").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Pki.hex(h.doFinal((r.s("compname") + r.s("rnd")).getBytes(StandardCharsets.UTF_8)));
        });
        s.ops.put("fisceftposgendesmac", r -> {
            s.user(r, "key1");
            byte[] key = crypt(sym(r.need("eftposmasterkeylabel")), false, 0, null, unhex(r.need("eftposmackey")));
            String mode = r.need("desmode").toUpperCase();
            if (mode.equals("DES") || mode.equals("1"))
                key = Arrays.copyOf(key, 8);
            else if (!mode.equals("3DES") && !mode.equals("2") && !mode.equals("TDES"))
                throw new RAError(9021, "Bad desmode");
            return Pki.hex(mac(des(key), unhex(r.s("cbciv")), r.s("macdata").getBytes(StandardCharsets.UTF_8)));
        });
        s.ops.put("fisceftposchangeeftposmackey", r -> {
            s.user(r, "key1");
            byte[] iv = r.bin("iv");
            int flag = iv.length > 0 ? MODE_CBC : 0;
            byte[] key = crypt(sym(r.need("cdklabel")), false, flag, iv, unhex(r.need("eftposmackeybycdk")));
            return Pki.hex(crypt(sym(r.need("eftposmasterkeylabel")), true, flag, iv, key));
        });
    }

    private void svcsOps()
    {
        s.ops.put("svcsgensk", r -> {
            s.user(r, "key1");
            String t = r.need("keytype").toUpperCase();
            int len = t.equals("DES") ? 8 : t.equals("3DES") || t.equals("AES192") ? 24
                : t.equals("AES") || t.equals("AES128") ? 16 : t.equals("AES256") ? 32 : 0;
            if (len == 0)
                throw new RAError(9021, "Bad keytype");
            return Pki.hex(Pki.random(len));
        });
        s.ops.put("svcsencryptbypubkey", r -> {
            s.user(r, "key1");
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, pub(r.need("pubkeyname")));
            return Pki.b64(c.doFinal(r.bin("plaintext")));
        });
        s.ops.put("svcsdecryptbyprikey", r -> {
            s.user(r, "key1");
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa(r.need("prikeyname")).pair.getPrivate());
            try {
                return Pki.b64(c.doFinal(r.bin("chiphertext")));
            }
            catch (GeneralSecurityException e) {
                throw new RAError(9032, "Decrypt fail");
            }
        });
        s.ops.put("svcsimportpubkey", r -> {
            s.user(r, "key1");
            String name = r.need("keyname");
            byte[] file;
            try {
                file = Files.readAllBytes(Path.of(r.need("pubkeyfile")));
            }
            catch (java.io.IOException e) {
                throw new RAError(9031, "Cannot read " + r.s("pubkeyfile"));
            }
            String text = new String(file, StandardCharsets.ISO_8859_1);
            if (text.contains("-----BEGIN"))
                file = Base64.getMimeDecoder().decode(text.replaceAll("-----[^-]+-----", "").trim());
            try {
                pubKeys.put(name, CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(file)).getPublicKey());
            }
            catch (GeneralSecurityException e) {
                try {
                    pubKeys.put(name, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(file)));
                }
                catch (GeneralSecurityException e2) {
                    throw new RAError(9031, "Invalid public key file");
                }
            }
            return null;
        });
        s.ops.put("svcsexportpubkey", r -> {
            s.user(r, "key1");
            byte[] der = pub(r.need("keyname")).getEncoded();
            String t = r.s("checkcodetype").toUpperCase().replace("-", "");
            if (t.isEmpty())
                return Pki.b64(der);
            if (!t.equals("MD5") && !t.equals("SHA1") && !t.equals("SHA256"))
                throw new RAError(9021, "Bad checkcodetype");
            return Pki.b64(der) + "\t" + Pki.hex(MessageDigest.getInstance(t.startsWith("SHA") ? "SHA-" + t.substring(3) : t).digest(der));
        });
    }

    /** The symmetric key of that name or label; 9039 when none. */
    private SymKey sym(String name) throws RAError
    {
        SymKey k = sym.get(name);
        if (k == null)
            throw new RAError(9039, "No such key " + name);
        return k;
    }

    /** The wrapping key named in the field, which must have its wrap attribute. */
    private SymKey wrapper(Req r, String field) throws RAError
    {
        SymKey k = sym(r.need(field));
        if (!k.wrap)
            throw new RAError(9026, "Key may not wrap");
        return k;
    }

    /** A stand-in master key, a random 3DES key made on first use. */
    private SymKey master(String name)
    {
        return sym.computeIfAbsent(name, n -> {
            SymKey k = new SymKey();
            k.alg = "DESede";
            k.value = Pki.random(24);
            k.label = n;
            return k;
        });
    }

    private Pki.NamedKey rsa(String name) throws RAError
    {
        Pki.NamedKey k = s.pki.keys.get(name);
        if (k == null)
            throw new RAError(9039, "No such key pair " + name);
        return k;
    }

    private PublicKey pub(String name) throws RAError
    {
        PublicKey p = pubKeys.get(name);
        return p != null ? p : rsa(name).pair.getPublic();
    }

    private static void extractable(boolean yes) throws RAError
    {
        if (!yes)
            throw new RAError(9026, "Key is not extractable");
    }

    /** Stores a new key under its label and the keyname sent, with the wrap attribute sent. */
    private void store(SymKey k, Req r, String labelField) throws RAError
    {
        k.label = r.s(labelField);
        k.wrap = r.i("wrap", 1) != 0;
        if (k.label.isEmpty() && r.s("keyname").isEmpty())
            throw new RAError(9021, "Missing argument " + labelField);
        for (String n : new String[] { k.label, r.s("keyname") })
            if (!n.isEmpty())
                sym.put(n, k);
    }

    private void storeRsa(KeyPair pair, Req r) throws Exception
    {
        String label = r.s("keypairlabelname");
        String name = r.s("keyname");
        if (label.isEmpty() && name.isEmpty())
            throw new RAError(9021, "Missing argument keypairlabelname");
        Pki.NamedKey k = new Pki.NamedKey();
        k.pair = pair;
        k.cert = s.pki.issue(pair.getPublic(), "CN=" + (label.isEmpty() ? name : label), 365);
        for (String n : new String[] { label, name })
            if (!n.isEmpty())
                s.pki.keys.put(n, k);
    }

    /** The value decrypted under the key named in the field, or as sent when none is named. */
    private byte[] unwrap(Req r, String field, int flag, byte[] value) throws RAError
    {
        return r.s(field).isEmpty() ? value : crypt(sym(r.s(field)), false, flag, null, value);
    }

    /** A key of the value's type: by the flag's algorithm bits, else by its length. */
    static SymKey of(byte[] v, int flag) throws RAError
    {
        int algor = flag & 3;
        if (algor == ALGOR_DES && v.length > 8 || algor == ALGOR_3DES && v.length > 24)
            v = Arrays.copyOf(v, algor == ALGOR_DES ? 8 : 24);
        if (algor == ALGOR_DES || algor == ALGOR_3DES || v.length == 8 || v.length == 24)
            return des(v);
        if (v.length != 16 && v.length != 32)
            throw new RAError(9021, "Bad key length " + v.length);
        SymKey k = new SymKey();
        k.alg = "AES";
        k.value = v;
        return k;
    }

    /** A DES (8 bytes) or 3DES (16 or 24 bytes) key. */
    static SymKey des(byte[] v) throws RAError
    {
        if (v.length != 8 && v.length != 16 && v.length != 24)
            throw new RAError(9021, "Bad DES key length " + v.length);
        SymKey k = new SymKey();
        k.alg = v.length == 8 ? "DES" : "DESede";
        k.value = v;
        return k;
    }

    /** The IV field sent first of the two, zeros when neither. */
    static byte[] iv(Req r, String first, String second)
    {
        byte[] iv = r.bin(first);
        return iv.length > 0 ? iv : r.bin(second);
    }

    /**
     * Encrypts or decrypts by the flag's mode (see the rules at the top); iv null or empty is zeros.
     */
    static byte[] crypt(SymKey k, boolean encrypt, int flag, byte[] iv, byte[] data) throws RAError
    {
        int bs = k.block();
        boolean pad = (flag & MODE_CBC_PAD) != 0;
        boolean cbc = pad || (flag & MODE_CBC) != 0;
        if (!pad && data.length % bs != 0) {
            if (!encrypt || (flag & PAD_NOPAD) != 0)
                throw new RAError(9021, "Data is not whole blocks");
            data = Arrays.copyOf(data, (data.length / bs + 1) * bs);
        }
        if (iv == null || iv.length == 0)
            iv = new byte[bs];
        if (iv.length != bs)
            throw new RAError(9021, "Bad IV length " + iv.length);
        try {
            Cipher c = Cipher.getInstance(k.alg + (cbc ? "/CBC/" : "/ECB/") + (pad ? "PKCS5Padding" : "NoPadding"));
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (cbc)
                c.init(mode, k.jdk(), new IvParameterSpec(iv));
            else
                c.init(mode, k.jdk());
            return c.doFinal(data);
        }
        catch (GeneralSecurityException e) {
            throw new RAError(9032, "Crypto fail: " + e.getMessage());
        }
    }

    /** The last block of the CBC encryption of the zero-padded data from the ICV. */
    static byte[] mac(SymKey k, byte[] icv, byte[] data) throws RAError
    {
        int bs = k.block();
        byte[] padded = Arrays.copyOf(data, Math.max(1, (data.length + bs - 1) / bs) * bs);
        byte[] c = crypt(k, true, MODE_CBC, icv, padded);
        return Arrays.copyOfRange(c, c.length - bs, c.length);
    }

    /** The value plus n, big-endian, wrapping within its length. */
    static byte[] plus(byte[] v, int n)
    {
        byte[] sum = new BigInteger(1, v).add(BigInteger.valueOf(n)).toByteArray();
        byte[] out = new byte[v.length];
        int len = Math.min(sum.length, out.length);
        System.arraycopy(sum, sum.length - len, out, out.length - len, len);
        return out;
    }

    static byte[] xor(byte[] a, byte[] b)
    {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++)
            out[i] = (byte) (a[i] ^ b[i]);
        return out;
    }

    static byte[] unhex(String h) throws RAError
    {
        try {
            return HexFormat.of().parseHex(h.trim());
        }
        catch (IllegalArgumentException e) {
            throw new RAError(9021, "Bad hex");
        }
    }
}
