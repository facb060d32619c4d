/*
 * Drives RAFacade2's XML, IFX, e-check and FEDI signing calls against the RA server that StandIn
 * starts in-process, and checks each return code and the values the getters report afterwards.
 * Each test takes a fresh facade from StandIn.ra(), but all tests share one server, so key() gives
 * every key name a time suffix. Results are read back through getters such as FSSS_GetSignature,
 * and a later call resets them, as xmlVerifyReturnsSignerOnlyWithRtn shows. Two tests use
 * StandIn.replying to hand the facade a bare "code\tmessage" reply.
 */
package com.fenmedor.ra.taica2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * Jobs 12 to 14 of PLAN.md (XML and IFX, e-check and FEDI signatures) through RAFacade2 against
 * the RA stand-in, and the client branches they rest on.
 */
class RAFacade2XmlTest
{
    private static final String K1 = StandIn.ADMIN_KEY1;
    /**
     * The Id attributes h and b are the targets that the IFX and template signatures below name
     * ("h,b", "b").
     */
    private static final String XML = "<Doc Id=\"doc\"><Head Id=\"h\">head</Head><Body Id=\"b\">body</Body></Doc>";
    private static final String ECK =
        "<ECheck><Check Id=\"chk\"><No>7</No></Check><Amount Id=\"amt\">1000</Amount></ECheck>";
    private static final String FEDI = "UNH+1+PAYMUL:D:96A:UN'BGM+452+REF1'UNT+3+1'";

    /**
     * The server outlives each test, so a plain name could clash with a key made earlier; the
     * nanoTime suffix keeps every name distinct, for example "xml-123456789".
     */
    private static String key(String job)
    {
        return job + "-" + System.nanoTime();
    }

    /** Job 12: XML sign/verify, count/remove, IFX sign/verify (whole, by ID, by part), templates. */
    @Test
    void xmlAndIfxSignatures() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = key("xml");
        assertEquals(0, ra.FSSS_XMLSign(K1, key, XML, 0, "xml sign"));
        String signed = ra.FSSS_GetSignature();
        assertEquals(0, ra.FSSS_XMLVerify(K1, key, signed, XML, "CN=" + key, 1, 0, null, false, 0));
        // Changing the body text after signing must break verification with 9032.
        assertEquals(9032, ra.FSSS_XMLVerify(K1, key, signed, XML.replace("body", "other"), "", 0, 0, null, false, 0));
        assertEquals(0, ra.FSSS_XMLCountSignature(K1, signed));
        // The count call reports through its getter, so 1 means the one signature that
        // FSSS_XMLSign added.
        assertEquals(1, ra.FSSS_GetCountSignature());
        assertEquals(0, ra.FSSS_XMLRemoveSignature(K1, signed));
        // Removing the only signature must give back the XML exactly as it was signed.
        assertEquals(XML, ra.FSSS_GetOrignalXML());

        assertEquals(0, ra.FSSS_IFXSign(K1, key, XML, "s1", "h,b", 0));
        // This signs the already signed output again, under another key name and over b only, so
        // ifx holds signatures s1 and s2.
        assertEquals(0, ra.FSSS_IFXSign(K1, key("other"), ra.FSSS_GetSignature(), "s2", "b", 0));
        String ifx = ra.FSSS_GetSignature();
        assertEquals(0, ra.FSSS_IFXVerify(K1, key, ifx, "", 1, 0, 0, null, false));
        assertEquals(0, ra.FSSS_IFXVerifyById(K1, key, ifx, "s1", "CN=" + key, 1, 0, 0, null, false, ""));
        // Part 2 is the s2 signature made under the other key name, so checking it against key and
        // its subject is expected to give 9063.
        assertEquals(9063, ra.FSSS_IFXVerifyByPart(K1, key, ifx, 2, "CN=" + key, 1, 0, 0, null, false));

        assertEquals(0, ra.FSSS_XMLSignByTemplate(K1, key, XML, "b", 0));
        String t = ra.FSSS_GetSignature();
        assertEquals(0, ra.FSSS_XMLVerifyByTemplate(K1, key, t, "", XML, "", 1, 0, 0, null, false, ""));
        String app = key("app");
        assertEquals(0, ra.FSSS_RegisterUserID(K1, app, "u1", "ev", "CN=" + key, "", ""));
        assertEquals(0, ra.FSSS_XMLVerifyByTemplateWithUserID(K1, key, t, "", XML, app, "u1", "ev", 1, 0, 0, null,
            false, ""));
        // Only u1 was registered for app, so the same check with u2 is expected to give 9051.
        assertEquals(9051, ra.FSSS_XMLVerifyByTemplateWithUserID(K1, key, t, "", XML, app, "u2", "ev", 1, 0, 0, null,
            false, ""));
    }

    /** FSSS_XMLVerify parses subject, serial and certificate only when rtn is true. */
    @Test
    void xmlVerifyReturnsSignerOnlyWithRtn() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = key("rtn");
        // The byte[] overload of FSSS_XMLSign, with the text encoded as UTF-8.
        assertEquals(0, ra.FSSS_XMLSign(K1, key, XML.getBytes(StandardCharsets.UTF_8), 0, ""));
        String signed = ra.FSSS_GetSignature();
        assertEquals(0, ra.FSSS_XMLVerify(K1, key, signed, "", "", 0, 0, null, true, 0));
        assertEquals("CN=" + key, ra.FSSS_GetSubject());
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(ra.FSSS_GetCert())));
        // The expected serial is the decoded certificate's serial in uppercase hex, for example 10
        // becomes "A".
        assertEquals(cert.getSerialNumber().toString(16).toUpperCase(), ra.FSSS_GetSerial());
        assertEquals(0, ra.FSSS_XMLVerify(K1, key, signed, "", "", 0, 0, null, false, 0));
        assertEquals("", ra.FSSS_GetSubject());
        assertEquals("", ra.FSSS_GetCert());
    }

    /** FSSS_IFXVerifyReturn reads the error signature and reference on success and on failure. */
    @Test
    void ifxVerifyReadsErrorSignatureAndReference() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = key("ifx");
        // "h b" is space-separated, whereas the first test uses "h,b"; both are expected to
        // succeed.
        assertEquals(0, ra.FSSS_IFXSign(K1, key, XML, "s1", "h b", 0));
        String signed = ra.FSSS_GetSignature();
        assertEquals(0, ra.FSSS_IFXVerify(K1, key, signed, "", 0, 0, 0, null, true));
        // On success, both error getters report "-".
        assertEquals("-", ra.FSSS_GetErrorSignature());
        assertEquals("-", ra.FSSS_GetErrorReference());
        assertEquals("CN=" + key, ra.FSSS_GetSubject());
        // Replacing the Body text breaks the digest of reference #b in s1, and the getters then
        // name that signature and that reference.
        assertEquals(9032, ra.FSSS_IFXVerify(K1, key, signed.replace(">body<", ">forged<"), "", 0, 0, 0, null, true));
        assertEquals("Reference digest fail", ra.FSRA2_GetErrorMsg());
        assertEquals("s1", ra.FSSS_GetErrorSignature());
        assertEquals("#b", ra.FSSS_GetErrorReference());
        assertEquals("", ra.FSSS_GetSubject());
        // No signature has ID s9, so the call gives 9021 and names s9, with "-" for the reference.
        assertEquals(9021, ra.FSSS_IFXVerifyById(K1, key, signed, "s9", "", 0, 0, 0, null, true, ""));
        assertEquals("s9", ra.FSSS_GetErrorSignature());
        assertEquals("-", ra.FSSS_GetErrorReference());
        // A bare "code\tmessage" reply must still come out as its code.
        assertEquals(9032, StandIn.replying("9032\tReference digest fail").FSSS_IFXVerify(K1, key, signed, "", 0, 0, 0, null, true));
    }

    /** The IFX dummy signature's handle and signer information, signed elsewhere and put back. */
    @Test
    void ifxDummySignatureIsCompletedElsewhere() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        assertEquals(0, ra.FSSS_IFXDummySign(K1, XML, "ext", "h,b", 0));
        // The handle names the pending dummy signature that FSSS_IFXUpdateSignatureValueAndKeyInfo
        // completes later.
        int handle = ra.FSSS_GetIFXSigHand();
        assertTrue(handle > 0);
        byte[] info = Base64.getDecoder().decode(ra.FSSS_GetIFXSignerInfo());
        // The signer information is base64 of the SignedInfo element that an outside signer must
        // sign.
        assertTrue(new String(info, StandardCharsets.UTF_8).startsWith("<ds:SignedInfo"));

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair kp = gen.generateKeyPair();
        X500Name name = new X500Name("CN=External Signer");
        long now = System.currentTimeMillis();
        // A self-signed certificate (issuer equals subject) with serial 10, valid from one minute
        // ago until 86400000 ms (one day) from now.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
            name, BigInteger.TEN, new Date(now - 60000), new Date(now + 86400000), name, kp.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
        Signature sg = Signature.getInstance("SHA256withRSA");
        sg.initSign(kp.getPrivate());
        // The signature covers the decoded SignedInfo bytes exactly as the facade returned them.
        sg.update(info);
        String value = Base64.getEncoder().encodeToString(sg.sign());
        String der = Base64.getEncoder().encodeToString(cert.getEncoded());

        assertEquals(0, ra.FSSS_IFXUpdateSignatureValueAndKeyInfo(K1, handle, value, der, 0));
        String signed = ra.FSSS_GetSignature();
        // The key name is empty, and the signer is checked by the subject of the certificate that
        // was put in.
        assertEquals(0, ra.FSSS_IFXVerifyById(K1, "", signed, "ext", "CN=External Signer", 0, 0, 0, null, true, ""));
        // BigInteger.TEN in hex is "A".
        assertEquals("A", ra.FSSS_GetSerial());
        // After the handle has been completed once, using it again is expected to give 9021.
        assertEquals(9021, ra.FSSS_IFXUpdateSignatureValueAndKeyInfo(K1, handle, value, der, 0));
    }

    /** Job 13: drawer signatures (count, by part, all), a previous endorsement, ECK sym crypto. */
    @Test
    void eCheckSignaturesAndSymCrypto() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String drawer = key("drawer");
        String codrawer = key("codrawer");
        assertEquals(0, ra.FSSS_ECKNewDrwrSig(K1, drawer, ECK, RAFacade2.FSECK_SIGNTYPE_FIRSTSIGN, 0));
        // The co-signature is made over the first drawer's signed output, not over the bare check.
        assertEquals(0, ra.FSSS_ECKNewDrwrSig(K1, codrawer, ra.FSSS_GetSignature(), RAFacade2.FSECK_SIGNTYPE_COSIGN,
            0));
        // A payee transfer signature is then added over both drawer signatures.
        assertEquals(0, ra.FSSS_ECKNewTrnsfSig(K1, key("payee"), ra.FSSS_GetSignature(), 0));
        String check = ra.FSSS_GetSignature();
        // One co-signature was made, so the count read back is 1.
        assertEquals(0, ra.FSSS_ECKCountDrwrSig(K1, RAFacade2.FSECK_SIGNTYPE_COSIGN, check));
        assertEquals(1, ra.FSSS_ECKGetDrwrSigCount());
        assertEquals(0, ra.FSSS_ECKVerifyDrwrSig(K1, drawer, check, RAFacade2.FSECK_SIGNTYPE_FIRSTSIGN, 1,
            "CN=" + drawer, 1, 0, null));
        assertEquals("ECK180.0-1", ra.FSSS_ECKGetNowSignatureID());
        assertEquals(0, ra.FSSS_ECKVerifyAllDrwrSigs(K1, drawer, check, "", 1, 0, null));
        assertEquals("ECK180.1-2", ra.FSSS_ECKGetNowSignatureID());
        assertEquals(0, ra.FSSS_ECKVerifyPrevEndrsSig(K1, drawer, check, "", 1, 0, null));
        assertEquals("ECK161-3", ra.FSSS_ECKGetNowSignatureID());

        byte[] data = "e-check payload".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, ra.FSSS_ECKSymEncrypt(K1, "", data, true, 0));
        String hexKey = ra.FSSS_GetHEXECKKeyValue();
        // Thirty-two hex digits is a 16-byte key.
        assertEquals(32, hexKey.length());
        // The key read back must decrypt the ciphertext that the encrypt call produced.
        assertEquals(0, ra.FSSS_ECKSymDecrypt(K1, hexKey, ra.FSSS_GetEncryptedDataBin(), 0));
        assertArrayEquals(data, ra.FSSS_GetDecryptedDataBin());
        assertEquals(0, ra.FSSS_ECKSymEncrypt(K1, "00112233445566778899AABBCCDDEEFF", data, false, 0));
        // When a key is supplied, the facade reports that same key back.
        assertEquals("00112233445566778899AABBCCDDEEFF", ra.FSSS_GetHEXECKKeyValue());
    }

    /** An e-check verify failure is split into message, signature ID and reference. */
    @Test
    void eCheckVerifyFailureIsSplit() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = key("fail");
        assertEquals(0, ra.FSSS_ECKNewTrnsfSig(K1, key, ECK, 0));
        // Changing the Amount value after signing breaks the digest of reference #amt.
        String forged = ra.FSSS_GetSignature().replace(">1000<", ">9000<");
        assertEquals(9032, ra.FSSS_ECKVerifyTrnsfSig(K1, key, forged, "", 0, 0, null));
        assertEquals("Reference digest fail", ra.FSRA2_GetErrorMsg());
        assertEquals("ECK161-1", ra.FSSS_ECKGetErrorSignatureID());
        assertEquals("#amt", ra.FSSS_GetErrorReference());

        // A refusal that carries its message alone still returns its code.
        RAFacade2 raw = StandIn.replying("9032\tReference digest fail");
        assertEquals(9032, raw.FSSS_ECKVerifyTrnsfSig(K1, key, forged, "", 0, 0, null));
        assertEquals("Reference digest fail", raw.FSRA2_GetErrorMsg());
        // A reply that has only a code and a message leaves the signature ID empty.
        assertEquals("", raw.FSSS_ECKGetErrorSignatureID());
    }

    /** An e-check signature is decoded from base64, with its ID, timestamp and reference URIs. */
    @Test
    void eCheckNewSignatureIsDecoded() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        assertEquals(0, ra.FSSS_ECKNewMsgSig(K1, key("msg"), RAFacade2.FSECK_MSG_DepECheckRq, ECK, 0));
        String xml = ra.FSSS_GetSignature();
        assertTrue(xml.startsWith("<ECheck>") && xml.contains("<ds:Signature"));
        assertEquals("ECK160.1-1", ra.FSSS_ECKGetNowSignatureID());
        // The timestamp is checked only for being fourteen digits.
        assertTrue(ra.FSSS_ECKGetNowSigTimeStamp().matches("\\d{14}"));
        assertArrayEquals(new String[] { "#chk", "#amt" }, ra.FSSS_ECKGetNowReferenceURIs());
    }

    /** Each e-check New/Verify pair, each sending its own signaturetype. */
    @Test
    void eCheckNewAndVerifyEachKind() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = key("kinds");
        // Each name is joined to FSSS_ECKNew and FSSS_ECKVerify; getMethod throws when a pair with
        // these exact parameter types is missing, which fails the test.
        for (String kind : List.of("TrnsfSig", "DepSig", "TrnBckSig", "CnclSig", "WdlBkSig", "DiscntSig",
            "CnclDiscntSig", "PayingBkSig", "AcptBkSig", "VisaBkSig", "GrntBkSig", "RtnBkDSgn", "RtnTCHDSgn")) {
            Method make = RAFacade2.class.getMethod("FSSS_ECKNew" + kind, String.class, String.class, String.class,
                int.class);
            Method check = RAFacade2.class.getMethod("FSSS_ECKVerify" + kind, String.class, String.class, String.class,
                String.class, int.class, int.class, Date.class);
            // invoke returns a boxed Integer, and the literal 0 boxes to Integer too, so
            // assertEquals compares the values; the kind is the failure message.
            assertEquals(0, make.invoke(ra, K1, key, ECK, 0), kind);
            String id = ra.FSSS_ECKGetNowSignatureID();
            assertEquals(0, check.invoke(ra, K1, key, ra.FSSS_GetSignature(), "CN=" + key, 1, 0x80, null), kind);
            // Verifying must report the same signature ID that the New call produced.
            assertEquals(id, ra.FSSS_ECKGetNowSignatureID(), kind);
            assertArrayEquals(new String[] { "#chk", "#amt" }, ra.FSSS_ECKGetNowReferenceURIs(), kind);
        }
        assertEquals(0, ra.FSSS_ECKNewMsgSig(K1, key, RAFacade2.FSECK_MSG_ECheckTxRq, ECK, 0));
        String msg = ra.FSSS_GetSignature();
        assertEquals(0, ra.FSSS_ECKVerifyMsgSig(K1, key, RAFacade2.FSECK_MSG_ECheckTxRq, msg, "", 1, 0, null));
        // Verifying a message signature under another message type is expected to give 9021.
        assertEquals(9021, ra.FSSS_ECKVerifyMsgSig(K1, key, RAFacade2.FSECK_MSG_ECheckTxRs, msg, "", 1, 0, null));
        assertEquals(0, ra.FSSS_ECKNewDrwrSig(K1, key, ECK, RAFacade2.FSECK_SIGNTYPE_COUNTERSIGN, 0));
        String drwr = ra.FSSS_GetSignature();
        assertEquals(0, ra.FSSS_ECKVerifyDrwrSig(K1, key, drwr, RAFacade2.FSECK_SIGNTYPE_COUNTERSIGN, 1, "", 1, 0,
            null));
        assertTrue(ra.FSSS_ECKGetNowSignatureValue().length() > 0);
    }

    /** Job 14: a FEDI message signed with a named key and verified against that key. */
    @Test
    void fediSignAndVerify() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = key("fedi");
        assertEquals(0, ra.FSSS_FEDISign(K1, key, FEDI, "", 0));
        String signed = ra.FSSS_GetSignature();
        // The signed output starts with the unchanged message, so the signature follows it.
        assertTrue(signed.startsWith(FEDI));
        assertEquals(0, ra.FSSS_FEDIVerifySign(K1, key, signed, "", 1, 0, null));
    }

    /** The FEDI acknowledgement is the reply's first token, and is left empty on failure. */
    @Test
    void fediAcknowledgement() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key = key("ack");
        assertEquals(0, ra.FSSS_FEDISign(K1, key, FEDI, "", 0));
        String signed = ra.FSSS_GetSignature();
        // An empty key name is passed and the call still succeeds.
        assertEquals(0, ra.FSSS_FEDIVerifySign(K1, "", signed, "", 0, 0, null));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(FEDI.getBytes(StandardCharsets.UTF_8));
        // The acknowledgement is "ACK:" followed by the uppercase hex SHA-256 of the message's
        // UTF-8 bytes.
        assertEquals("ACK:" + HexFormat.of().withUpperCase().formatHex(digest), ra.FSSS_GetFEDIACK());
        // Under a key name that never signed, the call gives 9063 and empties the acknowledgement.
        assertEquals(9063, ra.FSSS_FEDIVerifySign(K1, key("stranger"), signed, "", 0, 0, null));
        assertEquals("", ra.FSSS_GetFEDIACK());
        // Changing REF1 to REF2 in the signed text must break verification with 9032.
        assertEquals(9032, ra.FSSS_FEDIVerifySign(K1, key, signed.replace("REF1", "REF2"), "", 0, 0, null));
    }
}
