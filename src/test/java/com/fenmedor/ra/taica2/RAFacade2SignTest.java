/*
 * Tests RAFacade2's signing-service calls (signing and verification, encryption, the user ID
 * registry, challenge-response and SSO authentication, certificate fetches) against the server
 * StandIn provides, together with the getters that read their replies. Each call returns a code
 * compared with RAFacade2's RA_RTN_ constants, and its results are then read from getters on the
 * same facade. The helpers sign and certOf use a facade of their own, so calling them inside
 * another call's argument list leaves the results being read untouched. Key names are fresh per
 * test, so a key one test marks revoked touches no other.
 */
package com.fenmedor.ra.taica2;

import static com.fenmedor.ra.taica2.RAFacade2.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fenmedor.crypto.CertStore;
import com.fenmedor.crypto.NativeCrypto;
import com.fenmedor.crypto.TestKeys;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The signing service's signatures, encryption, user IDs, authentication and certificates
 * (jobs 10, 11, 20, 21, 22) through RAFacade2 against the RA stand-in, and the client's reply
 * parsing those jobs rest on.
 */
class RAFacade2SignTest
{
    /**
     * The admin key1, passed first to most signing-service calls.
     */
    private static final String K1 = StandIn.ADMIN_KEY1;
    private static final AtomicInteger SEQ = new AtomicInteger();

    private static String name(String prefix)
    {
        // A shared counter follows nanoTime, so two names made in the same nanosecond still
        // differ, e.g. "signer" + 123456789 + "1" and "signer" + 123456789 + "2".
        return prefix + System.nanoTime() + SEQ.incrementAndGet();
    }

    private static byte[] utf8(String s)
    {
        // The charset is fixed to UTF-8, so the bytes never depend on the platform default;
        // stringFormsMatchByteForms checks the string overloads against exactly these bytes.
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Signs the data with the named key and returns the base64 P7. */
    private static String sign(String key, byte[] data, int flags) throws Exception
    {
        // A fresh facade per call lets sign(...) sit inside another facade's argument list without
        // clearing that facade's getters.
        RAFacade2 ra = StandIn.ra();
        assertEquals(0, ra.FSSS_Sign(K1, key, data, flags));
        return ra.FSSS_GetSignature();
    }

    /** The named key's certificate, read from a verify with rtn. */
    private static String certOf(String key) throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        // The last argument asks the verify reply to carry the signer's fields;
        // verifyRtnCarriesFieldsAndOptionalTransId shows that with false the subject and content
        // stay empty.
        assertEquals(0, ra.FSSS_Verify(K1, key, sign(key, utf8("x"), 0), utf8("x"), "", 0, 0, null, true));
        return ra.FSSS_GetCert();
    }

    @Test
    void job10SignAndVerify() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = name("signer");
        byte[] data = utf8("pay 100");
        assertEquals(0, ra.FSSS_Sign(K1, key, data, 0));
        // The fifth argument is the expected signer subject; a wrong one below is refused with
        // VERIFY_PARTERNER_FAIL even with flags 0.
        assertEquals(0, ra.FSSS_Verify(K1, key, ra.FSSS_GetSignature(), data, "CN=" + key, FS_FLAG_VERIFY_FULL, 0, null, false));
        // Detached and without its certificate attached, the signature still verifies when the
        // original data is supplied; the data "pay 999" breaks it with CRYPTO_FAIL.
        assertEquals(0, ra.FSSS_SignEx(K1, key, data, FS_FLAG_DETACHMSG | FS_FLAG_CERT_NOATTACH, "detached"));
        String detached = ra.FSSS_GetSignature();
        assertEquals(0, ra.FSSS_VerifyEx(K1, key, detached, data, "", 0, 0, new java.util.Date(), false, ""));
        assertEquals(RA_RTN_CRYPTO_FAIL, ra.FSSS_Verify(K1, key, detached, utf8("pay 999"), "", 0, 0, null, false));
        assertEquals(RA_RTN_VERIFY_PARTERNER_FAIL, ra.FSSS_Verify(K1, key, detached, data, "CN=someone else", 0, 0, null, false));

        // A PureSign signature is checked through the same FSSS_Verify.
        assertEquals(0, ra.FSSS_PureSign(K1, key, data, 0));
        assertEquals(0, ra.FSSS_Verify(K1, key, ra.FSSS_GetSignature(), data, "", 0, 0, null, false));

        String app = name("app");
        // Registering app, u1 and e1 against the signer's subject lets VerifyByUserID accept that
        // key's signature and report its subject, and refuse another key's with
        // VERIFY_PARTERNER_FAIL.
        assertEquals(0, ra.FSSS_RegisterUserID(K1, app, "u1", "e1", "CN=" + key, "", "info"));
        assertEquals(0, ra.FSSS_VerifyByUserID(K1, key, sign(key, data, 0), data, app, "u1", "e1", 0, 0, null, 0, true));
        assertEquals("CN=" + key, ra.FSSS_GetSubject());
        assertEquals(RA_RTN_VERIFY_PARTERNER_FAIL,
            ra.FSSS_VerifyByUserID(K1, key, sign(name("other"), data, 0), data, app, "u1", "e1", 0, 0, null, 0, false));

        // certOf supplies the key's own base64 certificate; an arbitrary base64 value must give a
        // non-zero code.
        assertEquals(0, ra.FSSS_OCSPVerify(K1, certOf(key), "ocsp"));
        assertNotEquals(0, ra.FSSS_OCSPVerifyEx(K1, "bm90IGEgY2VydA==", "ocsp", "bad"));
    }

    @Test
    void job11EncryptAndDecrypt() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = name("enc");
        // CertEncrypt needs only the certificate, not K1; decrypting under a different fresh key
        // name fails.
        assertEquals(0, ra.FSSS_CertEncrypt(certOf(key), "secret text", 0));
        assertEquals(0, ra.FSSS_CertDecrypt(K1, key, ra.FSSS_GetCipher(), 0));
        assertEquals("secret text", ra.FSSS_GetDecryptedData());
        assertNotEquals(0, ra.FSSS_CertDecrypt(K1, name("wrong"), ra.FSSS_GetCipher(), 0));

        // Mode 1 gives an upper-case hex cipher that Decrypt with the same mode reverses.
        assertEquals(0, ra.FSSS_Encrypt(K1, key, "hex cipher", 1, 0));
        assertTrue(ra.FSSS_GetCipher().matches("[0-9A-F]+"));
        assertEquals(0, ra.FSSS_Decrypt(K1, key, ra.FSSS_GetCipher(), 1, 0));
        assertEquals("hex cipher", ra.FSSS_GetDecryptedData());

        // Sixteen zero bytes give a cipher and a six-character extra cipher; a plain string gives
        // a cipher but an empty extra cipher.
        assertEquals(0, ra.FSSS_KeyEncrypt(K1, key, 0, new byte[16], 0));
        assertFalse(ra.FSSS_GetCipher().isEmpty());
        assertEquals(6, ra.FSSS_GetExtraCipher().length());
        assertEquals(0, ra.FSSS_KeyEncrypt(K1, key, 0, "not a key", 0));
        assertEquals("", ra.FSSS_GetExtraCipher());

        // The pass cipher decrypts from either its string or its decoded bytes; the MIME decoder
        // skips line breaks, so the check holds whether or not the cipher is wrapped, while a
        // wrong password gives CRYPTO_FAIL.
        assertEquals(0, ra.FSSS_EncryptbyPass("pw", "by pass"));
        String cipher = ra.FSSS_GetCipher();
        assertEquals(0, ra.FSSS_DecryptbyPass("pw", cipher));
        assertEquals("by pass", ra.FSSS_GetDecryptedData());
        assertEquals(0, ra.FSSS_DecryptbyPass("pw", Base64.getMimeDecoder().decode(cipher)));
        assertEquals("by pass", ra.FSSS_GetDecryptedData());
        assertEquals(RA_RTN_CRYPTO_FAIL, ra.FSSS_DecryptbyPass("other", cipher));
        assertEquals(0, ra.FSSS_EncryptbyPass("pw", utf8("bytes")));

        assertEquals(0, ra.FSSS_Hash(K1, utf8("abc"), 0));
        // Forty upper-case hex digits, a 20-byte digest.
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", ra.FSSS_GetHash());
        assertEquals(0, ra.FSSS_GenerateCertRequest(K1, key, "CN=" + key + ",O=Test", 0));
        // Base64 of a DER SEQUENCE with a two-byte length begins with "MII", so this checks the
        // request comes back DER-encoded.
        assertTrue(ra.FSSS_GetCertRequest().startsWith("MII"));
    }

    @Test
    void job20UserIdRegistry() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String app = name("reg");
        assertEquals(0, ra.FSSS_RegisterUserID(K1, app, "alice", "ev", "CN=Alice", "CN=CA", "old"));
        // Registering the same five fields a second time is refused.
        assertNotEquals(0, ra.FSSS_RegisterUserID(K1, app, "alice", "ev", "CN=Alice", "CN=CA", "old"));
        assertEquals(0, ra.FSSS_UpdateUserID(K1, app, "alice", "ev", "CN=Alice", "CN=CA", "new"));
        // Empty filters list the app's entries; column 5 shows the info from the update.
        assertEquals(0, ra.FSSS_QueryUserID(K1, app, "", "", "", "", ""));
        assertEquals("new", ra.FSSS_GetUserIDInfo(0, 5));
        assertEquals(0, ra.FSSS_DeleteUserID(K1, app, "alice", "ev", "", "", ""));
        // Once deleted, both a second delete and an update give ACCOUNT_NOTEXIST.
        assertEquals(RA_RTN_ACCOUNT_NOTEXIST, ra.FSSS_DeleteUserID(K1, app, "alice", "ev", "", "", ""));
        assertEquals(RA_RTN_ACCOUNT_NOTEXIST, ra.FSSS_UpdateUserID(K1, app, "alice", "ev", "", "", ""));
    }

    @Test
    void job21Authentication() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String user = name("user");
        assertEquals(0, ra.FSSS_GetCRToken(K1));
        String token = ra.FSSS_GetCRToken_Value();
        // sig covers the first token and is kept to show it cannot authenticate the second.
        String sig = sign(user, utf8(token), 0);
        // A signature by a different key over the right token gives VERIFY_PARTERNER_FAIL.
        assertEquals(RA_RTN_VERIFY_PARTERNER_FAIL, ra.FSSS_Auth(K1, token, sign(name("x"), utf8(token), 0), user, ""));
        assertEquals(0, ra.FSSS_GetCRToken(K1, 1));
        token = ra.FSSS_GetCRToken_Value();
        // A detached signature over the new token is accepted, while the old token's signature
        // against it is not.
        assertEquals(0, ra.FSSS_Auth(K1, token, sign(user, utf8(token), FS_FLAG_DETACHMSG), user, ""));
        assertNotEquals(0, ra.FSSS_Auth(K1, token, sig, user, ""));

        // The five- and seven-argument SSO forms each record their own entry: each delete succeeds
        // once and its repeat gives DB_NODATA.
        assertEquals(0, ra.FSSS_SSOAuth(K1, 7, 42, user, "in"));
        assertEquals(0, ra.FSSS_SSOAuth(K1, 7, 42, "CN " + user, "b01", "T123", "in"));
        assertEquals(0, ra.FSSS_SSODelete(K1, 7, 42, user, "out"));
        assertEquals(RA_RTN_DB_NODATA, ra.FSSS_SSODelete(K1, 7, 42, user, "out"));
        assertEquals(0, ra.FSSS_SSODelete(K1, 7, 42, "CN " + user, "b01", "T123", "out"));
        assertEquals(RA_RTN_DB_NODATA, ra.FSSS_SSODelete(K1, 7, 42, "CN " + user, "b01", "T123", "out"));
    }

    @Test
    void job22FetchCert() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = name("fetch");
        RAFacade2 v = StandIn.ra();
        // v's verify yields the reference certificate and serial that each fetch below is compared
        // with.
        assertEquals(0, v.FSSS_Verify(K1, key, sign(key, utf8("x"), 0), utf8("x"), "", 0, 0, null, true));
        assertEquals(0, ra.FSSS_FetchCert(key, ""));
        assertEquals(1, ra.FSSS_GetCertCount());
        assertEquals(v.FSSS_GetCert(), ra.FSSS_GetCerts()[0]);
        byte[] der = Base64.getDecoder().decode(v.FSSS_GetCert());
        // The certificate hash is the SHA-1 of the DER in lower-case hex, HexFormat's default.
        String hash = java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-1").digest(der));
        assertEquals(0, ra.FSSS_FetchCertByCerthash(hash, ""));
        assertEquals(v.FSSS_GetCert(), ra.FSSS_GetCerts()[0]);
        assertEquals(0, ra.FSSS_FetchCertBySerial(v.FSSS_GetSerial(), ""));
        assertEquals(v.FSSS_GetCert(), ra.FSSS_GetCerts()[0]);
        // Certid 1 gives one certificate, while FetchCertEx with 1 gives two for the key.
        assertEquals(0, ra.FSSS_FetchCertByCertid(1, ""));
        assertEquals(1, ra.FSSS_GetCertCount());
        assertEquals(0, ra.FSSS_FetchCertEx(key, 1, ""));
        assertEquals(2, ra.FSSS_GetCertCount());
        // An unknown name gives CERT_NOTEXIST.
        assertEquals(RA_RTN_CERT_NOTEXIST, ra.FSSS_FetchCert(name("none"), ""));
    }

    @Test
    void verifyRtnCarriesFieldsAndOptionalTransId() throws Exception
    {
        String key = name("rtn");
        byte[] data = utf8("logged");
        String sig = sign(key, data, 0);

        RAFacade2 logged = StandIn.ra();
        // With fields returned and a log message given, VerifyEx logs an entry whose transid
        // another facade can fetch.
        assertEquals(0, logged.FSSS_VerifyEx(K1, key, sig, data, "", 0, 0, null, true, "check it"));
        assertEquals("CN=" + key, logged.FSSS_GetSubject());
        assertTrue(logged.FSSS_GetSerial().matches("[0-9A-F]+"));
        // Data given as bytes comes back as basic base64 content.
        assertEquals(Base64.getEncoder().encodeToString(data), logged.FSSS_GetContent());
        int transid = Integer.parseInt(logged.FSLS_GetLogTransID());
        assertEquals(0, StandIn.ra().FSLS_FetchLog(transid, ""));
        // A second logged verify gets a larger transid, and a plain Verify afterwards resets it to
        // "" instead of keeping the old one.
        assertEquals(0, logged.FSSS_VerifyEx(K1, key, sig, data, "", 0, 0, null, true, "again"));
        assertTrue(Integer.parseInt(logged.FSLS_GetLogTransID()) > transid);
        assertEquals(0, logged.FSSS_Verify(K1, key, sig, data, "", 0, 0, null, true));
        assertEquals("", logged.FSLS_GetLogTransID());

        RAFacade2 plain = StandIn.ra();
        // Verify with fields returned fills the subject but logs nothing.
        assertEquals(0, plain.FSSS_Verify(K1, key, sig, data, "", 0, 0, null, true));
        assertEquals("CN=" + key, plain.FSSS_GetSubject());
        assertEquals("", plain.FSLS_GetLogTransID());

        RAFacade2 bare = StandIn.ra();
        // Without returned fields nothing is filled: subject "", content null, transid "".
        assertEquals(0, bare.FSSS_VerifyEx(K1, key, sig, data, "", 0, 0, null, false, "not returned"));
        assertEquals("", bare.FSSS_GetSubject());
        assertNull(bare.FSSS_GetContent());
        assertEquals("", bare.FSLS_GetLogTransID());
    }

    @Test
    void refusedVerifyGivesItsCode() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = name("revoked");
        String sig = sign(key, utf8("d"), 0);
        // On wrong data the code is also stored as the error code, and the subject is cleared.
        assertEquals(RA_RTN_CRYPTO_FAIL, ra.FSSS_Verify(K1, key, sig, utf8("e"), "", 0, 0, null, true));
        assertEquals(RA_RTN_CRYPTO_FAIL, ra.FSRA2_GetErrorCode());
        assertEquals("", ra.FSSS_GetSubject());

        String cert = certOf(key);
        RAFacade2 v = StandIn.ra();
        // Only v's serial is needed, so its code is ignored; the serial keys the server's
        // certState map, which marks the certificate revoked.
        v.FSSS_Verify(K1, key, sig, utf8("d"), "", 0, 0, null, true);
        StandIn.server().certState.put(v.FSSS_GetSerial(), RA_RTN_CERT_STATE_REVOKED);
        // The revocation shows with the CRL flag and through OCSP, while flags 0 still give 0.
        assertEquals(RA_RTN_CERT_STATE_REVOKED, ra.FSSS_Verify(K1, key, sig, utf8("d"), "", FS_FLAG_VERIFY_CRL, 0, null, true));
        assertEquals(RA_RTN_CERT_STATE_REVOKED, ra.FSSS_OCSPVerify(K1, cert, "ocsp"));
        assertEquals(0, ra.FSSS_Verify(K1, key, sig, utf8("d"), "", 0, 0, null, false));
        // A check time of 1000 ms after the epoch lies before the certificate's validity, giving
        // INVALID_CERT.
        assertEquals(RA_RTN_INVALID_CERT, ra.FSSS_Verify(K1, key, sig, utf8("d"), "", 0, 0, new java.util.Date(1000L), false));
    }

    @Test
    void stringFormsMatchByteForms() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = name("text");
        // Non-ASCII text checks that the string overloads agree with the UTF-8 bytes.
        String text = "轉帳 100 元 ü";
        assertEquals(0, ra.FSSS_Sign(K1, key, text, 0));
        String sig = ra.FSSS_GetSignature();
        assertEquals(0, ra.FSSS_Verify(K1, key, sig, text, "", 0, 0, null, true));
        // Signed and verified as text, the content comes back as text; verified from bytes, it
        // comes back as base64 of the UTF-8 bytes.
        assertEquals(text, ra.FSSS_GetContent());
        assertEquals(0, ra.FSSS_Verify(K1, key, sig, utf8(text), "", 0, 0, null, true));
        assertArrayEquals(utf8(text), Base64.getMimeDecoder().decode(ra.FSSS_GetContent()));
        assertEquals(0, ra.FSSS_SignEx(K1, key, utf8(text), FS_FLAG_DETACHMSG, ""));
        // A detached signature made from the UTF-8 bytes verifies against the string.
        assertEquals(0, ra.FSSS_VerifyEx(K1, key, ra.FSSS_GetSignature(), text, "", 0, 0, null, false, ""));

        assertEquals(0, ra.FSSS_PureSign(K1, key, text, 0));
        String p1 = ra.FSSS_GetSignature();
        assertEquals(0, ra.FSSS_PureSign(K1, key, utf8(text), 0));
        // The string and byte forms must yield the identical signature.
        assertEquals(p1, ra.FSSS_GetSignature());

        String app = name("app");
        assertEquals(0, ra.FSSS_RegisterUserID(K1, app, "u", "e", "CN=" + key, "", ""));
        // An empty data string still verifies against the attached signature.
        assertEquals(0, ra.FSSS_VerifyByUserID(K1, key, sig, "", app, "u", "e", 0, 0, null, 0, true));
        assertEquals(0, ra.FSSS_VerifyByUserID(K1, key, sig, utf8(text), app, "u", "e", 0, 0, null, 0, true));
        assertArrayEquals(utf8(text), Base64.getMimeDecoder().decode(ra.FSSS_GetContent()));
    }

    @Test
    void decryptBinDecodesTheReply() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = name("bin");
        byte[] data = new byte[300];
        // The byte cast wraps, so the 300 values run 0 to 255 and then 0 to 43, covering every
        // byte value, including sequences that are not valid UTF-8, which the Bin getters must
        // return intact.
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        assertEquals(0, ra.FSSS_CertEncrypt(certOf(key), data, 0));
        assertEquals(0, ra.FSSS_CertDecryptBin(K1, key, ra.FSSS_GetCipher(), 0));
        assertArrayEquals(data, ra.FSSS_GetDecryptedDataBin());
        assertEquals(0, ra.FSSS_Encrypt(K1, key, data, 0, 0));
        assertEquals(0, ra.FSSS_DecryptBin(K1, key, ra.FSSS_GetCipher(), 0, 0));
        assertArrayEquals(data, ra.FSSS_GetDecryptedDataBin());
        // A one-byte payload checks the shortest case.
        assertEquals(0, ra.FSSS_Encrypt(K1, key, new byte[] {1}, 0, 0));
        assertEquals(0, ra.FSSS_DecryptBin(K1, key, ra.FSSS_GetCipher(), 0, 0));
        assertArrayEquals(new byte[] {1}, ra.FSSS_GetDecryptedDataBin());
    }

    @Test
    void queryUserIdFillsTheTable() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String app = name("table");
        assertEquals(0, ra.FSSS_RegisterUserID(K1, app, "a", "e1", "CN=A", "CN=CA", "x1"));
        assertEquals(0, ra.FSSS_RegisterUserID(K1, app, "b", "e2", "CN=B", "CN=CA", "x2"));
        assertEquals(0, ra.FSSS_QueryUserID(K1, app, "", "", "", "", ""));
        // Two rows of six fields in registration order: 0 is the app, 1 the user, 3 the subject
        // and 5 the info.
        assertEquals(2, ra.FSSS_GetUserIDCount());
        assertEquals(6, ra.FSSS_GetUserIDFieldCount());
        assertEquals(app, ra.FSSS_GetUserIDInfo(0, 0));
        assertEquals("a", ra.FSSS_GetUserIDInfo(0, 1));
        assertEquals("CN=B", ra.FSSS_GetUserIDInfo(1, 3));
        assertEquals("x2", ra.FSSS_GetUserIDInfo(1, 5));
        // A user filter narrows the table to one row; an unmatched one gives DB_NODATA.
        assertEquals(0, ra.FSSS_QueryUserID(K1, app, "b", "", "", "", ""));
        assertEquals(1, ra.FSSS_GetUserIDCount());
        assertEquals(RA_RTN_DB_NODATA, ra.FSSS_QueryUserID(K1, app, "c", "", "", "", ""));
    }

    @Test
    void fetchCertGivesOneCertificatePerBlock() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = name("chain");
        sign(key, utf8("x"), 0);
        assertEquals(0, ra.FSSS_FetchCertEx(key, 1, ""));
        String[] certs = ra.FSSS_GetCerts();
        assertEquals(2, certs.length);
        // GetCert joins the certificates, each followed by a blank line, so splitting on "\n\n"
        // gives back the count, and a single fetch still ends with the blank line.
        assertEquals(certs[0] + "\n\n" + certs[1] + "\n\n", ra.FSSS_GetCert());
        assertEquals(2, ra.FSSS_GetCert().split("\n\n").length);
        assertEquals(0, ra.FSSS_FetchCert(key, ""));
        assertEquals(certs[0] + "\n\n", ra.FSSS_GetCert());
    }

    @Test
    void authIsReadLikeAVerify() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String user = name("auth");
        assertEquals(0, ra.FSSS_GetCRToken(K1, 5));
        String token = ra.FSSS_GetCRToken_Value();
        String sig = sign(user, utf8(token), 0);
        // The auth reply fills the same getters as a verify: the subject, content equal to the
        // token, the certificate and a positive log transid.
        assertEquals(0, ra.FSSS_Auth(K1, token, sig, user, "login"));
        assertEquals("CN=" + user, ra.FSSS_GetSubject());
        assertEquals(token, ra.FSSS_GetContent());
        assertFalse(ra.FSSS_GetCert().isEmpty());
        assertTrue(Integer.parseInt(ra.FSLS_GetLogTransID()) > 0);
    }

    @Test
    void signatureFromTheStandInVerifiesNatively() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        assertEquals(0, ra.FSSS_Sign(K1, name("native"), "native check", 0));
        CertStore store = new CertStore();
        // The store is loaded from a directory built with the server's CA certificate and released
        // after the check.
        store.Load(TestKeys.storeDir(Path.of("target/ra-ca-store"), StandIn.server().pki.caCert), null);
        NativeCrypto nc = new NativeCrypto();
        // NativeCrypto checks the certificate chain and the signature over the same text locally,
        // without the facade.
        assertEquals(0, nc.VerifySignature(FS_FLAG_VERIFY_CERTCHAIN, ra.FSSS_GetSignature(), "native check", store, "", null));
        store.Release();
    }
}
