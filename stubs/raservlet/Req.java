// Part of the RA stand-in (stubs/raservlet): one decoded request as RAFacade2.postServlet writes it.
package raservlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipInputStream;

/**
 * The form fields of one request. Fields named in reqencfield are base64 of bytes in the
 * reqenctype charset, zipped when reqenctype names zip; byte[] fields are plain base64.
 */
public class Req
{
    private final Map<String, String> fields = new HashMap<>();
    private final Set<String> encFields = new HashSet<>();
    private final String charset;
    private final boolean zip;

    public Req(String body)
    {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        encFields.addAll(Arrays.asList(raw("reqencfield").split(",")));
        charset = charsetOf(raw("reqenctype"));
        zip = raw("reqenctype").contains("zip");
    }

    /**
     * The first token of an encoding list that is not "zip", Big5 when there is none.
     */
    public static String charsetOf(String list)
    {
        for (String token : list.split(","))
            if (!token.isEmpty() && !token.equals("zip"))
                return token;
        return "Big5";
    }

    private String raw(String name)
    {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    public String op()
    {
        return raw("operation");
    }

    public boolean has(String name)
    {
        return fields.containsKey(name);
    }

    /**
     * The field as text, decoded from its charset when it is named in reqencfield.
     */
    public String s(String name)
    {
        if (!encFields.contains(name))
            return raw(name);
        try {
            return new String(bin(name), charset);
        }
        catch (IOException e) {
            return raw(name);
        }
    }

    /**
     * A field that must be present and not empty; else 9021.
     */
    public String need(String name) throws RAError
    {
        String value = s(name);
        if (value.isEmpty())
            throw new RAError(9021, "Missing argument " + name);
        return value;
    }

    /**
     * The bytes of a base64 field (a byte[] field, or a reqencfield field unzipped when asked).
     */
    public byte[] bin(String name)
    {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(raw(name));
        }
        catch (IllegalArgumentException e) {
            return raw(name).getBytes(StandardCharsets.UTF_8);
        }
        if (!zip || !encFields.contains(name))
            return data;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
            in.getNextEntry();
            return in.readAllBytes();
        }
        catch (IOException e) {
            return data;
        }
    }

    /**
     * The bytes of a field that is base64 when base64=1 is sent, text otherwise.
     */
    public byte[] data(String name)
    {
        if (encFields.contains(name) || "1".equals(raw("base64")))
            return bin(name);
        return raw(name).getBytes(StandardCharsets.UTF_8);
    }

    public int i(String name, int def) throws RAError
    {
        String value = s(name);
        if (value.isEmpty())
            return def;
        try {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e) {
            throw new RAError(9021, "Bad number " + name);
        }
    }

    public boolean b(String name)
    {
        return "true".equalsIgnoreCase(s(name)) || "1".equals(s(name));
    }
}
