// Part of the RA stand-in (stubs/raservlet): the log service (FSLS_ methods).
//
// Rules of this stand-in: a log record keeps the account ("user"), refid, type (10 transaction,
// 20 receipt), data, signature, the client message and the time; the client IP is always
// 127.0.0.1, as the stand-in listens on loopback only. When the signature is a CMS SignedData
// that verifies (over the data when detached, else on its own), the signer's certhash and CN are
// kept too; otherwise they stay empty and fetchlog leaves out the optional CN.
package raservlet;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the log service operations: log, fetchlog, fetchtransid.
 */
public class LogOps
{
    private static final String[] FIELDS = {"user", "refid", "type", "data", "signature", "certhash", "ip",
        "logmsg", "date"};

    private final RAServer s;

    public LogOps(RAServer s)
    {
        this.s = s;
        s.ops.put("log", this::log);
        s.ops.put("fetchlog", r -> {
            int id = r.i("transid", 0);
            if (id < 1 || id > s.logs.size())
                throw new RAError(9055, "No log " + id);
            Map<String, String> rec = s.logs.get(id - 1);
            List<String> cells = new ArrayList<>();
            for (String f : FIELDS)
                cells.add(RaOps.cell(rec.get(f)));
            if (!rec.get("cn").isEmpty())
                cells.add(RaOps.cell(rec.get("cn")));
            return String.join("\t", cells);
        });
        s.ops.put("fetchtransid", r -> {
            String refid = r.s("refid");
            List<String> ids = new ArrayList<>();
            for (Map<String, String> rec : s.logs)
                if (refid.isEmpty() || refid.equals(rec.get("refid")))
                    ids.add(rec.get("transid"));
            ids.add(0, Integer.toString(ids.size()));
            return String.join("\t", ids);
        });
    }

    /**
     * Records a transaction (type 10) or receipt (type 20); answers the new transaction ID.
     */
    private String log(Req r) throws RAError
    {
        String type = r.need("type");
        if (!type.equals("10") && !type.equals("20"))
            throw new RAError(9021, "Bad log type " + type);
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("user", r.s("user"));
        rec.put("refid", r.s("refid"));
        rec.put("type", type);
        rec.put("data", r.s("data"));
        rec.put("signature", r.s("signature"));
        rec.put("certhash", "");
        rec.put("cn", "");
        rec.put("ip", "127.0.0.1");
        rec.put("logmsg", r.s("logmsg"));
        rec.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Pki.Verified v = signer(r.s("signature"), r.s("data"));
        if (v != null) {
            try {
                rec.put("certhash", Pki.certhash(v.cert));
            }
            catch (Exception e) {
                throw new RAError(9032, "Bad signer certificate");
            }
            rec.put("cn", Pki.cn(v.cert));
        }
        return Integer.toString(s.log(rec));
    }

    /**
     * The checked signature, or null when it is none or does not verify.
     */
    private Pki.Verified signer(String signature, String data)
    {
        if (signature.isEmpty())
            return null;
        try {
            byte[] p7 = Pki.unb64(signature);
            try {
                return s.pki.p7verify(p7, data.getBytes(StandardCharsets.UTF_8));
            }
            catch (RAError e) {
                return s.pki.p7verify(p7, null);
            }
        }
        catch (RAError e) {
            return null;
        }
    }
}
