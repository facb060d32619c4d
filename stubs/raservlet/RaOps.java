// Part of the RA stand-in (stubs/raservlet): the RA service, account and report operations.
//
// Rules of this stand-in:
// - status answers 0 while the service runs and 9030 while it is suspended; suspend takes the
//   administrator's own account password, start and chpass the startup password
//   ("startup.password" of the settings; chpass changes it in memory until reloaduserinfo).
// - moniter answers "accounts\tapplications": the applications are those of the certificate
//   operations (CertOps.apps), queued ones included.
// - getmaxid knows two tables, "account" (fields id, fails and the otherinfo names) and "log"
//   (the log records' fields: transid, type, refid, ...); it answers the largest numeric value, 0
//   when there is none.
// - An account is locked after MAX_LOGIN wrong passwords in a row (9022 each, then 9050);
//   unlockuser, admchuserpass and a good login reset the count.
// - createuser's otherinfo is kept whole, and its "name=value" pairs (separated by ';', '&' or
//   line breaks) are kept too: email, id and cn set the account's email, ID and CN. changeemail
//   finds the account by that CN or ID; getkey1 answers the key1 of the account that applied for
//   the application holding the certificate.
// - Reports count the applications (as in moniter), each by its current certificate, by these
//   rules, over the current time:
//   runexpiringweekreport and runexpiringreport: valid now, expiring within 7 and 30 days;
//   runcertstatusreport, runcertreport, runseccertexport: all; runfxmlcertreport and
//   runseccertexport1: valid now and neither revoked nor suspended; rununenrollcertsdeletereport:
//   revoked; runcerttransreport: issued within the last day; runikeyexpireandrevokereport:
//   expired or revoked; runseccertexport2: revoked or suspended; runseccertaccountexport: the
//   accounts.
package raservlet;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Registers the RA service, account and report operations.
 */
public class RaOps
{
    /** Wrong passwords in a row that lock an account. */
    public static final int MAX_LOGIN = 3;
    private static final long DAY = 86400000L;

    private final RAServer s;

    public RaOps(RAServer s)
    {
        this.s = s;
        s.ops.put("status", r -> {
            if (s.suspended)
                throw new RAError(9030, "RA not start");
            return "running";
        });
        s.ops.put("suspend", r -> {
            RAServer.Account a = s.admin(r, "admkey1");
            if (!a.pass.equals(r.s("pass")))
                throw new RAError(9022, "Invalid password");
            s.suspended = true;
            return null;
        });
        s.ops.put("start", r -> {
            s.admin(r, "admkey1");
            if (!s.suspended)
                throw new RAError(9027, "RA already running");
            checkStartPass(r.s("pass"));
            s.suspended = false;
            return null;
        });
        s.ops.put("chpass", r -> {
            s.admin(r, "admkey1");
            checkStartPass(r.s("oldpass"));
            s.settings.setProperty("startup.password", r.need("newpass"));
            return null;
        });
        s.ops.put("moniter", r -> s.accounts.size() + "\t" + CertOps.of(s).apps.size());
        s.ops.put("reloaduserinfo", r -> {
            s.loadSettings();
            return null;
        });
        s.ops.put("getmaxid", r -> Long.toString(maxId(r.need("tablename"), r.need("fieldname"))));
        s.ops.put("license", r -> {
            throw new RAError(9028, "Invalid productid");
        });
        s.ops.put("login", this::login);
        s.ops.put("logout", r -> {
            s.user(r, "key1");
            return null;
        });
        s.ops.put("createuser", this::createUser);
        s.ops.put("deleteuser", r -> {
            s.admin(r, "admkey1");
            s.accounts.remove(target(r).account);
            return null;
        });
        s.ops.put("chuserpass", r -> {
            RAServer.Account a = s.user(r, "key1");
            if (!a.pass.equals(r.s("oldpass")))
                throw new RAError(9022, "Invalid password");
            a.pass = r.need("newpass");
            return null;
        });
        s.ops.put("admchuserpass", r -> {
            s.admin(r, "admkey1");
            RAServer.Account a = target(r);
            a.pass = r.need("newpass");
            a.fails = 0;
            return null;
        });
        s.ops.put("unlockuser", r -> {
            s.admin(r, "admkey1");
            RAServer.Account a = target(r);
            a.locked = false;
            a.fails = 0;
            return null;
        });
        s.ops.put("chkuserstatus", r -> {
            s.admin(r, "admkey1");
            RAServer.Account a = target(r);
            return (a.locked ? "locked" : "normal") + "\t" + MAX_LOGIN + "\t" + a.fails + "\t"
                + Math.max(0, MAX_LOGIN - a.fails);
        });
        s.ops.put("queryuser", this::queryUser);
        s.ops.put("changeemail", r -> {
            s.admin(r, "admkey1");
            String email = r.need("email");
            RAServer.Account a = null;
            for (RAServer.Account x : s.accounts.values())
                if (r.has("cn") ? r.need("cn").equals(x.info.get("cn")) : r.need("userid").equals(x.id))
                    a = x;
            if (a == null)
                throw new RAError(9051, "Account not exist");
            a.email = email;
            a.info.put("email", email);
            return null;
        });
        s.ops.put("getkey1", r -> {
            String which = r.has("serial") ? r.need("serial") : r.need("certhash");
            X509Certificate c = s.pki.find(which);
            CertOps.App app = c == null ? null : CertOps.of(s).appOf(c);
            if (app == null)
                throw new RAError(9042, "Certificate not exist");
            RAServer.Account a = account(app.key1);
            return a.key1 + "\n" + a.account;
        });
        report("runexpiringweekreport", a -> valid(a) && a.cert.getNotAfter().getTime() < System.currentTimeMillis() + 7 * DAY);
        report("runexpiringreport", a -> valid(a) && a.cert.getNotAfter().getTime() < System.currentTimeMillis() + 30 * DAY);
        report("runcertstatusreport", a -> true);
        report("runcertreport", a -> true);
        report("runseccertexport", a -> true);
        report("runfxmlcertreport", a -> valid(a) && state(a) == 0);
        report("runseccertexport1", a -> valid(a) && state(a) == 0);
        report("rununenrollcertsdeletereport", a -> state(a) == 9045);
        report("runcerttransreport", a -> a.cert != null && a.cert.getNotBefore().getTime() > System.currentTimeMillis() - DAY);
        report("runikeyexpireandrevokereport", a -> a.cert != null && (!valid(a) || state(a) == 9045));
        report("runseccertexport2", a -> state(a) != 0);
        s.ops.put("runseccertaccountexport", r -> Integer.toString(s.accounts.size()));
    }

    private void checkStartPass(String pass) throws RAError
    {
        if (!pass.equals(s.settings.getProperty("startup.password")))
            throw new RAError(9022, "Invalid startup password");
    }

    private void report(String op, Predicate<CertOps.App> rule)
    {
        s.ops.put(op, r -> Long.toString(CertOps.of(s).apps.values().stream().filter(rule).count()));
    }

    /**
     * Whether the application holds a certificate that is valid now.
     */
    private static boolean valid(CertOps.App a)
    {
        long now = System.currentTimeMillis();
        return a.cert != null && a.cert.getNotBefore().getTime() <= now && now <= a.cert.getNotAfter().getTime();
    }

    /**
     * The revoked or suspended state of the application's certificate, 0 when none.
     */
    private int state(CertOps.App a)
    {
        Integer state = a.cert == null ? null : s.certState.get(Pki.serial(a.cert));
        return state == null ? 0 : state;
    }

    /**
     * The largest numeric value of the field in the table "account" or "log".
     */
    private long maxId(String table, String field) throws RAError
    {
        List<Map<String, String>> rows = new ArrayList<>();
        String t = table.toLowerCase();
        if (t.startsWith("account"))
            for (RAServer.Account a : s.accounts.values()) {
                Map<String, String> row = new LinkedHashMap<>(a.info);
                row.put("id", a.id);
                row.put("fails", Integer.toString(a.fails));
                rows.add(row);
            }
        else if (t.startsWith("log"))
            rows.addAll(s.logs);
        else
            throw new RAError(9021, "Unknown table " + table);
        long max = 0;
        for (Map<String, String> row : rows)
            try {
                max = Math.max(max, Long.parseLong(row.getOrDefault(field.toLowerCase(), "").trim()));
            }
            catch (NumberFormatException e) {
                // not a number: not counted
            }
        return max;
    }

    /**
     * The key1 first, then the account name, email and "admin" or "user", one a line.
     */
    private String login(Req r) throws RAError
    {
        RAServer.Account a = s.accounts.get(r.need("account"));
        if (a == null)
            throw new RAError(9022, "Invalid account or password");
        if (a.locked)
            throw new RAError(9050, "Account locked");
        if (!a.pass.equals(r.s("pass"))) {
            a.fails++;
            a.locked = a.fails >= MAX_LOGIN;
            throw new RAError(9022, "Invalid account or password");
        }
        a.fails = 0;
        return a.key1 + "\n" + a.account + "\n" + a.email + "\n" + (a.admin ? "admin" : "user");
    }

    private String createUser(Req r) throws RAError
    {
        s.admin(r, "admkey1");
        RAServer.Account a = new RAServer.Account();
        a.key1 = r.need("key1");
        a.account = r.need("account");
        a.pass = r.need("pass");
        if (s.accounts.containsKey(a.account))
            throw new RAError(9021, "Account exists");
        for (RAServer.Account x : s.accounts.values())
            if (a.key1.equals(x.key1))
                throw new RAError(9054, "Duplicate key1");
        String other = r.s("otherinfo");
        a.info.put("otherinfo", other);
        for (String pair : other.split("[;&\r\n]")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                a.info.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
        }
        a.email = a.info.getOrDefault("email", "");
        a.id = a.info.getOrDefault("id", "");
        s.accounts.put(a.account, a);
        return null;
    }

    /**
     * The row count, then one row a line: account, key1, email, ID, CN, admin or user, status,
     * failed logins. An empty cell is sent as NULL, since the client's tokenizer skips empty ones.
     * An empty key1 queries every account.
     */
    private String queryUser(Req r) throws RAError
    {
        s.admin(r, "admkey1");
        List<RAServer.Account> list = new ArrayList<>();
        if (r.s("key1").isEmpty())
            list.addAll(s.accounts.values());
        else
            list.add(target(r));
        StringBuilder b = new StringBuilder().append(list.size());
        for (RAServer.Account a : list)
            b.append('\n').append(String.join("\t", a.account, cell(a.key1), cell(a.email), cell(a.id),
                cell(a.info.get("cn")), a.admin ? "admin" : "user", a.locked ? "locked" : "normal",
                Integer.toString(a.fails)));
        return b.toString();
    }

    static String cell(String value)
    {
        return value == null || value.isEmpty() ? "NULL" : value.replaceAll("[\t\r\n]", " ");
    }

    /**
     * The account of the key1 in the "key1" field; 9051 when none.
     */
    private RAServer.Account target(Req r) throws RAError
    {
        return account(r.need("key1"));
    }

    private RAServer.Account account(String key1) throws RAError
    {
        for (RAServer.Account a : s.accounts.values())
            if (key1.equals(a.key1))
                return a;
        throw new RAError(9051, "Account not exist");
    }
}
