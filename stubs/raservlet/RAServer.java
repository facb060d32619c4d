// The RA stand-in (stubs/raservlet): a plain in-memory stand-in for the RA server (RAServlet) that
// RAFacade2 talks to, with its signing service and log service. No CA product and no HSM: each
// operation does its work in the plainest real way from the request and this server's state.
// Listens on 127.0.0.1 only. Run: RAServer <port> (0 for any free port).
package raservlet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The server core: HTTP, request decoding, replies "0\tmessage\tdata" or "code\tmessage", the
 * shared state, and the operations that each group of operations registers.
 */
public class RAServer
{
    /**
     * One operation: returns the reply data after "0\tOK\t" (null for none), or throws RAError.
     */
    public interface Op
    {
        String run(Req r) throws Exception;
    }

    /**
     * An RA account. The administrator comes from the settings file.
     */
    public static class Account
    {
        public String account;
        public String pass;
        public String key1;
        public String email = "";
        public String id = "";
        public boolean admin;
        public boolean locked;
        public int fails;
        public Map<String, String> info = new LinkedHashMap<>();
    }

    /** The operations whose replies RAFacade2 reads as UTF-8: so answered when no rtnencoding is sent. */
    static final Set<String> UTF8_OPS = Set.of("authentication", "createuser", "eckcountdrwrsig", "ecknewsig",
        "ecksymdecrypt", "ecksymencrypt", "eckverifysig", "fediverifysign", "getdata", "getserverresponse",
        "ifxdummysign", "ifxsign", "ifxverify", "sign", "ssoauth", "ssodelete", "verify", "verifybyuserid",
        "xmlsignbytemplate", "xmlverify", "xmlverifybytemplate", "xmlverifybytemplatewithuserid");

    public final Map<String, Op> ops = new HashMap<>();
    public final Pki pki;
    public final Properties settings = new Properties();
    public final String settingsFile;
    /** Accounts by account name. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The certificate states refused by ocsp, by serial: RA_RTN_CERT_STATE_REVOKED or _SUSPENDED. */
    public final Map<String, Integer> certState = new HashMap<>();
    /** Registered user IDs by "appid|userid|eventid": subject, issuer, other cert info. */
    public final Map<String, String[]> userIds = new HashMap<>();
    /** The log service's records, in order; each holds its "transid". */
    public final List<Map<String, String>> logs = new ArrayList<>();
    public boolean suspended;
    private HttpServer http;

    public RAServer(String settingsFile) throws Exception
    {
        this.settingsFile = settingsFile;
        pki = new Pki();
        loadSettings();
        new RaOps(this);
        new LogOps(this);
        new CertOps(this);
        new SignOps(this);
        new XmlOps(this);
        new HsmOps(this);
    }

    /**
     * Reads the settings file (again): the first administrator account and the startup password.
     */
    public void loadSettings() throws IOException
    {
        settings.clear();
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }
        Account a = accounts.get(settings.getProperty("admin.account"));
        if (a == null) {
            a = new Account();
            a.account = settings.getProperty("admin.account");
            accounts.put(a.account, a);
        }
        a.pass = settings.getProperty("admin.password");
        a.key1 = settings.getProperty("admin.key1");
        a.admin = true;
    }

    /**
     * The account whose key1 is the field's value; 9062 when none.
     */
    public Account user(Req r, String field) throws RAError
    {
        String key1 = r.s(field);
        for (Account a : accounts.values())
            if (a.key1 != null && a.key1.equals(key1))
                return a;
        throw new RAError(9062, "User not login");
    }

    /**
     * The account of key1 in the "key1" field, which must be an administrator's; 9026 otherwise.
     */
    public Account admin(Req r, String field) throws RAError
    {
        Account a = user(r, field);
        if (!a.admin)
            throw new RAError(9026, "Permission denied");
        return a;
    }

    /**
     * Adds a log record and returns its new transaction ID.
     */
    public int log(Map<String, String> record)
    {
        int id = logs.size() + 1;
        record.put("transid", Integer.toString(id));
        logs.add(record);
        return id;
    }

    /**
     * Refuses a revoked or suspended certificate with its RA_RTN_CERT_STATE_* code.
     */
    public void checkState(X509Certificate c) throws RAError
    {
        Integer code = certState.get(Pki.serial(c));
        if (code != null)
            throw new RAError(code, code == 9046 ? "Certificate suspended" : "Certificate revoked");
    }

    /**
     * Checks that the signer matches the user ID registered for appid, userid and eventid: 9063
     * when it does not, 9051 when none is registered.
     */
    public void checkUserId(Req r, X509Certificate signer) throws RAError
    {
        String[] entry = userIds.get(r.s("appid") + "|" + r.s("userid") + "|" + r.s("eventid"));
        if (entry == null)
            throw new RAError(9051, "User ID not registered");
        if (!SignOps.matches(signer, entry))
            throw new RAError(9063, "Signer does not match the user ID");
    }

    /**
     * Answers one request body.
     */
    public String answer(String body)
    {
        Req r = new Req(body);
        try {
            Op op = ops.get(r.op());
            if (op == null)
                throw new RAError(9021, "Unknown operation " + r.op());
            if (suspended && !r.op().equals("status") && !r.op().equals("start"))
                throw new RAError(9030, "RA not start");
            String data;
            synchronized (this) {
                data = op.run(r);
            }
            return data == null ? "0\tOK" : "0\tOK\t" + data;
        }
        catch (RAError e) {
            return e.code + "\t" + e.getMessage();
        }
        catch (Exception e) {
            return "9020\t" + e;
        }
    }

    private void handle(HttpExchange ex) throws IOException
    {
        String body = new String(ex.getRequestBody().readAllBytes(), "Big5");
        String reply = answer(body);
        Req r = new Req(body);
        String enc = r.s("rtnencoding");
        byte[] out = reply.getBytes(enc.isEmpty() && UTF8_OPS.contains(r.op()) ? "UTF-8" : Req.charsetOf(enc));
        if (enc.contains("zip")) {
            java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zipped)) {
                z.putNextEntry(new ZipEntry("reply"));
                z.write(out);
            }
            out = zipped.toByteArray();
        }
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Starts listening on 127.0.0.1 at the port (0 for any free port).
     */
    public RAServer listen(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/raservlet/raservlet.properties";
        RAServer s = new RAServer(file).listen(port);
        System.out.println("RA stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }
}
