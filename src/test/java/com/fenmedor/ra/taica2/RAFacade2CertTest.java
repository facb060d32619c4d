package com.fenmedor.ra.taica2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Certificate applications, lifecycle, queries, desk operations and P1-to-P7 through RAFacade2
 * against the RA stand-in (jobs 4, 5, 6, 7 and 9), and the client branches they rest on.
 */
class RAFacade2CertTest
{
    private static final String ADM = StandIn.ADMIN_KEY1;
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static KeyPair k1;
    private static KeyPair k2;

    @BeforeAll
    static void keys() throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        k1 = gen.generateKeyPair();
        k2 = gen.generateKeyPair();
    }

    private static String unique(String prefix)
    {
        return prefix + System.nanoTime() + "-" + SEQ.incrementAndGet();
    }

    private static byte[] csrDer(KeyPair k) throws Exception
    {
        return new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=req"), k.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(k.getPrivate())).getEncoded();
    }

    private static String csr(KeyPair k) throws Exception
    {
        return Base64.getEncoder().encodeToString(csrDer(k));
    }

    private static String p1(byte[] data, PrivateKey key) throws Exception
    {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(key);
        s.update(data);
        return Base64.getEncoder().encodeToString(s.sign());
    }

    private static X509Certificate cert(String b64) throws Exception
    {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
    }

    /** An administrator's immediate application for key1 with k1; returns the apply ID. */
    private static int apply(RAFacade2 ra, String key1, String cn, String certType) throws Exception
    {
        assertEquals(0, ra.FSRA2_AdmApplyCert(ADM, key1, certType, "a@b.c", cn, csr(k1), false, "t"));
        return ra.FSRA2_GetApplyID();
    }

    /** The certificate of an application, fetched as X.509. */
    private static X509Certificate fetch(RAFacade2 ra, int id) throws Exception
    {
        assertEquals(0, ra.FSRA2_FetchCert(id, "X509", "t"));
        return cert(ra.FSRA2_GetCert());
    }

    private static String serialOf(RAFacade2 ra, int id) throws Exception
    {
        return fetch(ra, id).getSerialNumber().toString(16).toUpperCase();
    }

    @Test
    void applications() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key1 = unique("app");
        assertEquals(0, ra.FSRA2_AdmApplyCert(ADM, key1, "", "a@b.c", "Alice " + key1, csr(k1), false, "t"));
        int id = ra.FSRA2_GetApplyID();
        assertTrue(id > 0);
        assertEquals("VALID", ra.FSRA2_GetApplyStatus());
        String caId = ra.FSRA2_GetCAApplyID();
        X509Certificate c = fetch(ra, id);
        assertEquals("CN=Alice " + key1, c.getSubjectX500Principal().getName());
        assertEquals(k1.getPublic(), c.getPublicKey());
        String serial = c.getSerialNumber().toString(16).toUpperCase();
        assertEquals(serial, caId);
        assertEquals(0, ra.FSRA2_ApplyCert(ADM, "", "", "User " + key1, csr(k2), false, "t"));

        assertEquals(0, ra.FSRA2_ApplyCert_OnDesk(ADM, key1, "pw", "", "Desk " + key1, 1, "CA", 1, "t"));
        assertEquals(0, ra.FSRA2_ApplyCert_OnDesk2(ADM, key1, "", "", "Desk2 " + key1, 1, "CA", 1, "SN1", "B1", "t"));
        assertEquals(0, ra.FSRA2_ApplyCert_OnDeskEx(ADM, key1, "", "", "DeskEx " + key1, 2, "CA", 1, "SN2", "B1", "t"));
        assertEquals(0, ra.FSRA2_RegisterCert_OnDesk(ADM, key1, serial, "pw", "t"));
        assertNotEquals(id, ra.FSRA2_GetApplyID());
        assertEquals("VALID", ra.FSRA2_GetApplyStatus());
        assertEquals(0, ra.FSRA2_RegisterCert_OnDeskEx(ADM, key1, "pw", "", "Alice", 1, "CA", 1, serial, "t"));
        assertEquals(0, ra.FSRA2_AdmRegisterCert(ADM, key1, serial, "Alice " + key1, "pw", 1, 1, "CA", "t"));
        assertEquals(9057, ra.FSRA2_AdmRegisterCert(ADM, key1, serial, "Bob", "pw", 1, 1, "CA", "t"));
        assertEquals(9062, ra.FSRA2_ApplyCert_OnDesk(key1, key1, "pw", "", "X", 1, "CA", 1, "t"));

        String mb = unique("MB");
        assertEquals(0, ra.FSRA2_AdmApplyMBCert(ADM, "", "", mb, csr(k1), "t"));
        assertEquals("CN=" + mb, cert(ra.FSRA2_GetCert()).getSubjectX500Principal().getName());
        assertEquals(0, ra.FSRA2_GetCertStatus());
        String mbSerial = ra.FSRA2_GetCAApplyID();
        assertEquals(0, ra.FSRA2_AdmRenewMBCert(ADM, "", "", mb, csr(k2), p1(csrDer(k2), k1.getPrivate()), mbSerial, "t"));
        assertEquals(k2.getPublic(), cert(ra.FSRA2_GetCert()).getPublicKey());
        assertNotEquals(mbSerial, ra.FSRA2_GetCAApplyID());
    }

    @Test
    void lifecycle() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key1 = unique("life");
        int id = apply(ra, key1, "Life " + key1, "");
        String serial = serialOf(ra, id);

        assertEquals(0, ra.FSRA2_ReApplyCert(key1, id, "t"));
        assertEquals(id, ra.FSRA2_GetApplyID());
        assertNotEquals(serial, ra.FSRA2_GetCAApplyID());
        assertEquals(0, ra.FSRA2_AdmReApplyCert(ADM, id, "t"));
        X509Certificate before = fetch(ra, id);
        assertEquals(0, ra.FSRA2_ExtendCert(key1, id, "t"));
        assertTrue(fetch(ra, id).getNotAfter().after(before.getNotAfter()));
        assertEquals(0, ra.FSRA2_AdmExtendCert(ADM, id, "t"));
        assertEquals(9026, ra.FSRA2_ExtendCert("someone-else", id, "t"));

        assertEquals(0, ra.FSRA2_RenewCert(key1, id, csr(k2), "t"));
        int renewed = ra.FSRA2_GetApplyID();
        assertNotEquals(id, renewed);
        assertEquals(k2.getPublic(), fetch(ra, renewed).getPublicKey());
        assertEquals(0, ra.FSRA2_RenewCertEx(key1, id, "n@b.c", csr(k2), false, "t"));
        assertEquals(0, ra.FSRA2_RenewCertEx3(key1, id, "", csr(k2), false, p1(csrDer(k2), k1.getPrivate()), "t"));
        assertEquals(9032, ra.FSRA2_RenewCertEx3(key1, id, "", csr(k2), false, p1(csrDer(k2), k2.getPrivate()), "t"));
        assertEquals(0, ra.FSRA2_RenewCertEx5(key1, id, "", csr(k2), false, "", "T5", "", "t"));
        assertEquals(0, ra.FSRA2_AdmRenewCert(ADM, id, csr(k2), "t"));
        assertEquals(0, ra.FSRA2_AdmRenewCertEx(ADM, id, "", csr(k2), false, "t"));
        assertEquals(0, ra.FSRA2_AdmRenewCertEx3(ADM, id, "", csr(k2), false, "", "t"));
        assertEquals(0, ra.FSRA2_AdmRenewCertEx5(ADM, id, "", csr(k2), false, "", "", "", "t"));

        serial = serialOf(ra, id);
        assertEquals(0, ra.FSRA2_SuspendCert(key1, id, "hold", "t"));
        assertEquals(0, ra.FSRA2_CheckCertStatusBySerial(serial, "t"));
        assertEquals(9046, ra.FSRA2_GetCertStatus());
        assertEquals(9041, ra.FSRA2_RenewCert(key1, id, csr(k2), "t"));
        assertEquals(0, ra.FSRA2_UnsuspendCert(key1, id, "back", "t"));
        assertEquals(0, ra.FSRA2_AdmSuspendCert(ADM, id, "hold", "t"));
        assertEquals(0, ra.FSRA2_AdmUnsuspendCert(ADM, id, "back", "t"));
        ra.FSRA2_CheckCertStatusBySerial(serial, "t");
        assertEquals(0, ra.FSRA2_GetCertStatus());
        assertEquals(0, ra.FSRA2_RevokeCert(key1, id, RAFacade2.REVOKEREASON_KEYCOMPROMISE, "lost", "t"));
        ra.FSRA2_CheckCertStatusBySerial(serial, "t");
        assertEquals(9045, ra.FSRA2_GetCertStatus());
        assertEquals(9041, ra.FSRA2_AdmRevokeCert(ADM, id, 0, "again", "t"));

        int other = apply(ra, key1, "Other " + key1, "");
        assertEquals(0, ra.FSRA2_SyncCert(key1, other, "t"));
        assertEquals(0, ra.FSRA2_AdmSyncCert(ADM, other, "t"));
        assertEquals(0, ra.FSRA2_UnregisterCert(key1, other, "t"));
        assertEquals(0, ra.FSRA2_AdmUnregisterCert(ADM, other, "t"));
        assertEquals(0, ra.FSRA2_CheckCertStatusBySerial(serialOf(ra, other), "t"));
        assertEquals(9041, ra.FSRA2_GetCertStatus());

        // Register online: an on-desk application takes a certificate of the CA (with the
        // password), or a CSR that is then issued.
        String cn = unique("Online");
        X509Certificate c = fetch(ra, apply(ra, key1, cn, ""));
        String certB64 = Base64.getEncoder().encodeToString(c.getEncoded());
        int[] desk = new int[4];
        for (int i = 0; i < desk.length; i++)
            assertEquals(0, ra.FSRA2_ApplyCert_OnDesk(ADM, key1, "pw", "", cn, 1, "CA", 1, "t"));
        assertEquals(0, ra.FSRA2_QueryCertEx(key1, "", "", "DESK", "", "", cn, "", "", "t"));
        for (int i = 0; i < desk.length; i++)
            desk[i] = Integer.parseInt(ra.FSRA2_GetCertInfo(i, 0));
        assertEquals(9059, ra.FSRA2_RegisterCert_OnLine(key1, desk[0], "bad", certB64, "t"));
        assertEquals(0, ra.FSRA2_RegisterCert_OnLine(key1, desk[0], "pw", certB64, "t"));
        assertEquals("VALID", ra.FSRA2_GetApplyStatus());
        assertEquals(0, ra.FSRA2_RegisterCert_OnLineEx(key1, desk[1], "pw", certB64, p1(c.getEncoded(), k1.getPrivate()), "t"));
        assertEquals(0, ra.FSRA2_AdmRegisterCert_OnLine(ADM, key1, desk[2], "pw", csr(k2), "t"));
        assertEquals(k2.getPublic(), fetch(ra, desk[2]).getPublicKey());
        assertEquals(9032, ra.FSRA2_AdmRegisterCert_OnLineEx(ADM, key1, desk[3], "pw", certB64, p1(c.getEncoded(), k2.getPrivate()), "t"));
    }

    @Test
    void queries() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key1 = unique("query");
        String cn = unique("Q");
        int id = apply(ra, key1, cn, "7days");
        X509Certificate c = fetch(ra, id);
        String serial = c.getSerialNumber().toString(16).toUpperCase();

        assertEquals(0, ra.FSRA2_QueryCertEx2(key1, "" + id, "7days", "VALID", serial, "a@b.c", cn, "", "", "", "t"));
        assertEquals(1, ra.FSRA2_GetCertCount());
        assertEquals(0, ra.FSRA2_QueryExpiringCert(key1, "t"));
        assertEquals(1, ra.FSRA2_GetExpiringCertCount());
        assertEquals(serial, ra.FSRA2_GetExpiringCertInfo(0, 6));
        assertEquals(0, ra.FSRA2_CheckCertStatus(key1, "7days", "t"));
        assertEquals(0, ra.FSRA2_GetCertStatus());
        assertEquals(9042, ra.FSRA2_CheckCertStatusBySerial("ABC123", "t"));

        assertEquals(0, ra.FSRA2_ParseCert(id, "t"));
        assertEquals(serial, ra.FSRA2_GetCertSerial());
        assertEquals("CN=" + cn, ra.FSRA2_GetCertSubject());
        String hash = HexFormat.of().withUpperCase().formatHex(java.security.MessageDigest.getInstance("SHA-1").digest(c.getEncoded()));
        assertEquals(hash, ra.FSRA2_GetCertHash());
        assertEquals(0, ra.FSRA2_ParseCertByCert(Base64.getEncoder().encodeToString(c.getEncoded()), "t"));
        assertEquals(serial, ra.FSRA2_GetCertSerial());

        assertEquals(0, ra.FSRA2_FetchCert(id, null, "t"));
        CMSSignedData p7 = new CMSSignedData(Base64.getDecoder().decode(ra.FSRA2_GetCert()));
        assertArrayEquals(c.getEncoded(), p7.getCertificates().getMatches(null).iterator().next().getEncoded());
        assertEquals(0, ra.FSRA2_FetchCertBySerial(serial, "X509", "t"));
        assertEquals(c, cert(ra.FSRA2_GetCert()));
        assertEquals(0, ra.FSRA2_FetchCertByCerthash(hash, "X509", "t"));
        assertEquals(c, cert(ra.FSRA2_GetCert()));

        String bank = unique("BK");
        apply(ra, key1, bank + "-1", "");
        apply(ra, key1, bank + "-2", "");
        assertEquals(0, ra.FSRA2_FetchFEDICert(bank, "", "t"));
        assertEquals(2, ra.FSRA2_GetCerts().length);
        assertEquals(0, ra.FSRA2_FetchFEDICert("", bank + "-2", "t"));
        assertEquals("CN=" + bank + "-2", cert(ra.FSRA2_GetCert()).getSubjectX500Principal().getName());
        assertEquals(0, ra.FSRA2_FetchFEDICertBySerial(serial, "t"));
        assertEquals(c, cert(ra.FSRA2_GetCerts()[0]));

        assertEquals(0, ra.FSRA2_CheckUserCertOP(key1, "VALID", "t"));
        assertEquals(3, ra.FSRA2_GetCertIdCount());
        assertEquals("" + id, ra.FSRA2_GetCertIdInfo(0, 0));
        assertEquals(serial, ra.FSRA2_GetCertIdInfo(0, 1));

        // A token and card: an on-desk application with a token SN that registers a certificate.
        String sn = unique("TOKEN");
        assertEquals(0, ra.FSRA2_ApplyCert_OnDesk2(ADM, key1, "", "", cn, 2, "CA", 1, sn, "B1", "t"));
        assertEquals(9025, ra.FSRA2_CheckTokenCertStatus(sn, "t"));
        ra.FSRA2_QueryCertEx(key1, "", "", "DESK", "", "", cn, "", "", "t");
        int desk = Integer.parseInt(ra.FSRA2_GetCertInfo(0, 0));
        assertEquals(0, ra.FSRA2_RegisterCert_OnLine(key1, desk, "", Base64.getEncoder().encodeToString(c.getEncoded()), "t"));
        assertEquals(0, ra.FSRA2_CheckTokenCertStatus(sn, "t"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(hash.getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
        String rn = "12345678";
        String macHex = HexFormat.of().withUpperCase().formatHex(mac.doFinal(rn.getBytes(StandardCharsets.UTF_8)));
        assertEquals(0, ra.FSRA2_VerifyCard(ADM, cn, sn, rn, macHex));
        assertEquals(9032, ra.FSRA2_VerifyCard(ADM, cn, sn, "other", macHex));
        assertEquals(9042, ra.FSRA2_VerifyCard(ADM, cn, "NOSN", rn, macHex));

        String vid = unique("V");
        assertEquals(0, ra.FSRA2_UploadVirtualCert(ADM, vid, "user", Base64.getEncoder().encodeToString(c.getEncoded()),
            sn, new java.util.Date(1700000000000L), "t"));
        assertEquals(0, ra.FSRA2_QueryVirtualCert(vid, "", "", "t"));
        assertEquals(1, ra.FSRA2_GetCertCount());
        assertEquals("1700000000", ra.FSRA2_GetCertInfo(0, 3));
        assertEquals(c, cert(ra.FSRA2_GetCertInfo(0, 4)));
        assertEquals(9057, ra.FSRA2_UploadVirtualCert(ADM, vid, "user", "bm90IGEgY2VydA==", sn, null, "t"));
    }

    @Test
    void deskOperations() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key1 = unique("desk");
        String cn = unique("D");
        assertEquals(0, ra.FSRA2_ApplyCert_OnDesk2(ADM, key1, "", "d@b.c", cn, 1, "CA", 3, "SN9", "BR7", "t"));
        assertEquals(0, ra.FSRA2_QueryDeskOperation(ADM, "apply", key1, "t"));
        assertEquals(1, ra.FSRA2_GetRows());
        assertEquals(cn, ra.FSRA2_GetQueryDeskInfo(0, 3));
        assertEquals("BR7", ra.FSRA2_GetQueryDeskInfo(0, 9));
        int deskop = Integer.parseInt(ra.FSRA2_GetQueryDeskInfo(0, 0));

        assertEquals(0, ra.FSRA2_GetDeskoperaion(ADM, cn, "enrolltype", "t"));
        assertEquals(3, ra.FSRA2_GetDeskValue());
        assertEquals(0, ra.FSRA2_UpdateDeskoperaion(ADM, cn, "status", "t"));
        assertEquals(0, ra.FSRA2_UpdateDeskoperaion(ADM, cn, "status", "t"));
        assertEquals(0, ra.FSRA2_GetDeskoperaion(ADM, cn, "status", "t"));
        assertEquals(2, ra.FSRA2_GetDeskValue());
        assertEquals(0, ra.FSRA2_UpdateDeskoperaion(ADM, cn, "mediatype=5", "t"));
        ra.FSRA2_GetDeskoperaion(ADM, cn, "mediatype", "t");
        assertEquals(5, ra.FSRA2_GetDeskValue());
        assertEquals(9021, ra.FSRA2_GetDeskoperaion(ADM, cn, "cn", "t"));
        assertEquals(9062, ra.FSRA2_QueryDeskOperation(key1, "", "", "t"));

        assertEquals(0, ra.FSRA2_AdmApplyMBCert(ADM, "", "", cn, csr(k1), "t"));
        assertEquals(0, ra.FSRA2_QueryMBDeskOperation(ADM, cn, "t"));
        assertEquals(1, ra.FSRA2_GetRows());
        assertEquals("mbapply", ra.FSRA2_GetQueryDeskInfo(0, 1));

        assertEquals(0, ra.FSRA2_DeleteDeskOperation(ADM, deskop, "t"));
        assertEquals(9044, ra.FSRA2_QueryDeskOperation(ADM, "apply", key1, "t"));
        assertEquals(9044, ra.FSRA2_DeleteDeskOperation(ADM, deskop, "", "t"));
    }

    @Test
    void p1SignToP7() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String cn = unique("P1");
        int id = apply(ra, unique("p1"), cn, "");
        X509Certificate c = fetch(ra, id);
        byte[] data = "pay 100".getBytes(StandardCharsets.UTF_8);
        String sig = p1(data, k1.getPrivate());

        assertEquals(0, ra.FSRA2_P1SignToP7(cn, "", data, sig, 0, "t"));
        CMSSignedData p7 = new CMSSignedData(Base64.getDecoder().decode(ra.FSRA2_GetSignature()));
        SignerInformation si = p7.getSignerInfos().getSigners().iterator().next();
        assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(c)));
        assertArrayEquals(data, (byte[]) p7.getSignedContent().getContent());
        assertArrayEquals(c.getEncoded(),
            ((X509CertificateHolder) p7.getCertificates().getMatches(null).iterator().next()).getEncoded());

        String serial = c.getSerialNumber().toString(16).toUpperCase();
        assertEquals(0, ra.FSRA2_P1SignToP7("", serial, "pay 100", sig, RAFacade2.FS_FLAG_DETACHMSG, "t"));
        CMSSignedData detached = new CMSSignedData(new CMSProcessableByteArray(data),
            Base64.getDecoder().decode(ra.FSRA2_GetSignature()));
        assertTrue(detached.getSignerInfos().getSigners().iterator().next()
            .verify(new JcaSimpleSignerInfoVerifierBuilder().build(c)));
        assertEquals(9032, ra.FSRA2_P1SignToP7(cn, "", "pay 999".getBytes(StandardCharsets.UTF_8), sig, 0, "t"));
        assertEquals(9042, ra.FSRA2_P1SignToP7(unique("none"), "", data, sig, 0, "t"));
    }

    @Test
    void queuedAndImmediateReplies() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        assertEquals(0, ra.FSRA2_ApplyCert(ADM, "", "", unique("Queued"), csr(k1), true, "t"));
        int id = ra.FSRA2_GetApplyID();
        assertTrue(id > 0);
        assertEquals("WAIT", ra.FSRA2_GetApplyStatus());
        assertEquals("", ra.FSRA2_GetCAApplyID());
        assertEquals(9025, ra.FSRA2_FetchCert(id, "X509", "t"));
        assertEquals(0, ra.FSRA2_SyncCert(ADM, id, "t"));
        String serial = serialOf(ra, id);

        assertEquals(0, ra.FSRA2_AdmRenewCertEx5(ADM, id, "", csr(k2), true, "", "", "", "t"));
        assertEquals("WAIT", ra.FSRA2_GetApplyStatus());
        assertEquals("", ra.FSRA2_GetCAApplyID());

        assertEquals(0, ra.FSRA2_ApplyCert(ADM, "", "", unique("Now"), csr(k1), false, "t"));
        assertEquals("VALID", ra.FSRA2_GetApplyStatus());
        String caId = ra.FSRA2_GetCAApplyID();
        assertEquals(serialOf(ra, ra.FSRA2_GetApplyID()), caId);
        assertEquals(0, ra.FSRA2_ReApplyCert(ADM, id, "t"));
        assertEquals(id, ra.FSRA2_GetApplyID());
        caId = ra.FSRA2_GetCAApplyID();
        assertNotEquals(serial, caId);
        assertEquals(serialOf(ra, id), caId);
    }

    @Test
    void refusalClearsResults() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        int id = apply(ra, unique("ref"), unique("Ref"), "");
        assertTrue(id > 0);

        assertEquals(9062, ra.FSRA2_AdmApplyCert("no-such-key1", "x", "", "", "X", csr(k1), false, "t"));
        assertEquals(9062, ra.FSRA2_GetErrorCode());
        assertTrue(ra.FSRA2_GetErrorMsg().contains("User not login"));
        assertEquals(0, ra.FSRA2_GetApplyID());
        assertEquals("", ra.FSRA2_GetApplyStatus());
        assertEquals("", ra.FSRA2_GetCAApplyID());

        assertEquals(0, ra.FSRA2_ReApplyCert(ADM, id, "t"));
        assertEquals(9021, ra.FSRA2_AdmApplyCert(ADM, "x", "", "", "X", "bm90IGEgQ1NS", false, "t"));
        assertEquals(0, ra.FSRA2_GetApplyID());
        fetch(ra, id);
        assertEquals(9042, ra.FSRA2_FetchCert(999999, "X509", "t"));
        assertEquals("", ra.FSRA2_GetCert());
    }

    @Test
    void renewAllCertPairs() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key1 = unique("pair");
        int sig = apply(ra, key1, unique("Sig"), "");
        int enc = apply(ra, key1, unique("Enc"), "");

        assertEquals(0, ra.FSRA2_RenewAllCert(key1, sig, enc, "", csr(k2), csr(k2), false, "", "", "S", "E", "", "t"));
        int newSig = ra.FSRA2_GetSIGApplyID();
        int newEnc = ra.FSRA2_GetENCApplyID();
        assertEquals(newSig + 1, newEnc);
        assertEquals("VALID", ra.FSRA2_GetSIGApplyStatus());
        assertEquals("VALID", ra.FSRA2_GetENCApplyStatus());
        String sigCa = ra.FSRA2_GetSIGCAApplyID();
        String encCa = ra.FSRA2_GetENCCAApplyID();
        assertEquals(serialOf(ra, newSig), sigCa);
        assertEquals(serialOf(ra, newEnc), encCa);

        assertEquals(0, ra.FSRA2_AdmRenewAllCert(ADM, sig, enc, "", csr(k2), csr(k2), true,
            p1(csrDer(k2), k1.getPrivate()), "", "", "", "", "t"));
        assertTrue(ra.FSRA2_GetSIGApplyID() > newEnc);
        assertEquals(ra.FSRA2_GetSIGApplyID() + 1, ra.FSRA2_GetENCApplyID());
        assertEquals("WAIT", ra.FSRA2_GetSIGApplyStatus());
        assertEquals("WAIT", ra.FSRA2_GetENCApplyStatus());
        assertEquals("", ra.FSRA2_GetSIGCAApplyID());
        assertEquals(9026, ra.FSRA2_RenewAllCert(unique("x"), sig, enc, "", csr(k2), csr(k2), false, "", "", "", "", "", "t"));
    }

    @Test
    void rowTables() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key1 = unique("rows");
        int a = apply(ra, key1, "Row A", "T1");
        int b = apply(ra, key1, "Row B", "T2");
        assertEquals(0, ra.FSRA2_QueryCert(key1, "t"));
        assertEquals(2, ra.FSRA2_GetCertCount());
        assertEquals(11, ra.FSRA2_GetFieldCount());
        assertEquals("" + a, ra.FSRA2_GetCertInfo(0, 0));
        assertEquals("" + b, ra.FSRA2_GetCertInfo(1, 0));
        assertEquals("T2", ra.FSRA2_GetCertInfo(1, 2));
        assertEquals("Row B", ra.FSRA2_GetCertInfo(1, 4));
        assertEquals("-", ra.FSRA2_GetCertInfo(1, 10));
        assertEquals(0, ra.FSRA2_QueryCertEx(key1, "", "T1", "", "", "", "", "", "", "t"));
        assertEquals(1, ra.FSRA2_GetCertCount());
        assertEquals(0, ra.FSRA2_QueryCertEx(key1, "", "T3", "", "", "", "", "", "", "t"));
        assertEquals(0, ra.FSRA2_GetCertCount());
        assertEquals(0, ra.FSRA2_GetFieldCount());

        assertEquals(0, ra.FSRA2_ApplyCert_OnDesk(ADM, key1, "pw", "", "Row C", 1, "CA", 1, "t"));
        assertEquals(0, ra.FSRA2_RegisterCert_OnDesk(ADM, key1, serialOf(ra, a), "pw", "t"));
        assertEquals(0, ra.FSRA2_QueryDeskOperation(ADM, "", key1, "t"));
        assertEquals(2, ra.FSRA2_GetRows());
        assertEquals(13, ra.FSRA2_GetCols());
        assertEquals("apply", ra.FSRA2_GetQueryDeskInfo(0, 1));
        assertEquals("register", ra.FSRA2_GetQueryDeskInfo(1, 1));
        assertEquals(serialOf(ra, a), ra.FSRA2_GetQueryDeskInfo(1, 10));

        assertEquals(0, ra.FSRA2_CheckUserCertOP(key1, "", "t"));
        assertEquals(4, ra.FSRA2_GetCertIdCount());
        assertEquals(4, ra.FSRA2_GetCertIdFieldCount());
        assertEquals("DESK", ra.FSRA2_GetCertIdInfo(2, 2));
        assertEquals("9025", ra.FSRA2_GetCertIdInfo(2, 3));

        // A short row leaves its missing cells null, and the rows after it are still read.
        RAFacade2 raw = StandIn.replying("0\tOK\t3\na\tb\tc\nd\te\nf\tg\th");
        assertEquals(0, raw.FSRA2_QueryCert(key1, "t"));
        assertNull(raw.FSRA2_GetCertInfo(1, 2));
        assertEquals("f", raw.FSRA2_GetCertInfo(2, 0));
        raw = StandIn.replying("0\tOK\t3\t3|a\tb\tc|d\te|f\tg\th");
        assertEquals(0, raw.FSRA2_QueryDeskOperation(ADM, "", key1, "t"));
        assertNull(raw.FSRA2_GetQueryDeskInfo(1, 2));
        assertEquals("f", raw.FSRA2_GetQueryDeskInfo(2, 0));
    }
}
