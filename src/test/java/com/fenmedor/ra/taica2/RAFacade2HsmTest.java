/*
 * Drives RAFacade2 key-management, cipher and MAC calls and checks each result against the same
 * operation done locally with JCE Cipher, Mac and MessageDigest. Each test takes a facade from
 * StandIn.ra(), sets up keys under names made unique by name(), calls an FSSS_ operation, then
 * reads its outcome through the matching getter, so every check depends on the operation running
 * before its getter. Key values the test holds itself go in through key() or masters(), which lets
 * crypt, des3 and mac recompute the expected bytes. Results arrive either as base64, decoded by
 * b64, or as upper-case hex, compared through HEX.
 */
package com.fenmedor.ra.taica2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Jobs 15 to 19 (HSM keys, symmetric crypto and MACs, MAC keys, SVCS, FISC EFTPOS) against the RA
 * stand-in, and the client branches they rest on. Keys the test must know are imported in clear.
 */
class RAFacade2HsmTest
{
    /**
     * Passed as the first argument of the facade calls; refusedCallClearsResults shows that a
     * different value fails with RA_RTN_USER_NOTLOGIN, and macKeysAndResponses uses its UTF-8
     * bytes as the HMAC key.
     */
    private static final String K1 = StandIn.ADMIN_KEY1;
    private static final SecureRandom RND = new SecureRandom();
    /**
     * Upper-case, so hex formatted here compares equal with assertEquals to the facade's hex
     * strings.
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final int CBC = RAFacade2.FS_FLAG_MODE_CBC;
    private static final int CBC_PAD = RAFacade2.FS_FLAG_MODE_CBC_PAD;

    private static String name(String prefix)
    {
        // Appending System.nanoTime() keeps names from separate calls apart, so generated,
        // imported and deleted objects do not reuse a name already taken.
        return prefix + System.nanoTime();
    }

    private static byte[] rnd(int n)
    {
        byte[] b = new byte[n];
        RND.nextBytes(b);
        return b;
    }

    /** A fresh known 3DES key imported in clear under a unique name. */
    private static String key(RAFacade2 ra, byte[] value) throws Exception
    {
        String n = name("k");
        // The one name fills both name arguments and the wrapping-key argument is empty; compare
        // the re-import in hsmKeys, which passes a KEK name there. A nonzero return fails the test
        // here rather than in a later cipher check.
        assertEquals(0, ra.FSSS_ImportSymKey(K1, n, n, value, "", 1, 0));
        return n;
    }

    private static byte[] crypt(String alg, boolean enc, byte[] key, String mode, byte[] iv, byte[] data) throws Exception
    {
        // The transformation is alg/mode/padding, so mode must carry both parts, for example
        // CBC/NoPadding.
        Cipher c = Cipher.getInstance(alg + "/" + mode);
        SecretKeySpec k = new SecretKeySpec(key, alg);
        int m = enc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        // A null iv takes the init without parameters, which ECB needs; CBC callers must pass an
        // 8-byte iv.
        if (iv == null)
            c.init(m, k);
        else
            c.init(m, k, new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    private static byte[] des3(boolean enc, byte[] key, byte[] iv, byte[] data) throws Exception
    {
        // NoPadding in both modes, so data must be a multiple of 8 bytes; a null iv picks ECB, any
        // other picks CBC.
        return crypt("DESede", enc, key, iv == null ? "ECB/NoPadding" : "CBC/NoPadding", iv, data);
    }

    /** Last block of the CBC encryption of the zero-padded data. */
    private static String mac(String alg, byte[] key, byte[] icv, byte[] data) throws Exception
    {
        // Zero-fills the data up to the next multiple of 8 with at least one block: 33 bytes
        // become 40, 16 stay 16, and 0 become one 8-byte block. A null ICV starts the chain from
        // an 8-byte zero block.
        byte[] c = crypt(alg, true, key, "CBC/NoPadding", icv == null ? new byte[8] : icv,
            Arrays.copyOf(data, Math.max(1, (data.length + 7) / 8) * 8));
        // Only the final 8-byte cipher block is kept, as upper-case hex, the form the MAC getters
        // are compared with.
        return HEX.formatHex(Arrays.copyOfRange(c, c.length - 8, c.length));
    }

    private static String mac(byte[] key, byte[] icv, byte[] data) throws Exception
    {
        // Three-key DESede needs a 24-byte key, so callers extend 16-byte keys before calling.
        return mac("DESede", key, icv, data);
    }

    private static byte[] b64(String s)
    {
        // The MIME decoder skips characters outside the base64 alphabet, such as line breaks, so
        // facade output split into lines still decodes.
        return Base64.getMimeDecoder().decode(s);
    }

    /** Job 15: generate, export, import, delete, replace, set unextractable, P11 PIN. */
    @Test
    void hsmKeys() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        byte[] kekValue = rnd(24);
        String kek = key(ra, kekValue);
        String sym = name("sym");
        // The generated key gets id sym and label sym+"L"; the export below finds it by the label.
        assertEquals(0, ra.FSSS_GenerateSymKey(K1, sym, sym + "L", RAFacade2.FS_ALGOR_3DES, 1, 0));
        assertEquals(0, ra.FSSS_ExportSymKey(K1, sym + "L", kek, 0));
        // Decrypting the export under the KEK in ECB without padding recovers the generated value,
        // so flag 0 gives a plain 3DES ECB wrap.
        byte[] value = des3(false, kekValue, null, b64(ra.FSSS_GetExportSymKey()));
        // The same wrapped blob goes back in under sym+"2" with the KEK named, so it is unwrapped
        // rather than taken in clear.
        assertEquals(0, ra.FSSS_ImportSymKey(K1, sym + "2", "", b64(ra.FSSS_GetExportSymKey()), kek, 1, 0));
        assertEquals(RAFacade2.FS_ALGOR_3DES, ra.FSSS_GetSymKeyType());
        byte[] data = rnd(16);
        assertEquals(0, ra.FSSS_SymEncrypt_New(K1, sym + "2", null, data, null, 0));
        // Matching the local ECB encryption under the recovered value proves the re-imported key
        // holds the generated bytes.
        assertArrayEquals(des3(true, value, null, data), b64(ra.FSSS_GetSymCipher()));

        String other = key(ra, rnd(24));
        // After the replace, sym must encrypt the same data to the same cipher as other, which the
        // next four lines check.
        assertEquals(0, ra.FSSS_ReplaceKey(K1, other, sym, 0));
        assertEquals(0, ra.FSSS_SymEncrypt_New(K1, sym, null, data, null, 0));
        String replaced = ra.FSSS_GetSymCipher();
        assertEquals(0, ra.FSSS_SymEncrypt_New(K1, other, null, data, null, 0));
        assertEquals(replaced, ra.FSSS_GetSymCipher());

        String pair = name("rsa");
        assertEquals(0, ra.FSSS_GenerateKeyPair(K1, pair, pair + "L", 1024, 1, 0));
        // CBC_PAD wraps the private key under the KEK with padding; the check below decrypts with
        // a zero IV and PKCS5 padding.
        assertEquals(0, ra.FSSS_ExportKeyPair(K1, pair, kek, CBC_PAD));
        byte[] wrapped = b64(ra.FSSS_GetExportPriateKey());
        assertEquals(0, ra.FSSS_ImportKeyPair(K1, pair + "2", wrapped, "", kek, 1, CBC_PAD));
        assertEquals(0, ra.FSSS_ExportKeyPair(K1, pair + "2", kek, CBC_PAD));
        // Export, import and re-export round trip: both blobs must decrypt to the same private key
        // bytes.
        assertArrayEquals(crypt("DESede", false, kekValue, "CBC/PKCS5Padding", new byte[8], wrapped),
            crypt("DESede", false, kekValue, "CBC/PKCS5Padding", new byte[8], b64(ra.FSSS_GetExportPriateKey())));
        assertEquals(0, ra.FSSS_P11SetKeyUnextractable(K1, pair, 0));
        // Once the pair is unextractable, its export is refused with RA_RTN_PERM_DENIED.
        assertEquals(RAFacade2.RA_RTN_PERM_DENIED, ra.FSSS_ExportKeyPair(K1, pair, kek, 0));
        assertEquals(0, ra.FSSS_DeleteKeyObject(K1, pair + "2", 0));
        // After the delete, the id is unknown and export returns RA_RTN_INVALID_KPID.
        assertEquals(RAFacade2.RA_RTN_INVALID_KPID, ra.FSSS_ExportKeyPair(K1, pair + "2", kek, 0));

        // FSSS_GetP11Pin is read only after FSSS_P11PinDecrypt has filled it.
        assertEquals(0, ra.FSSS_P11PinDecrypt(K1));
        String pin = ra.FSSS_GetP11Pin();
        // A wrong old PIN is refused with RA_RTN_INVALID_PIN before the correct one is tried.
        assertEquals(RAFacade2.RA_RTN_INVALID_PIN, ra.FSSS_ChangeP11Pin(K1, pin + "x", "new-pin", 0));
        assertEquals(0, ra.FSSS_ChangeP11Pin(K1, pin, "new-pin", 0));
        assertEquals(0, ra.FSSS_P11PinDecrypt(K1));
        assertEquals("new-pin", ra.FSSS_GetP11Pin());
        // Changing back to the original PIN leaves the facade's PIN as the test found it.
        assertEquals(0, ra.FSSS_ChangeP11Pin(K1, "new-pin", pin, 0));
    }

    /** Job 16: sym encrypt/decrypt, MACs, MAC key, sync. */
    @Test
    void symmetricCryptoAndMacs() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        byte[] value = rnd(24);
        String k = key(ra, value);
        byte[] iv = rnd(8);
        // 33 bytes, not a multiple of 8, so CBC_PAD must pad to 40, and the MAC helper zero-fills
        // to 40.
        byte[] data = "symmetric data, not whole blocks".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, ra.FSSS_SymEncrypt_New(K1, k, null, data, iv, CBC_PAD));
        assertArrayEquals(crypt("DESede", true, value, "CBC/PKCS5Padding", iv, data), b64(ra.FSSS_GetSymCipher()));
        // Decrypt takes the base64 cipher string as returned, and its IV comes last, after the
        // flag, unlike in the encrypt call.
        assertEquals(0, ra.FSSS_SymDecrypt_New(K1, k, null, ra.FSSS_GetSymCipher(), CBC_PAD, iv));
        assertArrayEquals(data, b64(ra.FSSS_GetP11DecryptedData()));

        assertEquals(0, ra.FSSS_GenerateMAC(K1, k, iv, data, 0));
        // GenerateMAC with flag 0 equals a 3DES CBC-MAC over the zero-filled data with iv as ICV.
        assertEquals(mac(value, iv, data), ra.FSSS_GetMAC());
        // The _New form takes the data as a String, and its MAC is over that text's UTF-8 bytes.
        assertEquals(0, ra.FSSS_GenerateMAC_New(K1, k, null, "text", iv, 0));
        assertEquals(mac(value, iv, "text".getBytes(StandardCharsets.UTF_8)), ra.FSSS_GetMAC());

        byte[] macKey = rnd(24);
        // The MAC key is imported in clear under its own name, then returned wrapped under k in
        // CBC with iv.
        assertEquals(0, ra.FSSS_GetMACKey(K1, k, key(ra, macKey), iv, CBC));
        assertArrayEquals(macKey, des3(false, value, iv, b64(ra.FSSS_GetMACKey_Value())));

        assertEquals(0, ra.FSSS_GenerateSync(K1, k, iv, data, 0));
        // GenerateSync reports its value through FSRA2_GetSuccessMsg as base64, and that value
        // equals the same CBC-MAC.
        byte[] sync = b64(ra.FSRA2_GetSuccessMsg());
        assertEquals(mac(value, iv, data), HEX.formatHex(sync));
        assertEquals(0, ra.FSSS_VerifySync(K1, k, iv, data, sync, 0));
        // Flipping the lowest bit of the first byte must make verification fail with
        // RA_RTN_CRYPTO_FAIL.
        sync[0] ^= 1;
        assertEquals(RAFacade2.RA_RTN_CRYPTO_FAIL, ra.FSSS_VerifySync(K1, k, iv, data, sync, 0));
    }

    /** Job 17: POS MAC keys, FEP MAC key, MAC by key, server response. */
    @Test
    void macKeysAndResponses() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        byte[] pos = masters(ra)[0];
        assertEquals(0, ra.FSSS_GetPOSMacKey(K1, "pos"));
        // MACKey1 is hex of a 16-byte MAC key encrypted in ECB under the POS master key.
        byte[] macKey = des3(false, pos, null, HEX.parseHex(ra.FSSS_GetMACKey1()));
        assertEquals(16, macKey.length);
        // GetMACbyKey takes the encrypted key exactly as MACKey1 returned it.
        assertEquals(0, ra.FSSS_GetMACbyKey(K1, "pos data", ra.FSSS_GetMACKey1(), "mac"));
        // DESede needs 24 bytes, so the 16-byte key is extended by repeating its first 8 bytes as
        // the third part, giving first, second, first halves.
        byte[] full = Arrays.copyOf(macKey, 24);
        System.arraycopy(macKey, 0, full, 16, 8);
        // No ICV is passed, so the expected MAC starts from a zero ICV.
        assertEquals(mac(full, null, "pos data".getBytes(StandardCharsets.UTF_8)), ra.FSSS_GetMACValue());

        // Expected value is HMAC-SHA256, keyed with the UTF-8 bytes of K1, over "comp" and "12345"
        // joined, in upper-case hex; the 0 and "resp" arguments do not enter it.
        assertEquals(0, ra.FSSS_GetServerResponse(K1, "comp", "12345", 0, "resp"));
        Mac h = Mac.getInstance("HmacSHA256");
        h.init(new SecretKeySpec(K1.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        assertEquals(HEX.formatHex(h.doFinal("comp12345".getBytes(StandardCharsets.UTF_8))), ra.FSSS_GetServRespValue());
    }

    /** Known POS and FEP master keys, imported under the stand-in's fixed names. */
    private static byte[][] masters(RAFacade2 ra) throws Exception
    {
        // Fixed 24-byte values, so tests can recompute results under either master.
        byte[] pos = HEX.parseHex("0123456789ABCDEFFEDCBA987654321089ABCDEF01234567");
        byte[] fep = HEX.parseHex("FEDCBA98765432100123456789ABCDEF7654321089ABCDEF");
        // Empty first argument with the fixed names POSMK and FEPMK; the POS and FEP MAC key calls
        // then work under these values without being given a key name.
        assertEquals(0, ra.FSSS_ImportSymKey(K1, "", "POSMK", pos, "", 1, 0));
        assertEquals(0, ra.FSSS_ImportSymKey(K1, "", "FEPMK", fep, "", 1, 0));
        return new byte[][] { pos, fep };
    }

    /** Job 18: session key, public key export/import, encrypt by public key, decrypt by private key. */
    @Test
    void svcsKeys() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        assertEquals(0, ra.FSSS_SVCS_GenSessionKey(K1, "AES256", "sk"));
        // The AES256 session key value is expected as 64 characters.
        assertEquals(64, ra.FSSS_SVCS_GetSessionKeyValue().length());
        String pair = name("svcs");
        assertEquals(0, ra.FSSS_GenerateKeyPair(K1, pair, "", 1024, 1, 0));
        assertEquals(0, ra.FSSS_SVCS_ExportPubKey(K1, pair, "SHA256", "export"));
        // The export is two tab-separated fields: base64 DER of the public key, then the
        // upper-case hex SHA-256 of that DER.
        String[] export = ra.FSSS_SVCS_GetExportPubKey().split("\t");
        byte[] der = b64(export[0]);
        assertEquals(HEX.formatHex(MessageDigest.getInstance("SHA-256").digest(der)), export[1]);

        Path file = Files.createTempFile("svcs", ".pem");
        // Import reads a PEM file, so the base64 DER is wrapped in PUBLIC KEY header and footer
        // lines.
        Files.writeString(file, "-----BEGIN PUBLIC KEY-----\n" + export[0] + "\n-----END PUBLIC KEY-----\n");
        String imported = name("pub");
        assertEquals(0, ra.FSSS_SVCS_ImportPubKey(K1, file.toString(), imported, "import"));
        // The file is removed right after the import; the last assertion relies on it being gone.
        Files.delete(file);
        byte[] plain = "svcs plain".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, ra.FSSS_SVCS_EncryptbyPubKey(K1, imported, "RSA", plain, "enc"));
        byte[] cipher = ra.FSSS_SVCS_GetEncryptedData();
        // A 1024-bit RSA key gives a 128-byte cipher.
        assertEquals(128, cipher.length);
        // Decrypting with the generated pair's private key shows the imported public key is that
        // pair's.
        assertEquals(0, ra.FSSS_SVCS_DecryptbyPriKey(K1, pair, cipher, "dec"));
        assertArrayEquals(plain, ra.FSSS_SVCS_GetDecryptedData());
        // Importing from the deleted path fails with RA_RTN_INVALID_CERT_OR_KEYFILE, so the path
        // is read at call time.
        assertEquals(RAFacade2.RA_RTN_INVALID_CERT_OR_KEYFILE, ra.FSSS_SVCS_ImportPubKey(K1, file.toString(), imported, "gone"));
    }

    /** Job 18: the SVCS encrypt, decrypt, pure sign and verify, through the signing operations. */
    @Test
    void svcsThroughSigningOps() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String pair = name("svcsign");
        assertEquals(0, ra.FSSS_GenerateKeyPair(K1, pair, "", 1024, 1, 0));
        byte[] data = "svcs signed".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, ra.FSSS_SVCS_Encrypt(K1, pair, data, 0, 0));
        assertEquals(0, ra.FSSS_SVCS_Decrypt(K1, pair, ra.FSSS_GetCipher(), 0, 0));
        // FSSS_GetDecryptedData returns the plaintext as a String, not bytes.
        assertEquals("svcs signed", ra.FSSS_GetDecryptedData());
        assertEquals(0, ra.FSSS_SVCS_PureSign(K1, pair, data, 0, "sign"));
        String sig = ra.FSSS_GetSignature();
        assertEquals(0, ra.FSSS_SVCS_Verify(K1, pair, sig, data, "", 0, 0, null, false, "verify"));
        // Altered data needs only a nonzero code, not a specific one.
        assertNotEquals(0, ra.FSSS_SVCS_Verify(K1, pair, sig, "other".getBytes(), "", 0, 0, null, false, "bad"));
    }

    /** Job 19: FISC EFTPOS DES MAC and change of the EFTPOS MAC key. */
    @Test
    void fiscEftpos() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        byte[] master = rnd(24);
        byte[] cdk = rnd(24);
        String mk = key(ra, master);
        String cdkName = key(ra, cdk);
        byte[] macKey = rnd(16);
        // The MAC key goes in as hex of its 3DES ECB encryption under the master key.
        String eMacKey = HEX.formatHex(des3(true, master, null, macKey));
        byte[] iv = rnd(8);
        // For 3DES the IV is sent as hex and serves as the CBC-MAC ICV, with the 16-byte key
        // extended to 24 below.
        assertEquals(0, ra.FSSS_FISCEFTPOS_GenDESMAC(K1, "EFTPOS DATA", eMacKey, mk, "3DES", HEX.formatHex(iv), "m"));
        byte[] full = Arrays.copyOf(macKey, 24);
        System.arraycopy(macKey, 0, full, 16, 8);
        byte[] text = "EFTPOS DATA".getBytes(StandardCharsets.UTF_8);
        assertEquals(mac(full, iv, text), ra.FSSS_FISCEFTPOS_GetDESMAC());
        // DES with an empty IV is single DES over the first 8 key bytes with a zero ICV.
        assertEquals(0, ra.FSSS_FISCEFTPOS_GenDESMAC(K1, "EFTPOS DATA", eMacKey, mk, "DES", "", "m"));
        assertEquals(mac("DES", Arrays.copyOf(macKey, 8), null, text), ra.FSSS_FISCEFTPOS_GetDESMAC());

        byte[] newKey = rnd(16);
        // The new key arrives under the CDK in ECB and comes back under the master key in ECB.
        assertEquals(0, ra.FSSS_FISCEFTPOS_ChangeEFTPOSMACKEY(K1, HEX.formatHex(des3(true, cdk, null, newKey)), cdkName, mk, "c"));
        assertArrayEquals(newKey, des3(false, master, null, HEX.parseHex(ra.FSSS_FISCEFTPOS_GetEFTPOSMACKey())));
        // The _New form uses iv for CBC on both the incoming and the outgoing encryption.
        assertEquals(0, ra.FSSS_FISCEFTPOS_ChangeEFTPOSMACKEY_New(K1, HEX.formatHex(des3(true, cdk, iv, newKey)), cdkName, mk, iv, "c"));
        assertArrayEquals(newKey, des3(false, master, iv, HEX.parseHex(ra.FSSS_FISCEFTPOS_GetEFTPOSMACKey())));
    }

    /** FSSS_ImportKeyAndRandom: both tab-separated fields, RN+1 and RN+2 under the imported key. */
    @Test
    void importKeyAndRandomFillsBothFields() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        byte[] kek = rnd(24);
        String kekName = key(ra, kek);
        byte[] value = rnd(24);
        byte[] icv = rnd(8);
        // Treated as one 8-byte big-endian number: adding 1 wraps FF to 00 and carries into 66,
        // giving ...6700; adding 2 gives ...6701.
        byte[] rn = HEX.parseHex("00112233445566FF");
        String created = name("created");
        // The key value is wrapped under the KEK in CBC with a zero IV, and the random is sent
        // encrypted under the new key with icv.
        assertEquals(0, ra.FSSS_ImportKeyAndRandom(K1, kekName, created, des3(true, kek, new byte[8], value), icv,
            des3(true, value, icv, rn), CBC));
        // Both results decrypt under the imported value with icv, so the key was imported and the
        // random incremented.
        assertEquals("0011223344556700", HEX.formatHex(des3(false, value, icv, b64(ra.FSSS_GetEncryptedRandomPlusOne()))));
        assertEquals("0011223344556701", HEX.formatHex(des3(false, value, icv, b64(ra.FSSS_GetEncryptedRandomPlusTwo()))));
    }

    /** FSSS_ExportAB: five fields; the halves recombine, their MACs verify, ImportAB takes them back. */
    @Test
    void exportABFillsFiveFieldsAndImportsBack() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        byte[] value = rnd(24);
        String k = key(ra, value);
        assertEquals(0, ra.FSSS_ExportAB(K1, k, 0));
        byte[] a = HEX.parseHex(ra.FSSS_GetExportSymKeyA());
        byte[] b = HEX.parseHex(ra.FSSS_GetExportSymKeyB());
        // XOR of the A and B halves recombines the 24-byte key value.
        byte[] xor = new byte[24];
        for (int i = 0; i < 24; i++)
            xor[i] = (byte) (a[i] ^ b[i]);
        assertArrayEquals(value, xor);
        // Each MAC is a 3DES CBC-MAC under the key itself with a zero ICV: over A, over B, and
        // over the full value.
        assertEquals(mac(value, null, a), ra.FSSS_GetKeyAMAC());
        assertEquals(mac(value, null, b), ra.FSSS_GetKeyBMAC());
        assertEquals(mac(value, null, value), ra.FSSS_GetSymKeyMAC());
        String keyMac = ra.FSSS_GetSymKeyMAC();

        assertEquals(0, ra.FSSS_VerifyABKeyMAC(K1, k, null, HEX.formatHex(a), ra.FSSS_GetKeyAMAC(), 0));
        String macB = mac(value, null, b);
        // B's MAC presented for A is refused.
        assertEquals(RAFacade2.RA_RTN_CRYPTO_FAIL, ra.FSSS_VerifyABKeyMAC(K1, k, null, HEX.formatHex(a), macB, 0));

        String label = name("ab");
        // ImportAB checks against the whole key's MAC, not a half's, so B's MAC is refused and the
        // key MAC accepted.
        assertEquals(RAFacade2.RA_RTN_CRYPTO_FAIL, ra.FSSS_ImportAB(K1, "", HEX.formatHex(a), HEX.formatHex(b), macB, label, 1, 0));
        assertEquals(0, ra.FSSS_ImportAB(K1, "", HEX.formatHex(a), HEX.formatHex(b), keyMac, label, 1, 0));
        // A MAC under the imported label matching one under the original value shows the halves
        // were recombined correctly.
        assertEquals(0, ra.FSSS_GenerateMAC(K1, label, null, a, 0));
        assertEquals(mac(value, null, a), ra.FSSS_GetMAC());
    }

    /** The POS MAC key pair with its IV, and the FEP MAC key in CBC, ECB and their IV forms. */
    @Test
    void posAndFepMacKeyForms() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        byte[][] m = masters(ra);
        byte[] iv = rnd(8);
        assertEquals(0, ra.FSSS_GetPOSMacKey_New(K1, "pos", iv));
        // In the IV form, MACKey1 decrypts in CBC under the POS master to 16 bytes.
        assertEquals(16, des3(false, m[0], iv, HEX.parseHex(ra.FSSS_GetMACKey1())).length);
        assertNotEquals(ra.FSSS_GetMACKey1(), ra.FSSS_GetMACKey2());
        // MACKey2 is a second value of 32 characters, different from MACKey1.
        assertEquals(32, ra.FSSS_GetMACKey2().length());

        byte[] key3 = rnd(16);
        // The FEP MAC key goes in under the FEP master (CBC, zero IV), and MACKey4 comes out under
        // the POS master in the same mode.
        assertEquals(0, ra.FSSS_GetFEPMacKey(K1, HEX.formatHex(des3(true, m[1], new byte[8], key3)), "fep"));
        assertArrayEquals(key3, des3(false, m[0], new byte[8], HEX.parseHex(ra.FSSS_GetMACKey4())));
        assertEquals(0, ra.FSSS_GetFEPMacKey_New(K1, HEX.formatHex(des3(true, m[1], iv, key3)), iv, "fep"));
        assertArrayEquals(key3, des3(false, m[0], iv, HEX.parseHex(ra.FSSS_GetMACKey4())));
        assertEquals(0, ra.FSSS_GetFEPMacKey_ECB(K1, HEX.formatHex(des3(true, m[1], null, key3)), "fep"));
        assertArrayEquals(key3, des3(false, m[0], null, HEX.parseHex(ra.FSSS_GetMACKey4())));
        // The ECB _New form takes an IV, yet its result still decrypts in ECB without one.
        assertEquals(0, ra.FSSS_GetFEPMacKey_ECB_New(K1, HEX.formatHex(des3(true, m[1], null, key3)), iv, "fep"));
        assertArrayEquals(key3, des3(false, m[0], null, HEX.parseHex(ra.FSSS_GetMACKey4())));
    }

    /** Decrypt-and-re-encrypt: the optional second field is taken when sent and reset to "" when not. */
    @Test
    @SuppressWarnings("deprecation")
    void decryptAndReEncryptExtraCipher() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        byte[] from = rnd(24);
        byte[] to = rnd(24);
        String fromName = key(ra, from);
        String toName = key(ra, to);
        byte[] data = rnd(24);
        byte[] deIv = rnd(8);
        byte[] enIv = rnd(8);
        byte[] cipher = des3(true, from, deIv, data);
        // The input cipher is under from with deIv and the output under to with enIv;
        // FS_ALGOR_SHA1 asks for a second field.
        assertEquals(0, ra.FSSS_DecryptAndReEncrypt_New(K1, fromName, null, CBC, RAFacade2.FS_ALGOR_SHA1, toName, null,
            CBC, cipher, enIv, deIv, 0));
        assertArrayEquals(des3(true, to, enIv, data), b64(ra.FSSS_GetCipher()));
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
        // The extra field is the SHA-1 digest of the plaintext encrypted under to with enIv; only
        // the first 20 decrypted bytes are compared, and the 4 bytes that fill the block to 24 go
        // unchecked.
        assertArrayEquals(sha1, Arrays.copyOf(des3(false, to, enIv, b64(ra.FSSS_GetExtraCipher())), 20));

        // This overload takes the cipher as a base64 String; hash algorithm 0 asks for no extra
        // field.
        assertEquals(0, ra.FSSS_DecryptAndReEncrypt_New(K1, fromName, null, CBC, 0, toName, null, CBC,
            Base64.getEncoder().encodeToString(cipher), enIv, deIv, 0));
        assertArrayEquals(des3(true, to, enIv, data), b64(ra.FSSS_GetCipher()));
        assertEquals("", ra.FSSS_GetExtraCipher());

        // Flags 0 mean ECB on both sides; the 16-byte MD5 digest fills two blocks exactly, so the
        // whole decryption is compared.
        assertEquals(0, ra.FSSS_DecryptAndReEncrypt(K1, fromName, null, 0, RAFacade2.FS_ALGOR_MD5, toName, null, 0,
            des3(true, from, null, data), 0));
        assertArrayEquals(des3(true, to, null, data), b64(ra.FSSS_GetCipher()));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
        assertArrayEquals(md5, des3(false, to, null, b64(ra.FSSS_GetExtraCipher())));
    }

    /** Key encrypt (the signing operations' keyencrypt): the extra field when sent, "" when not. */
    @Test
    void keyEncryptExtraCipher() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String pair = name("kenc");
        assertEquals(0, ra.FSSS_GenerateKeyPair(K1, pair, "", 1024, 1, 0));
        byte[] key = rnd(24);
        assertEquals(0, ra.FSSS_KeyEncrypt(K1, pair, 0, key, 0));
        // The extra field is the first 3 bytes, in hex, of the 3DES ECB encryption of an 8-byte
        // zero block under the key.
        assertEquals(HEX.formatHex(Arrays.copyOf(des3(true, key, null, new byte[8]), 3)), ra.FSSS_GetExtraCipher());
        // The cipher is the key encrypted under the pair's public key, recovered here with its
        // private key.
        assertEquals(0, ra.FSSS_SVCS_DecryptbyPriKey(K1, pair, b64(ra.FSSS_GetCipher()), "dec"));
        assertArrayEquals(key, ra.FSSS_SVCS_GetDecryptedData());
        // A String that is not usable as a key still returns 0, but leaves the extra field empty.
        assertEquals(0, ra.FSSS_KeyEncrypt(K1, pair, 0, "not a key", 0));
        assertEquals("", ra.FSSS_GetExtraCipher());
    }

    /** A refused call returns its code and leaves the result fields cleared, not the last ones. */
    @Test
    void refusedCallClearsResults() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String k = key(ra, rnd(24));
        // A successful export fills the five fields first, so the empty values after the refusal
        // show they were cleared.
        assertEquals(0, ra.FSSS_ExportAB(K1, k, 0));
        assertEquals(0, ra.FSSS_P11SetKeyUnextractable(K1, k, 0));
        assertEquals(RAFacade2.RA_RTN_PERM_DENIED, ra.FSSS_ExportAB(K1, k, 0));
        assertEquals("", ra.FSSS_GetExportSymKeyA());
        assertEquals("", ra.FSSS_GetExportSymKeyB());
        assertEquals("", ra.FSSS_GetKeyAMAC());
        assertEquals("", ra.FSSS_GetKeyBMAC());
        assertEquals("", ra.FSSS_GetSymKeyMAC());

        assertEquals(0, ra.FSSS_P11PinDecrypt(K1));
        // A wrong first argument fails with RA_RTN_USER_NOTLOGIN and clears the PIN that the
        // previous call filled.
        assertEquals(RAFacade2.RA_RTN_USER_NOTLOGIN, ra.FSSS_P11PinDecrypt("no such key1"));
        assertEquals("", ra.FSSS_GetP11Pin());
        // An unknown KEK name fails with RA_RTN_INVALID_KPID and leaves both random fields empty.
        assertEquals(RAFacade2.RA_RTN_INVALID_KPID, ra.FSSS_ImportKeyAndRandom(K1, name("none"), name("c"), rnd(24),
            null, rnd(8), 0));
        assertEquals("", ra.FSSS_GetEncryptedRandomPlusOne());
        assertEquals("", ra.FSSS_GetEncryptedRandomPlusTwo());
    }

    /** FSSS_GenerateMACEx MACs the data it is handed, under the MAC key sent encrypted under the key. */
    @Test
    void generateMACExMacsTheDataHandedIn() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        byte[] kek = rnd(24);
        String kekName = key(ra, kek);
        byte[] macKey = rnd(24);
        // The MAC key is sent as base64 of its 3DES ECB encryption under the KEK.
        String eMacKey = Base64.getEncoder().encodeToString(des3(true, kek, null, macKey));
        byte[] macIcv = rnd(8);
        byte[] data = "data handed to GenerateMACEx".getBytes(StandardCharsets.UTF_8);
        // The null and 0 arguments play no part in the expected value; macIcv is the MAC's ICV and
        // FS_ALGOR_3DES picks 3DES.
        assertEquals(0, ra.FSSS_GenerateMACEx(K1, eMacKey, kekName, data, null, 0, macIcv, RAFacade2.FS_ALGOR_3DES));
        assertEquals(mac(macKey, macIcv, data), ra.FSSS_GetMAC());
        byte[] other = "other data".getBytes(StandardCharsets.UTF_8);
        // A second call on other data must give that data's MAC, not the first one's.
        assertEquals(0, ra.FSSS_GenerateMACEx(K1, eMacKey, kekName, other, null, 0, macIcv, RAFacade2.FS_ALGOR_3DES));
        assertEquals(mac(macKey, macIcv, other), ra.FSSS_GetMAC());
    }
}
