/*
 * Drives RAFacade2 against the server StandIn provides: connection and failover through BAFServer,
 * suspending and restarting the service, the account lifecycle and lockout, report counts, and the
 * log service. Most calls answer an int code, 0 on success, and their results are then read
 * through getters that hold the last reply, so each assertion reads the call just before it. Names
 * carry a System.nanoTime suffix, and counts are checked relatively (at least, or before and
 * after), so the tests hold whatever rows the server already has. job2Service changes the service
 * state for the whole server and puts it back in a finally block.
 */
package com.fenmedor.ra.taica2;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.Test;

import raservlet.Pki;

/**
 * Jobs 1 (connect), 2 (RA service), 3 (accounts), 8 (reports) and 23 (log service) against the
 * RA stand-in, and the client branches they rest on.
 */
class RAFacade2ServiceTest
{
    /**
     * The admin key1, passed first to administrative calls; a user's key1 in its place gets 9026,
     * as job3Accounts and refusalReachesErrorGettersAndClearsResults check.
     */
    private static final String ADM = StandIn.ADMIN_KEY1;

    private static String uniq(String prefix)
    {
        // A nanosecond suffix keeps account names, log references and key1 values distinct across
        // tests and repeated runs.
        return prefix + System.nanoTime();
    }

    /** A loopback port where nothing listens. */
    private static int deadPort() throws Exception
    {
        // Port 0 lets the system pick a free loopback port; try-with-resources closes the socket
        // before the port is used, so it is left with no listener and connections to it are
        // expected to fail.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return ss.getLocalPort();
        }
    }

    /** Creates an account whose key1 is returned; otherinfo names its CN, email and ID. */
    private static String newUser(RAFacade2 ra, String name, String id) throws Exception
    {
        String key1 = "K-" + name;
        assertEquals(0, ra.FSRA2_CreateUser(ADM, key1, name, "pw1", "cn=" + name + ";email=" + name + "@x.tw;id=" + id, ""));
        return key1;
    }

    /** A base64 CSR of a fresh key. */
    private static String csr() throws Exception
    {
        // The request is signed with SHA256withRSA by its own private key, and its DER is encoded
        // in basic base64 with no line breaks; the subject is CN=req on every call.
        KeyPair k = Pki.rsa();
        return Base64.getEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=req"),
            k.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(k.getPrivate())).getEncoded());
    }

    /** The count a report call answered. */
    private static int count(RAFacade2 ra, int code)
    {
        // Checking the code first makes a refused report fail here with its code, instead of
        // parseInt throwing NumberFormatException on the empty success message a refusal leaves.
        assertEquals(0, code);
        return Integer.parseInt(ra.FSRA2_GetSuccessMsg());
    }

    /**
     * The applications the monitor counts, the counts of the reports of all applications, then
     * those of the week and month expiring reports.
     */
    private static int[] counts(RAFacade2 ra) throws Exception
    {
        assertEquals(0, ra.FSRA2_AdmMoniter(""));
        // job8Reports relies on this index order: 0 is the monitor's second tab-separated field, 1
        // to 3 are the status, certificate and SEC export reports, and 4 and 5 the week and month
        // expiring reports.
        return new int[] {Integer.parseInt(ra.FSRA2_GetSuccessMsg().split("\t")[1]), count(ra, ra.FSRA2_RunCertStatusReport("")),
            count(ra, ra.FSRA2_RunCertReport("")), count(ra, ra.FSRA2_RunSECCertExport("")),
            count(ra, ra.FSRA2_RunExpiringWeekReport("")), count(ra, ra.FSRA2_RunExpiringReport(""))};
    }

    @Test
    void job1Connect() throws Exception
    {
        // The direct path is checked first, so a failure below points at BAFServer rather than at
        // the server.
        assertEquals(0, StandIn.ra().FSRA2_AdmQueryService(""));
        BAFServer baf = new BAFServer();
        // The dead URL is added first, so every call must get past it to the live one.
        baf.addURL("http://127.0.0.1:" + deadPort() + "/");
        baf.addURL(StandIn.url());
        RAFacade2 ra = new RAFacade2(baf);
        // Over three rounds GetRAADDR reports the live URL every time, so the dead one never
        // becomes the answering address.
        for (int i = 0; i < 3; i++) {
            assertEquals(0, ra.FSRA2_AdmQueryService(""));
            assertEquals(StandIn.url(), ra.FSRA2_GetRAADDR());
        }
    }

    @Test
    void job2Service() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        assertEquals(0, ra.FSRA2_ReloadUserInfo());
        assertEquals(0, ra.FSRA2_AdmMoniter(""));
        // Field 0 must be at least 1; field 1 is parsed only to prove it is a number.
        String[] counts = ra.FSRA2_GetSuccessMsg().split("\t");
        assertTrue(Integer.parseInt(counts[0]) >= 1);
        Integer.parseInt(counts[1]);
        // The remainder lies within ±999,999,999, inside int range, so the cast keeps it exactly;
        // e.g. nanoTime 123456789012 gives 456789012.
        int id = (int) (System.nanoTime() % 1000000000L);
        newUser(ra, uniq("max"), Integer.toString(id));
        // After an account with that id exists, the largest value of the account id column must
        // reach it.
        assertEquals(0, ra.FSRA2_CheckMaxID("account", "id"));
        assertTrue(ra.FSRA2_GetMaxID() >= id);
        // Order matters: the startup password moves from start-pass to new-pass while running, the
        // service is suspended with the admin password, and while suspended both query and monitor
        // answer 9030; only the new startup password restarts it, the old one giving 9022.
        try {
            assertEquals(0, ra.FSRA2_AdmChangeStartupPass(ADM, "start-pass", "new-pass", ""));
            assertEquals(0, ra.FSRA2_AdmSuspendService(ADM, "admin-pass", ""));
            assertEquals(9030, ra.FSRA2_AdmQueryService(""));
            assertEquals(9030, ra.FSRA2_AdmMoniter(""));
            assertEquals(9022, ra.FSRA2_AdmStartService(ADM, "start-pass", ""));
            assertEquals(0, ra.FSRA2_AdmStartService(ADM, "new-pass", ""));
            assertEquals(0, ra.FSRA2_AdmQueryService(""));
            assertEquals(0, ra.FSRA2_ReloadUserInfo());
            // Once the service runs again, this change of the startup password is refused with
            // 9022.
            assertEquals(9022, ra.FSRA2_AdmChangeStartupPass(ADM, "new-pass", "x", ""));
        }
        finally {
            // Both startup passwords are tried and the codes ignored, so whichever one the server
            // holds after a mid-test failure, the service is started and later tests are not met
            // with 9030.
            ra.FSRA2_AdmStartService(ADM, "start-pass", "");
            ra.FSRA2_AdmStartService(ADM, "new-pass", "");
            ra.FSRA2_ReloadUserInfo();
        }
    }

    @Test
    void licenceRefusalGivesEmptyString() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        // GetLicense answers a string, not a code, so a refusal shows as "" and its code 9028 and
        // message are read from the error getters.
        assertEquals("", ra.FSRA2_GetLicense());
        assertEquals(9028, ra.FSRA2_GetErrorCode());
        assertTrue(ra.FSRA2_GetErrorMsg().contains("Invalid productid"));
    }

    @Test
    void job3Accounts() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String name = uniq("acc");
        String key1 = newUser(ra, name, "ID" + name);
        assertEquals(0, ra.FSRA2_Login(name, "pw1", ""));
        assertEquals(key1, ra.FSRA2_GetKey1());
        assertEquals(0, ra.FSRA2_ChangeUserPass(key1, "pw1", "pw2", ""));
        // The change to pw2 took effect: the old password pw1 is now refused with 9022.
        assertEquals(9022, ra.FSRA2_ChangeUserPass(key1, "pw1", "pw3", ""));
        assertEquals(0, ra.FSRA2_Logout(key1, ""));
        // Three wrong passwords each give 9022; after the third the account is locked, so even the
        // correct pw2 gets 9050, and the counters then read maximum 3, failed 3, allowed 0.
        for (int i = 0; i < 3; i++)
            assertEquals(9022, ra.FSRA2_Login(name, "bad", ""));
        assertEquals(9050, ra.FSRA2_Login(name, "pw2", ""));
        assertEquals(0, ra.FSRA2_CheckUserStatus(ADM, key1, ""));
        assertEquals("locked", ra.FSRA2_GetUserStatus());
        assertEquals(3, ra.FSRA2_GetUserMaxLoginCount());
        assertEquals(3, ra.FSRA2_GetUserFailLoginCount());
        assertEquals(0, ra.FSRA2_GetUserAllowLoginCount());
        // Once unlocked, login works again with the pw4 the admin sets without the old password.
        assertEquals(0, ra.FSRA2_UnlockUser(ADM, key1, ""));
        assertEquals(0, ra.FSRA2_AdmChangeUserPass(ADM, key1, "pw4", ""));
        assertEquals(0, ra.FSRA2_Login(name, "pw4", ""));
        // The user's own key1 in the admin position is refused with 9026.
        assertEquals(9026, ra.FSRA2_AdmChangeUserPass(key1, key1, "pw5", ""));

        // Column 2 of the account row is the email, so it shows each change; the change by CN
        // passes the account name, which newUser also set as its CN.
        assertEquals(0, ra.FSRA2_AdmChangeEmailByCN(ADM, name, "cn@x.tw", ""));
        assertEquals(0, ra.FSRA2_QueryAcc(ADM, key1, ""));
        assertEquals("cn@x.tw", ra.FSRA2_GetQueryAccInfo(0, 2));
        assertEquals(0, ra.FSRA2_AdmChangeEmailByID(ADM, "ID" + name, "id@x.tw", ""));
        assertEquals(0, ra.FSRA2_QueryAcc(ADM, key1, ""));
        assertEquals("id@x.tw", ra.FSRA2_GetQueryAccInfo(0, 2));
        // An ID that no account carries gives 9051.
        assertEquals(9051, ra.FSRA2_AdmChangeEmailByID(ADM, "no-such-id", "a@x.tw", ""));

        // The key1 of a certificate is its applicant's, whatever CN the application names.
        assertEquals(0, ra.FSRA2_AdmApplyCert(ADM, key1, "", "", "Laptop " + name, csr(), false, ""));
        // The apply ID feeds ParseCert, while the CA apply ID is passed as the serial; the lookup
        // by serial and the one by certificate hash must both give back the applicant's key1.
        int applyId = ra.FSRA2_GetApplyID();
        assertEquals(0, ra.FSRA2_GetKey1BySerial(ra.FSRA2_GetCAApplyID(), ""));
        assertEquals(key1, ra.FSRA2_GetKey1());
        assertEquals(0, ra.FSRA2_ParseCert(applyId, ""));
        assertEquals(0, ra.FSRA2_CheckKey1ByCerthash(ra.FSRA2_GetCertHash(), ""));
        assertEquals(key1, ra.FSRA2_GetKey1());
        // An unknown serial gives 9042.
        assertEquals(9042, ra.FSRA2_GetKey1BySerial("ABCDEF", ""));

        assertEquals(0, ra.FSRA2_DeleteUser(ADM, key1, ""));
        // After deletion the login fails with 9022, the same code as a wrong password.
        assertEquals(9022, ra.FSRA2_Login(name, "pw4", ""));
    }

    @Test
    void createUserByEncodingAndQueryRowTable() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String name = uniq("enc");
        // The CN holds non-ASCII characters sent as UTF-8, and otherinfo names no email, which the
        // row then shows as "NULL".
        assertEquals(0, ra.FSRA2_CreateUserByEncode(ADM, "K-" + name, name, "pw", "cn=王小明" + name + ";id=7", "UTF-8", ""));
        assertEquals(0, ra.FSRA2_QueryAcc(ADM, "K-" + name, ""));
        // A query by key1 gives one row of eight columns: 0 is the name, 2 the email, 4 the CN and
        // 5 the role.
        assertEquals(1, ra.FSRA2_GetAccRows());
        assertEquals(8, ra.FSRA2_GetAccCols());
        assertEquals(name, ra.FSRA2_GetQueryAccInfo(0, 0));
        assertEquals("NULL", ra.FSRA2_GetQueryAccInfo(0, 2));
        assertEquals("王小明" + name, ra.FSRA2_GetQueryAccInfo(0, 4));
        assertEquals("user", ra.FSRA2_GetQueryAccInfo(0, 5));
        // An empty key1 lists more than this one account; reading column 7 of the last row checks
        // the far corner of the table is filled.
        assertEquals(0, ra.FSRA2_QueryAcc(ADM, "", ""));
        assertTrue(ra.FSRA2_GetAccRows() >= 2);
        assertEquals(8, ra.FSRA2_GetAccCols());
        assertNotNull(ra.FSRA2_GetQueryAccInfo(ra.FSRA2_GetAccRows() - 1, 7));
    }

    @Test
    void userFKIsWholeLoginReplyAndKey1ItsFirstLine() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String name = uniq("fk");
        String key1 = newUser(ra, name, "1");
        assertEquals(0, ra.FSRA2_Login(name, "pw1", ""));
        assertEquals(key1, ra.FSRA2_GetKey1());
        // The login reply is kept whole, one field per line: key1, name, the email from otherinfo,
        // and the role; GetKey1 is its first line, and a failed login empties it.
        assertEquals(key1 + "\n" + name + "\n" + name + "@x.tw\nuser", ra.FSRA2_GetUserFK());
        assertEquals(9022, ra.FSRA2_Login(name, "bad", ""));
        assertEquals("", ra.FSRA2_GetUserFK());
    }

    @Test
    void refusalReachesErrorGettersAndClearsResults() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String name = uniq("ref");
        String key1 = newUser(ra, name, "1");
        // These calls first fill the status and key1, so the refusal below must visibly clear
        // them.
        assertEquals(0, ra.FSRA2_CheckUserStatus(ADM, key1, ""));
        assertEquals("normal", ra.FSRA2_GetUserStatus());
        assertEquals(0, ra.FSRA2_Login(name, "pw1", ""));
        assertEquals(key1, ra.FSRA2_GetKey1());

        assertEquals(9051, ra.FSRA2_CheckUserStatus(ADM, "K-nobody", ""));
        assertEquals(9051, ra.FSRA2_GetErrorCode());
        assertEquals("Account not exist", ra.FSRA2_GetErrorMsg());
        // After a refusal every result getter resets: strings to "", the fail count to -1 and the
        // apply ID to 0, so results of an earlier call cannot pass for this one's.
        assertEquals("", ra.FSRA2_GetUserStatus());
        assertEquals(-1, ra.FSRA2_GetUserFailLoginCount());
        assertEquals("", ra.FSRA2_GetKey1());
        assertEquals("", ra.FSRA2_GetSuccessMsg());
        assertEquals(0, ra.FSRA2_GetApplyID());
        assertEquals(9026, ra.FSRA2_QueryAcc(key1, key1, ""));
        assertEquals("Permission denied", ra.FSRA2_GetErrorMsg());
    }

    @Test
    void job8Reports() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String key1 = newUser(ra, uniq("rep"), "1");
        // The baseline is taken after the account exists, so only the application below moves the
        // counts.
        int[] b = counts(ra);
        // A queued application counts before its certificate is issued, and an extended
        // certificate counts once, by its new end.
        assertEquals(0, ra.FSRA2_AdmApplyCert(ADM, key1, "3days", "", uniq("week"), csr(), true, ""));
        int id = ra.FSRA2_GetApplyID();
        // Right after applying, the monitor and the three all-application reports rise by one,
        // while both expiring reports stay at b[4] and b[5].
        assertArrayEquals(new int[] {b[0] + 1, b[1] + 1, b[2] + 1, b[3] + 1, b[4], b[5]}, counts(ra));
        assertEquals(0, ra.FSRA2_SyncCert(key1, id, ""));
        // Once synced, the three-day certificate falls inside both the week and the month window,
        // so indices 4 and 5 rise too.
        assertArrayEquals(new int[] {b[0] + 1, b[1] + 1, b[2] + 1, b[3] + 1, b[4] + 1, b[5] + 1}, counts(ra));
        assertEquals(0, ra.FSRA2_ExtendCert(key1, id, ""));
        // After extending, 4 and 5 are back at baseline while the other four stay one higher.
        assertArrayEquals(new int[] {b[0] + 1, b[1] + 1, b[2] + 1, b[3] + 1, b[4], b[5]}, counts(ra));
        int[] codes = {ra.FSRA2_RunUnEnrollCertsDeleteReport(""), ra.FSRA2_RunCertTransReport(""),
            ra.FSRA2_RunIKeyExpireAndRevokeReport(""), ra.FSRA2_RunSECCertAccountExport(""),
            ra.FSRA2_RunSECCertExport2(""), ra.FSRA2_RunSECCertExport1("")};
        for (int code : codes)
            assertEquals(0, code);
        // The success message left by the last report, RunSECCertExport1, is a count of at least
        // 1.
        assertTrue(Integer.parseInt(ra.FSRA2_GetSuccessMsg()) >= 1);
    }

    @Test
    void fxmlCertReportAnswered() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        assertEquals(0, ra.FSRA2_RunFXMLCertReport(""));
        // parseInt throws unless the reply is a number, which is the whole check.
        Integer.parseInt(ra.FSRA2_GetSuccessMsg());
    }

    @Test
    void job23LogService() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        String ref = uniq("ref");
        assertEquals(0, ra.FSLS_LogTransaction("alice", ref, "pay 100", "", "tx"));
        // A logged transaction's success message is its new transid.
        int id = Integer.parseInt(ra.FSRA2_GetSuccessMsg());
        assertEquals(0, ra.FSLS_LogReceipt("bob", ref, "got 100", "", "rc"));
        // Both entries share ref, so fetching by it gives two transids, the transaction's first.
        assertEquals(0, ra.FSLS_FetchTransid(ref));
        assertEquals(2, ra.FSLS_GetTransidCount());
        assertEquals(id, ra.FSLS_GetTransid(0));
        assertEquals(0, ra.FSLS_FetchLog(ra.FSLS_GetTransid(1), ""));
        assertEquals("bob", ra.FSLS_GetLogTRANSACCT());
        assertEquals(ref, ra.FSLS_GetLogREFID());
        // The receipt's entry type reads "20".
        assertEquals("20", ra.FSLS_GetLogTYPE());
        assertEquals("got 100", ra.FSLS_GetLogDATA());
        assertEquals("rc", ra.FSLS_GetLogCLIENTMSG());
        assertEquals(0, ra.FSRA2_CheckMaxID("log", "transid"));
        // The receipt was logged after the transaction, so the largest transid is at least id + 1.
        assertTrue(ra.FSRA2_GetMaxID() >= id + 1);
        // Transid 0 matches no entry and gives 9055.
        assertEquals(9055, ra.FSLS_FetchLog(0, ""));
    }

    @Test
    void fetchLogOptionalCN() throws Exception
    {
        RAFacade2 ra = StandIn.ra();
        Pki.NamedKey k = StandIn.server().pki.key("log-signer");
        byte[] data = "signed entry".getBytes(StandardCharsets.UTF_8);
        String sig = Pki.b64(Pki.p7sign(data, k.pair.getPrivate(), k.cert, "SHA256", true, true));
        assertEquals(0, ra.FSLS_LogTransaction("carol", uniq("s"), "signed entry", sig, ""));
        int signed = Integer.parseInt(ra.FSRA2_GetSuccessMsg());
        assertEquals(0, ra.FSLS_LogTransaction("carol", uniq("u"), "plain entry", "", ""));
        int plain = Integer.parseInt(ra.FSRA2_GetSuccessMsg());
        // A signed entry yields the CN and certificate hash of log-signer's certificate; an entry
        // logged with an empty signature gives "" for the CN.
        assertEquals(0, ra.FSLS_FetchLog(signed, ""));
        assertEquals("log-signer", ra.FSLS_GetLogCN());
        assertEquals(Pki.certhash(k.cert), ra.FSLS_GetLogCERTHASH());
        assertEquals(0, ra.FSLS_FetchLog(plain, ""));
        assertEquals("plain entry", ra.FSLS_GetLogDATA());
        assertEquals("", ra.FSLS_GetLogCN());
    }

    @Test
    void unreachablePlainUrlGives6113() throws Exception
    {
        // With one plain URL and no BAFServer, an unreachable server gives 6113 both as the return
        // and as the stored error code.
        RAFacade2 ra = new RAFacade2("http://127.0.0.1:" + deadPort() + "/");
        assertEquals(6113, ra.FSRA2_AdmQueryService(""));
        assertEquals(6113, ra.FSRA2_GetErrorCode());
    }

    @Test
    void bafRotationAndDuplicateAddedOnce() throws Exception
    {
        BAFServer baf = new BAFServer();
        String a = StandIn.url() + "a", b = StandIn.url() + "b";
        // a is added twice; rotating over a and b gives a, b, a, b, never the same URL twice in a
        // row, whereas a list a, b, a would give a, b, a, a and fail on the fourth call.
        baf.addURL(a);
        baf.addURL(b);
        baf.addURL(a);
        String last = null;
        for (int i = 0; i < 4; i++) {
            ((HttpURLConnection) baf.getURLConnection()).disconnect();
            assertNotEquals(last, baf.getLastURL());
            last = baf.getLastURL();
        }
    }

    /** Whether the BAFServer connects on each of the calls. */
    private static String connects(BAFServer baf, int calls)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < calls; i++) {
            URLConnection c = baf.getURLConnection();
            // '+' marks a call that connected and '-' one that gave null; "---+" reads as three
            // nulls and then a connection.
            s.append(c == null ? '-' : '+');
            if (c != null)
                ((HttpURLConnection) c).disconnect();
        }
        return s.toString();
    }

    @Test
    void bafToleranceAndEscape() throws Exception
    {
        int port = deadPort();
        BAFServer def = new BAFServer();
        def.addURL("http://127.0.0.1:" + port + "/");
        BAFServer strict = new BAFServer();
        strict.addURL("http://127.0.0.1:" + port + "/");
        // Tolerance 0 and escape 2 make strict set a failed URL aside for a while, whereas def
        // keeps the defaults.
        strict.setTolerance(0);
        strict.setEscape(2);
        assertEquals("-", connects(def, 1));
        assertEquals("-", connects(strict, 1));
        // Binding the same port gives it a listener from here on, so any null below comes from
        // BAFServer's own bookkeeping, not from the network.
        try (ServerSocket live = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            // Within the tolerance a failed URL is tried again at once; beyond it, it is skipped
            // until its escape rank has worn off.
            assertEquals("+", connects(def, 1));
            // def connects on its very next call, while strict still gives null three times before
            // it tries the port again.
            assertEquals("---+", connects(strict, 4));
        }
    }

    @Test
    void bafFailoverAndNoneAnswering() throws Exception
    {
        BAFServer baf = new BAFServer();
        baf.addURL("http://127.0.0.1:" + deadPort() + "/");
        baf.addURL(StandIn.url());
        RAFacade2 ra = new RAFacade2(baf);
        for (int i = 0; i < 4; i++)
            assertEquals(0, ra.FSRA2_AdmMoniter(""));

        BAFServer none = new BAFServer();
        none.addURL("http://127.0.0.1:" + deadPort() + "/");
        RAFacade2 dead = new RAFacade2(none);
        // With no URL answering, the failure comes back as code 6113 and no exception escapes the
        // facade.
        assertEquals(6113, assertDoesNotThrow(() -> dead.FSRA2_AdmQueryService("")));
        assertEquals(6113, dead.FSRA2_GetErrorCode());
    }
}
