// Part of the RA stand-in (stubs/raservlet): certificate applications, their lifecycle and queries,
// and the desk operations. Applications live in memory, in this class's table.
// Rules of the stand-in:
// - A certificate is issued by the stand-in's CA from the CSR (base64 PKCS#10 in "key"), subject
//   "CN=<pid>", valid 365 days; a certtype "<n>days" (for example "7days") gives n days instead.
// - Queued (queue=true): the application waits (status WAIT, no certificate; fetchcert answers
//   9025) until synccert for it, which issues it. Otherwise it is issued at once (status VALID).
//   Replies are "applyID\tstatus" while waiting, "applyID\tstatus\tCA apply ID" once issued; the
//   CA apply ID is the certificate's serial.
// - On-desk applications have no key: they wait (status DESK) until the applicant registers online
//   (registercert2/3) a certificate of the stand-in's CA (the one it issued under that serial, with
//   the application's CN), or a CSR that is then issued.
// - A renewal, including renewmbcert and renewallcert, makes a new application from the new CSR,
//   with the email, certificate type and customer type sent, else the old application's;
//   certreqsig, when sent, is the P1 signature (SHA-256 or SHA-1) of the CSR's DER with the old key.
//   renewallcert checks both renewals before it makes either.
//   registercert3's certsig is the P1 signature of the certificate's DER with its own key.
// - checkcert and checkusercertop statuses: 0 valid, 9025 waiting, 9045 revoked, 9046 suspended,
//   9037 expired, 9041 unregistered.
// - verifycard: the card is an application with that CN and token SN (sn of applycertondesk2/ex)
//   holding a valid certificate; its MAC is the uppercase hex HMAC-SHA256 of the random number,
//   keyed with the certificate's certhash (the hex text).
// - fetchfedicert: the CA's certificates (not revoked or suspended) whose CN is certcn, or, when
//   certcn is empty, whose CN starts with bankid; by serial, that certificate.
// - Desk-op rows (on-desk calls, registercert1, MB calls) have optype apply, register, mbapply or
//   mbrenew; updatedeskop's sCol is "column=value", or a column name to add one to its number.
package raservlet;

import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

/**
 * Registers the application, certificate and desk operations with the server.
 */
public class CertOps
{
    /**
     * One certificate application.
     */
    public static class App
    {
        public int id;
        public String key1;
        public String cn;
        public String status;
        public String email = "";
        public String certType = "";
        public String customerType = "";
        public String pass = "";
        public String sn = "";
        public PublicKey pub;
        public X509Certificate cert;
    }

    static final String[] DESK_COLS = {"deskopid", "optype", "key1", "cn", "email", "mediatype", "catype",
        "enrolltype", "sn", "branchid", "serial", "applyid", "status"};
    private static final Map<RAServer, CertOps> OF = new WeakHashMap<>();

    /** Applications by apply ID. */
    public final Map<Integer, App> apps = new LinkedHashMap<>();
    /** Desk-op rows by desk-op ID, each holding DESK_COLS. */
    public final Map<Integer, Map<String, String>> desk = new LinkedHashMap<>();
    /** Uploaded virtual certificates: id, user, tokensn, date, cert. */
    public final List<String[]> virtualCerts = new ArrayList<>();
    private final RAServer s;
    private int deskIds;

    /**
     * This server's certificate operations, for the other groups (reports, monitor).
     */
    public static synchronized CertOps of(RAServer s)
    {
        return OF.get(s);
    }

    public CertOps(RAServer s)
    {
        this.s = s;
        synchronized (CertOps.class) {
            OF.put(s, this);
        }
        s.ops.put("applycert", r -> {
            String key1 = applicant(r);
            PublicKey pub = csr(r.need("key")).getPublicKey();
            App a = newApp(key1, r.need("pid"), r.s("email"), r.s("certtype"), r.s("customertype"));
            a.pub = pub;
            if (!r.b("queue"))
                issue(a);
            return reply(a);
        });
        s.ops.put("applycertondesk", r -> deskApply(r, r.s("pass")));
        s.ops.put("applycertondesk2", r -> deskApply(r, ""));
        s.ops.put("applycertondeskex", r -> deskApply(r, ""));
        s.ops.put("registercert", r -> {
            s.admin(r, "admkey1");
            X509Certificate c = certBySerial(r.need("serial"));
            if (!r.s("cn").isEmpty() && !r.s("cn").equals(Pki.cn(c)))
                throw new RAError(9057, "CN does not match the certificate");
            return register(r, c).id + "\tVALID";
        });
        s.ops.put("registercert1", r -> {
            s.admin(r, "admkey1");
            App a = register(r, certBySerial(r.need("serial")));
            deskRow("register", a, r);
            return a.id + "\t" + a.status;
        });
        s.ops.put("registercertondeskex", r -> {
            s.admin(r, "admkey1");
            X509Certificate c = certBySerial(r.need("serial"));
            App a = register(r, c);
            a.email = r.s("email");
            a.pass = r.s("pass");
            deskRow("register", a, r);
            return null;
        });
        s.ops.put("registercert2", r -> registerOnline(r, false));
        s.ops.put("registercert3", r -> registerOnline(r, true));
        s.ops.put("applymbcert", r -> {
            s.admin(r, "admkey1");
            PublicKey pub = csr(r.need("key")).getPublicKey();
            App a = newApp(r.need("key1"), r.need("pid"), r.s("email"), r.s("certtype"), r.s("customertype"));
            a.pub = pub;
            issue(a);
            deskRow("mbapply", a, r);
            return reply(a) + "\t" + Pki.certB64(a.cert) + "\t" + state(a);
        });
        s.ops.put("renewmbcert", r -> {
            s.admin(r, "admkey1");
            X509Certificate old = certBySerial(r.need("certsn"));
            App prev = appOf(old);
            if (prev == null || !prev.cn.equals(r.need("pid")))
                throw new RAError(9042, "No application of " + r.s("pid") + " holds this certificate");
            App a = renew(prev, r.need("key"), r.s("certreqsig"), r.s("email"), r.s("certtype"), "", false);
            deskRow("mbrenew", a, r);
            return reply(a) + "\t" + Pki.certB64(a.cert) + "\t" + state(a);
        });
        s.ops.put("reapplycert", r -> {
            App a = own(r);
            if (a.pub == null)
                throw new RAError(9041, "The application has no key yet");
            issue(a);
            return reply(a);
        });
        s.ops.put("renewcert", r -> renewReply(r, ""));
        s.ops.put("renewcert3", r -> renewReply(r, r.s("certreqsig")));
        s.ops.put("renewcert5", r -> renewReply(r, r.s("certreqsig")));
        s.ops.put("renewallcert", r -> {
            App sig = own(r, r.i("sigappid", 0));
            App enc = own(r, r.i("encappid", 0));
            boolean queue = r.b("queue");
            String type = r.s("customertype");
            renewable(enc, r.need("enckey"), r.s("enccertreqsig"));
            App ns = renew(sig, r.need("sigkey"), r.s("sigcertreqsig"), r.s("email"), r.s("sigcerttype"), type, queue);
            App ne = renew(enc, r.need("enckey"), r.s("enccertreqsig"), r.s("email"), r.s("enccerttype"), type, queue);
            String out = ns.id + "," + ne.id + "\t" + ns.status + "," + ne.status;
            return queue ? out : out + "\t" + Pki.serial(ns.cert) + "," + Pki.serial(ne.cert);
        });
        s.ops.put("extendcert", r -> {
            App a = valid(own(r));
            long left = (a.cert.getNotAfter().getTime() - System.currentTimeMillis()) / 86400000L;
            a.cert = s.pki.issue(a.pub, subject(a.cn), (int) Math.max(0, left) + 365);
            return reply(a);
        });
        s.ops.put("synccert", r -> {
            App a = own(r);
            if (a.cert == null && a.pub != null)
                issue(a);
            return null;
        });
        s.ops.put("unregistercert", r -> {
            App a = own(r);
            if (a.cert == null)
                throw new RAError(9041, "No certificate to unregister");
            a.status = "UNREGISTERED";
            return null;
        });
        s.ops.put("revokecert", this::revoke);
        s.ops.put("admrevokecert", this::revoke);
        s.ops.put("checkcert", r -> {
            if (!r.s("serial").isEmpty()) {
                X509Certificate c = certBySerial(r.s("serial"));
                App a = appOf(c);
                return Integer.toString(a != null && a.cert == c ? state(a) : certState(c));
            }
            App last = null;
            for (App a : apps.values())
                if (a.key1.equals(r.need("key1")) && (r.s("certtype").isEmpty() || r.s("certtype").equals(a.certType)))
                    last = a;
            if (last == null)
                throw new RAError(9042, "No certificate of this key1");
            return Integer.toString(state(last));
        });
        s.ops.put("getcertinfo", r -> {
            X509Certificate c = r.s("cert").isEmpty() ? withCert(app(r.i("appid", 0))).cert
                : Pki.parseCert(Pki.unb64(r.s("cert")));
            return Pki.serial(c) + "\t" + c.getIssuerX500Principal().getName() + "\t" + date(c.getNotBefore())
                + "\t" + date(c.getNotAfter()) + "\t" + c.getSubjectX500Principal().getName() + "\t" + Pki.certhash(c);
        });
        s.ops.put("fetchcert", r -> {
            X509Certificate c;
            if (!r.s("serial").isEmpty())
                c = certBySerial(r.s("serial"));
            else if (!r.s("certhash").isEmpty())
                c = certBySerial(r.s("certhash"));
            else
                c = withCert(app(r.i("appid", 0))).cert;
            return "PKCS7".equalsIgnoreCase(r.s("format")) ? Pki.p7certs(List.of(c)) : Pki.certB64(c);
        });
        s.ops.put("fetchfedicert", r -> {
            List<String> out = new ArrayList<>();
            if (!r.s("serial").isEmpty())
                out.add(Pki.certB64(certBySerial(r.s("serial"))));
            else
                for (X509Certificate c : s.pki.all()) {
                    String cn = Pki.cn(c);
                    boolean hit = r.s("certcn").isEmpty() ? cn.startsWith(r.need("bankid")) : cn.equals(r.s("certcn"));
                    if (hit && !s.certState.containsKey(Pki.serial(c)))
                        out.add(Pki.certB64(c));
                }
            if (out.isEmpty())
                throw new RAError(9042, "No FEDI certificate");
            return String.join("\t", out);
        });
        s.ops.put("querycert", r -> {
            List<String> rows = new ArrayList<>();
            boolean all = isAdmin(r.need("key1"));
            for (App a : apps.values()) {
                Map<String, String> row = row(a);
                boolean hit = all || a.key1.equals(r.s("key1"));
                for (String f : new String[] {"applyid", "certtype", "certstatus", "serial", "email", "cn", "certhash",
                    "otherinfo", "customertype"})
                    hit &= r.s(f).isEmpty() || r.s(f).equalsIgnoreCase(row.get(f));
                if (hit)
                    rows.add(String.join("\t", row.values()));
            }
            return table(rows);
        });
        s.ops.put("queryexpiringcert", r -> {
            List<String> rows = new ArrayList<>();
            boolean all = isAdmin(r.need("key1"));
            long limit = System.currentTimeMillis() + 30 * 86400000L;
            for (App a : apps.values())
                if ((all || a.key1.equals(r.s("key1"))) && a.cert != null && "VALID".equals(a.status)
                    && a.cert.getNotAfter().getTime() < limit)
                    rows.add(String.join("\t", row(a).values()));
            return table(rows);
        });
        s.ops.put("checkusercertop", r -> {
            List<String> rows = new ArrayList<>();
            for (App a : apps.values())
                if (a.key1.equals(r.need("key1"))
                    && (r.s("querycertstatus").isEmpty() || r.s("querycertstatus").equals(a.status)))
                    rows.add(a.id + "\t" + (a.cert == null ? "-" : Pki.serial(a.cert)) + "\t" + a.status + "\t" + state(a));
            return table(rows);
        });
        s.ops.put("checktokencertstatus", r -> {
            App last = null;
            for (App a : apps.values())
                if (a.sn.equals(r.need("sn")))
                    last = a;
            if (last == null)
                throw new RAError(9042, "No certificate on token " + r.s("sn"));
            int st = state(last);
            if (st != 0)
                throw new RAError(st, "Token certificate not valid: " + last.status);
            return null;
        });
        s.ops.put("verifycard", r -> {
            s.user(r, "key1");
            App card = null;
            for (App a : apps.values())
                if (a.cn.equals(r.need("cn")) && a.sn.equals(r.need("sn")) && a.cert != null)
                    card = a;
            if (card == null)
                throw new RAError(9042, "Unknown card");
            if (state(card) != 0)
                throw new RAError(state(card), "Card certificate not valid: " + card.status);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Pki.certhash(card.cert).getBytes("US-ASCII"), "HmacSHA256"));
            if (!Pki.hex(mac.doFinal(r.need("rn").getBytes("UTF-8"))).equalsIgnoreCase(r.need("mac")))
                throw new RAError(9032, "Card MAC does not match");
            return null;
        });
        s.ops.put("uploadvirtualcert", r -> {
            s.user(r, "key1");
            Pki.parseCert(Pki.unb64(r.need("cert")));
            virtualCerts.add(new String[] {dash(r.need("id")), dash(r.s("user")), dash(r.s("tokensn")),
                dash(r.s("date")), r.s("cert").replaceAll("\\s", "")});
            return null;
        });
        s.ops.put("queryvirtualcert", r -> {
            List<String> rows = new ArrayList<>();
            for (String[] v : virtualCerts)
                if ((r.s("id").isEmpty() || r.s("id").equals(v[0])) && (r.s("user").isEmpty() || r.s("user").equals(v[1]))
                    && (r.s("tokensn").isEmpty() || r.s("tokensn").equals(v[2])))
                    rows.add(String.join("\t", v));
            return table(rows);
        });
        s.ops.put("p1signtop7", this::p1ToP7);
        s.ops.put("querydeskop", r -> {
            s.admin(r, "admkey1");
            return deskTable(r.s("optype"), r.s("key1"), false);
        });
        s.ops.put("querymbdeskop", r -> {
            s.admin(r, "admkey1");
            return deskTable("", r.s("key1"), true);
        });
        s.ops.put("getdeskop", r -> {
            s.admin(r, "admkey1");
            String v = deskOf(r.need("CN")).get(r.need("sCol"));
            try {
                return Integer.toString(Integer.parseInt(v));
            }
            catch (NumberFormatException e) {
                throw new RAError(9021, "Not a number column: " + r.s("sCol"));
            }
        });
        s.ops.put("updatedeskop", r -> {
            s.admin(r, "admkey1");
            Map<String, String> row = deskOf(r.need("CN"));
            String col = r.need("sCol");
            int eq = col.indexOf('=');
            String name = eq < 0 ? col : col.substring(0, eq);
            if (!row.containsKey(name) || name.equals("deskopid"))
                throw new RAError(9021, "Unknown column " + name);
            try {
                row.put(name, eq < 0 ? Integer.toString(Integer.parseInt(row.get(name)) + 1) : dash(col.substring(eq + 1)));
            }
            catch (NumberFormatException e) {
                throw new RAError(9021, "Not a number column: " + name);
            }
            return null;
        });
        s.ops.put("deletedeskop", r -> {
            s.admin(r, "admkey1");
            if (desk.remove(r.i("deskopid", 0)) == null)
                throw new RAError(9044, "No such desk operation");
            return null;
        });
    }

    private App newApp(String key1, String cn, String email, String certType, String customerType)
    {
        App a = new App();
        a.id = apps.size() + 1;
        a.key1 = key1;
        a.cn = cn;
        a.email = email;
        a.certType = certType;
        a.customerType = customerType;
        a.status = "WAIT";
        apps.put(a.id, a);
        return a;
    }

    /**
     * The applicant's key1: the key1 field, sent by an administrator (admkey1) or a logged-in user.
     */
    private String applicant(Req r) throws RAError
    {
        if (r.has("admkey1"))
            s.admin(r, "admkey1");
        else
            s.user(r, "key1");
        return r.need("key1");
    }

    private App app(int id) throws RAError
    {
        App a = apps.get(id);
        if (a == null)
            throw new RAError(9042, "No application " + id);
        return a;
    }

    private App own(Req r) throws RAError
    {
        return own(r, r.i("appid", 0));
    }

    /**
     * The application, which the key1 must own unless an administrator asks (admkey1, or key1 of
     * an administrator).
     */
    private App own(Req r, int id) throws RAError
    {
        App a = app(id);
        if (r.has("admkey1"))
            s.admin(r, "admkey1");
        else if (!a.key1.equals(r.s("key1")) && !isAdmin(r.s("key1")))
            throw new RAError(9026, "Permission denied");
        return a;
    }

    private boolean isAdmin(String key1)
    {
        for (RAServer.Account acc : s.accounts.values())
            if (acc.admin && key1.equals(acc.key1))
                return true;
        return false;
    }

    private static App withCert(App a) throws RAError
    {
        if (a.cert == null)
            throw a.pub != null ? new RAError(9025, "Waiting for apply") : new RAError(9042, "No certificate yet");
        return a;
    }

    private static App valid(App a) throws RAError
    {
        if (!"VALID".equals(withCert(a).status))
            throw new RAError(9041, "Invalid certificate state " + a.status);
        return a;
    }

    private void issue(App a) throws Exception
    {
        Matcher m = Pattern.compile("(\\d+)days").matcher(a.certType);
        a.cert = s.pki.issue(a.pub, subject(a.cn), m.matches() ? Integer.parseInt(m.group(1)) : 365);
        a.status = "VALID";
    }

    private static String subject(String cn)
    {
        return new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, cn).build().toString();
    }

    private static String reply(App a)
    {
        return a.id + "\t" + a.status + (a.cert == null ? "" : "\t" + Pki.serial(a.cert));
    }

    private static JcaPKCS10CertificationRequest csr(String b64) throws RAError
    {
        try {
            JcaPKCS10CertificationRequest req = new JcaPKCS10CertificationRequest(
                Pki.unb64(b64.replaceAll("-----[^-]*-----", "")));
            if (!req.isSignatureValid(new JcaContentVerifierProviderBuilder().build(req.getSubjectPublicKeyInfo())))
                throw new RAError(9032, "Bad certificate request signature");
            return req;
        }
        catch (RAError e) {
            throw e;
        }
        catch (Exception e) {
            throw new RAError(9021, "Bad certificate request");
        }
    }

    private X509Certificate certBySerial(String serialOrHash) throws Exception
    {
        X509Certificate c = s.pki.find(serialOrHash);
        if (c == null)
            throw new RAError(9042, "Unknown certificate " + serialOrHash);
        return c;
    }

    /**
     * The latest application holding the certificate, or null.
     */
    App appOf(X509Certificate c)
    {
        App found = null;
        for (App a : apps.values())
            if (c.equals(a.cert))
                found = a;
        return found;
    }

    private int certState(X509Certificate c)
    {
        Integer st = s.certState.get(Pki.serial(c));
        if (st != null)
            return st;
        return c.getNotAfter().before(new Date()) ? 9037 : 0;
    }

    private int state(App a)
    {
        if (a.cert == null)
            return 9025;
        if ("UNREGISTERED".equals(a.status))
            return 9041;
        return certState(a.cert);
    }

    /**
     * A new application of the key1 for an already issued certificate.
     */
    private App register(Req r, X509Certificate c) throws Exception
    {
        App a = newApp(r.need("key1"), Pki.cn(c), "", "", "");
        a.cert = c;
        a.pub = c.getPublicKey();
        a.pass = r.s("revokepass");
        a.status = "VALID";
        return a;
    }

    private String deskApply(Req r, String pass) throws Exception
    {
        s.admin(r, "admkey1");
        App a = newApp(r.need("key1"), r.need("subject"), r.s("email"), "", "");
        a.status = "DESK";
        a.pass = pass;
        a.sn = r.s("sn");
        deskRow("apply", a, r);
        return null;
    }

    private void deskRow(String optype, App a, Req r)
    {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("deskopid", Integer.toString(++deskIds));
        row.put("optype", optype);
        row.put("key1", a.key1);
        row.put("cn", a.cn);
        row.put("email", a.email);
        for (String f : new String[] {"mediatype", "catype", "enrolltype", "sn", "branchid"})
            row.put(f, r.s(f));
        row.put("serial", a.cert == null ? "" : Pki.serial(a.cert));
        row.put("applyid", Integer.toString(a.id));
        row.put("status", "0");
        row.replaceAll((k, v) -> dash(v));
        desk.put(deskIds, row);
    }

    private String registerOnline(Req r, boolean withSig) throws Exception
    {
        App a = own(r);
        if (!"DESK".equals(a.status))
            throw new RAError(9041, "The application is not waiting for registration");
        if (!a.pass.isEmpty() && !a.pass.equals(r.s("revokepass")))
            throw new RAError(9059, "Register password incorrect");
        X509Certificate c;
        try {
            c = Pki.parseCert(Pki.unb64(r.need("cert")));
        }
        catch (RAError e) {
            a.pub = csr(r.s("cert")).getPublicKey();
            issue(a);
            return a.status;
        }
        if (!c.equals(s.pki.find(Pki.serial(c))))
            throw new RAError(9057, "Not a certificate of this CA");
        if (!a.cn.equals(Pki.cn(c)))
            throw new RAError(9057, "CN does not match the application");
        if (withSig && !p1ok(c.getEncoded(), r.need("certsig"), c.getPublicKey()))
            throw new RAError(9032, "Certificate signature does not verify");
        a.cert = c;
        a.pub = c.getPublicKey();
        a.status = "VALID";
        return a.status;
    }

    private String renewReply(Req r, String reqSig) throws Exception
    {
        App old = own(r);
        return reply(renew(old, r.need("key"), reqSig, r.s("email"), r.s("certtype"), r.s("customertype"),
            r.b("queue")));
    }

    /**
     * A new application renewing a valid one with a new CSR.
     */
    private App renew(App old, String csrB64, String reqSig, String email, String certType, String customerType,
        boolean queue) throws Exception
    {
        JcaPKCS10CertificationRequest req = renewable(old, csrB64, reqSig);
        App a = newApp(old.key1, old.cn, email.isEmpty() ? old.email : email,
            certType.isEmpty() ? old.certType : certType, customerType.isEmpty() ? old.customerType : customerType);
        a.pub = req.getPublicKey();
        a.sn = old.sn;
        if (!queue)
            issue(a);
        return a;
    }

    /**
     * The CSR of a renewal, once the old application is valid and the CSR's signature by the old
     * key, when sent, verifies.
     */
    private JcaPKCS10CertificationRequest renewable(App old, String csrB64, String reqSig) throws Exception
    {
        valid(old);
        JcaPKCS10CertificationRequest req = csr(csrB64);
        if (!reqSig.isEmpty() && !p1ok(req.getEncoded(), reqSig, old.cert.getPublicKey()))
            throw new RAError(9032, "Certificate request signature does not verify");
        return req;
    }

    private static boolean p1ok(byte[] data, String sigB64, PublicKey key) throws Exception
    {
        return Pki.p1digest(data, Pki.unb64(sigB64), key) != null;
    }

    private String revoke(Req r) throws Exception
    {
        App a = withCert(own(r));
        String serial = Pki.serial(a.cert);
        switch (r.i("revoketype", 0)) {
            case 0:
                if ("REVOKED".equals(a.status))
                    throw new RAError(9041, "Already revoked");
                a.status = "REVOKED";
                s.certState.put(serial, 9045);
                break;
            case 1:
                valid(a);
                a.status = "SUSPENDED";
                s.certState.put(serial, 9046);
                break;
            case 2:
                if (!"SUSPENDED".equals(a.status))
                    throw new RAError(9041, "Not suspended");
                a.status = "VALID";
                s.certState.remove(serial);
                break;
            default:
                throw new RAError(9021, "Bad revoketype");
        }
        return null;
    }

    /**
     * Checks the P1 signature over the data with the certificate of the serial, or a certificate
     * whose CN is cn, and answers a CMS SignedData holding that signature and certificate.
     */
    private String p1ToP7(Req r) throws Exception
    {
        List<X509Certificate> candidates = new ArrayList<>();
        if (!r.s("serial").isEmpty())
            candidates.add(certBySerial(r.s("serial")));
        else
            for (X509Certificate c : s.pki.all())
                if (Pki.cn(c).equals(r.need("cn")))
                    candidates.add(c);
        if (candidates.isEmpty())
            throw new RAError(9042, "Unknown certificate " + r.s("cn"));
        byte[] data = r.data("data");
        byte[] sig = Pki.unb64(r.need("p1sign"));
        for (X509Certificate c : candidates) {
            String digest = Pki.p1digest(data, sig, c.getPublicKey());
            if (digest != null) {
                s.checkState(c);
                return Pki.b64(p7(data, sig, c, digest, (r.i("flag", 0) & 0x4000) != 0));
            }
        }
        throw new RAError(9032, "P1 signature does not verify");
    }

    private static byte[] p7(byte[] data, byte[] sig, X509Certificate cert, String digest, boolean detached)
        throws Exception
    {
        AlgorithmIdentifier alg = new DefaultSignatureAlgorithmIdentifierFinder().find(digest + "withRSA");
        ContentSigner given = new ContentSigner()
        {
            public AlgorithmIdentifier getAlgorithmIdentifier()
            {
                return alg;
            }

            public OutputStream getOutputStream()
            {
                return OutputStream.nullOutputStream();
            }

            public byte[] getSignature()
            {
                return sig;
            }
        };
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
            .setDirectSignature(true).build(given, cert));
        gen.addCertificates(new JcaCertStore(List.of(cert)));
        return gen.generate(new CMSProcessableByteArray(data), !detached).getEncoded();
    }

    private static String date(Date d)
    {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
    }

    private static String dash(String v)
    {
        return v == null || v.isEmpty() ? "-" : v.replaceAll("[\t\n|]", " ");
    }

    private Map<String, String> row(App a) throws Exception
    {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("applyid", Integer.toString(a.id));
        row.put("key1", a.key1);
        row.put("certtype", a.certType);
        row.put("certstatus", a.status);
        row.put("cn", a.cn);
        row.put("email", a.email);
        row.put("serial", a.cert == null ? "" : Pki.serial(a.cert));
        row.put("certhash", a.cert == null ? "" : Pki.certhash(a.cert));
        row.put("notbefore", a.cert == null ? "" : date(a.cert.getNotBefore()));
        row.put("notafter", a.cert == null ? "" : date(a.cert.getNotAfter()));
        row.put("customertype", a.customerType);
        row.replaceAll((k, v) -> dash(v));
        return row;
    }

    /**
     * "count\nrow\nrow...", rows tab-separated.
     */
    private static String table(List<String> rows)
    {
        StringBuilder b = new StringBuilder(Integer.toString(rows.size()));
        for (String row : rows)
            b.append('\n').append(row);
        return b.toString();
    }

    /**
     * "rows\tcols|row|row...", each row tab-separated; no row is 9044.
     */
    private String deskTable(String optype, String key1, boolean mb) throws RAError
    {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> row : desk.values())
            if ((optype.isEmpty() || optype.equals(row.get("optype"))) && (key1.isEmpty() || key1.equals(row.get("key1")))
                && (!mb || row.get("optype").startsWith("mb")))
                rows.add(String.join("\t", row.values()));
        if (rows.isEmpty())
            throw new RAError(9044, "No desk operation");
        return rows.size() + "\t" + DESK_COLS.length + "|" + String.join("|", rows);
    }

    /**
     * The latest desk-op row of the CN; 9044 when none.
     */
    private Map<String, String> deskOf(String cn) throws RAError
    {
        Map<String, String> found = null;
        for (Map<String, String> row : desk.values())
            if (row.get("cn").equals(cn))
                found = row;
        if (found == null)
            throw new RAError(9044, "No desk operation of " + cn);
        return found;
    }
}
