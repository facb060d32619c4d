// Part of the RA stand-in (stubs/raservlet): the XML, IFX, e-check and FEDI signature operations of
// the signing service. Every operation takes the user's key1 in "key1". Rules picked here:
// - XML signatures (see XmlSig): enveloped, exclusive C14N, RSA-SHA256, SHA-256 digests whatever
//   the sign flag, made with the named key (keyset or keyname) and its certificate in
//   KeyInfo/X509Data, appended to the document element. Without element IDs a signature covers
//   the whole document ("" URI, enveloped transform); with IDs (comma, semicolon or blank
//   separated) it refers to "#id" each. The keyset of the verify calls is not used.
// - Checks: the signer's certificate comes from KeyInfo. A non-empty subject must be the signer's
//   whole DN, one whole RDN of it or its CN (9063); time (Unix seconds, 0 = now) must fall in its
//   validity (9032); flag bit 0x01 checks it was issued by the stand-in's CA, bit 0x02 that ocsp
//   knows it neither revoked nor suspended; a non-zero key usage must be allowed by its KeyUsage,
//   when it has one.
// - xmlverify checks the XML in "signature" (the signed XML xmlsign answered), or "xml" when
//   "signature" is empty; with both, "xml" must be the signed XML without its signatures. With
//   rtn=true the reply is subject, serial, certificate (base64 DER); else none.
// - ifxverify and xmlverifybytemplate(withuserid) answer "errsig\terrref" then, with rtn=true,
//   subject, serial and certificate. On success both error fields are "-". Every refusal is
//   "code\tmessage\tsignature\treference", naming the failing signature (its Id, or
//   "Signature<n>") and reference ("#id", "#xpointer(/)", "SignatureValue" or "-"). Without sigid
//   or part every signature is checked; part counts from 1. A non-empty sigtemplate must be the
//   signed XML without its signatures (else reference "template").
// - ifxdummysign keeps the prepared signature under a new handle and answers "handle\tsignerinfo",
//   the signer information being the base64 exclusive-C14N SignedInfo to sign with RSA-SHA256
//   (PKCS#1 v1.5); ifxupdatesignaturevalueandkeyinfo puts the base64 value and certificate in,
//   checks the result (9032) and answers the signed XML.
// - E-check: a signature of signaturetype T has the Id "ECK<T>-<n>" ("ECK160.<typemsg>-<n>",
//   "ECK180.<signtype>-<n>" for drawers; n = signatures in the document + 1). It refers to every
//   element with an ID except the document element and signature parts, plus its own timestamp
//   object "#<Id>-ts" holding eck:SigningTime (yyyyMMddHHmmss, UTC). ecknewsig answers
//   base64(signed XML, UTF-8), Id, timestamp, reference URIs (without the timestamp one).
//   eckverifysig checks the newest signature of the kind; 180 the part-th (from 1) drawer
//   signature of signtype; 181 every drawer signature; 182 every transfer (161) signature. It
//   answers certificate, Id, timestamp, signature value, reference URIs of the (last) one checked.
//   eckcountdrwrsig counts the drawer signatures of signtype.
// - ecksymencrypt: AES/CBC/PKCS5Padding with a hex key of 16, 24 or 32 bytes (a new 16-byte one
//   when autogenerate is true); cipher = random 16-byte IV then ciphertext; answers
//   "HEXKEY\tbase64 cipher". ecksymdecrypt answers the base64 plain data.
// - FEDI: the signed form is the message, "\n-----FEDI SIGNATURE-----\n", then a base64 detached
//   CMS SignedData (SHA-256, with the signer's certificate) over the message bytes. fedisign
//   answers it base64. fediverifysign checks it, the signer against cert (base64 DER) when sent,
//   else against the named key keyset when sent (9063); it answers "ACK:<hex SHA-256 of the
//   message>\tsubject\tserial".
package raservlet;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Registers the XML, IFX, e-check and FEDI signature operations.
 */
public class XmlOps
{
    private static final String ECK_NS = "urn:raservlet:eck";
    private static final String FEDI_MARK = "\n-----FEDI SIGNATURE-----\n";
    private static final List<Integer> ECK_NEW = List.of(160, 161, 162, 163, 164, 165, 166, 167, 168,
        169, 170, 171, 180, 183, 184);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")
        .withZone(ZoneOffset.UTC);

    private final RAServer s;
    /** Prepared IFX signatures (no value yet) by handle. */
    private final Map<Integer, Element> prepared = new HashMap<>();
    private int handles;
    private KeyPair dummy;

    public XmlOps(RAServer s)
    {
        this.s = s;
        s.ops.put("xmlsign", r -> {
            s.user(r, "key1");
            byte[] xml = r.data("xml");
            if (xml.length == 0)
                throw new RAError(9021, "Missing argument xml");
            return signed(XmlSig.parse(xml), r.need("keyset"), "", "");
        });
        s.ops.put("xmlsignbytemplate", r -> {
            s.user(r, "key1");
            return signed(XmlSig.parse(r.need("xmltemplate")), r.need("keyname"), "", r.s("signedids"));
        });
        s.ops.put("ifxsign", r -> {
            s.user(r, "key1");
            return signed(XmlSig.parse(r.need("xml")), r.need("keyset"), r.s("id"), r.s("signedids"));
        });
        s.ops.put("xmlverify", this::xmlverify);
        s.ops.put("ifxverify", split(r -> ifxverify(r, "signature", false)));
        s.ops.put("xmlverifybytemplate", split(r -> ifxverify(r, "xmlsignature", false)));
        s.ops.put("xmlverifybytemplatewithuserid", split(r -> ifxverify(r, "xmlsignature", true)));
        s.ops.put("xmlcountsig", r -> {
            s.user(r, "key1");
            return Integer.toString(XmlSig.signatures(XmlSig.parse(r.need("xml"))).size());
        });
        s.ops.put("xmlremovesig", r -> {
            s.user(r, "key1");
            Document d = XmlSig.parse(r.need("xml"));
            XmlSig.removeAll(d);
            return XmlSig.text(d);
        });
        s.ops.put("ifxdummysign", this::dummysign);
        s.ops.put("ifxupdatesignaturevalueandkeyinfo", this::update);
        s.ops.put("ecknewsig", this::ecknew);
        s.ops.put("eckverifysig", split(this::eckverify));
        s.ops.put("eckcountdrwrsig", r -> {
            s.user(r, "key1");
            String prefix = "ECK180." + r.i("signtype", 0) + "-";
            return Integer.toString(ofKind(XmlSig.parse(r.need("xmlsignature")), prefix).size());
        });
        s.ops.put("ecksymencrypt", r -> {
            s.user(r, "key1");
            byte[] key = new byte[16];
            if (r.b("autogenerate"))
                Pki.RANDOM.nextBytes(key);
            else
                key = hexKey(r.need("keyvalue"));
            byte[] iv = new byte[16];
            Pki.RANDOM.nextBytes(iv);
            byte[] out = aes(Cipher.ENCRYPT_MODE, key, iv).doFinal(r.bin("data"));
            byte[] cipher = Arrays.copyOf(iv, 16 + out.length);
            System.arraycopy(out, 0, cipher, 16, out.length);
            return Pki.hex(key) + "\t" + Pki.b64(cipher);
        });
        s.ops.put("ecksymdecrypt", r -> {
            s.user(r, "key1");
            byte[] key = hexKey(r.need("keyvalue"));
            byte[] cipher = r.bin("cipher");
            if (cipher.length < 32 || cipher.length % 16 != 0)
                throw new RAError(9021, "Bad cipher");
            try {
                return Pki.b64(aes(Cipher.DECRYPT_MODE, key, Arrays.copyOf(cipher, 16))
                    .doFinal(cipher, 16, cipher.length - 16));
            }
            catch (java.security.GeneralSecurityException e) {
                throw new RAError(9032, "Decrypt fail");
            }
        });
        s.ops.put("fedisign", r -> {
            s.user(r, "key1");
            byte[] msg = r.bin("fedimsg");
            Pki.NamedKey k = s.pki.key(r.need("keyname"));
            byte[] p7 = Pki.p7sign(msg, k.pair.getPrivate(), k.cert, "SHA256", true, true);
            byte[] mark = (FEDI_MARK + Pki.b64(p7)).getBytes(StandardCharsets.UTF_8);
            byte[] out = Arrays.copyOf(msg, msg.length + mark.length);
            System.arraycopy(mark, 0, out, msg.length, mark.length);
            return Pki.b64(out);
        });
        s.ops.put("fediverifysign", this::fediverify);
    }

    /**
     * Wraps a verify operation whose refusals the client splits into message, signature and
     * reference: refusals without those fields get "-" for both.
     */
    private static RAServer.Op split(RAServer.Op op)
    {
        return r -> {
            try {
                return op.run(r);
            }
            catch (RAError e) {
                if (e.getMessage().contains("\t"))
                    throw e;
                throw new RAError(e.code, e.getMessage() + "\t-\t-");
            }
            catch (Exception e) {
                throw new RAError(9020, e + "\t-\t-");
            }
        };
    }

    /**
     * Signs the document with the named key and answers it as text.
     */
    private String signed(Document d, String keyName, String id, String ids) throws Exception
    {
        Pki.NamedKey k = s.pki.key(keyName);
        XmlSig.sign(d, k.pair.getPrivate(), k.cert, id, XmlSig.uris(ids), null);
        return XmlSig.text(d);
    }

    /**
     * Checks the signer against the request's subject, time, flag and key usage (field ku).
     */
    private void checkSigner(Req r, X509Certificate c, String ku) throws RAError
    {
        if (!r.s("subject").isEmpty() && !SignOps.matches(c, r.s("subject")))
            throw new RAError(9063, "Signer subject mismatch");
        long t;
        try {
            t = r.s("time").isEmpty() ? 0 : Long.parseLong(r.s("time").trim());
        }
        catch (NumberFormatException e) {
            throw new RAError(9021, "Bad number time");
        }
        try {
            c.checkValidity(t > 0 ? new Date(t * 1000) : new Date());
        }
        catch (Exception e) {
            throw new RAError(9032, "Certificate not valid at the time");
        }
        int flag = r.i("flag", 0);
        if ((flag & 0x01) != 0) {
            try {
                c.verify(s.pki.caCert.getPublicKey());
            }
            catch (Exception e) {
                throw new RAError(9032, "Certificate chain fail");
            }
        }
        if ((flag & 0x02) != 0)
            s.checkState(c);
        int usage = ku.isEmpty() ? 0 : r.i(ku, 0);
        boolean[] has = c.getKeyUsage();
        int[] bits = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01, 0x8000 };
        for (int i = 0; has != null && i < bits.length; i++)
            if ((usage & bits[i]) != 0 && (i >= has.length || !has[i]))
                throw new RAError(9032, "Key usage not allowed");
    }

    /**
     * Checks one signature and its signer; a refusal names the signature.
     */
    private XmlSig.Checked check(Req r, Element sig, String name, String ku, boolean userId) throws RAError
    {
        XmlSig.Checked c = XmlSig.verify(sig, name);
        try {
            checkSigner(r, c.cert, ku);
            if (userId)
                s.checkUserId(r, c.cert);
        }
        catch (RAError e) {
            throw new RAError(e.code, e.getMessage() + "\t" + name + "\t-");
        }
        return c;
    }

    private static String signer(X509Certificate c) throws Exception
    {
        return c.getSubjectX500Principal().getName() + "\t" + Pki.serial(c) + "\t" + Pki.certB64(c);
    }

    private String xmlverify(Req r) throws Exception
    {
        s.user(r, "key1");
        String signed = r.s("signature");
        byte[] xml = r.data("xml");
        Document d = XmlSig.parse(signed.isEmpty() ? xml : signed.getBytes(StandardCharsets.UTF_8));
        if (!signed.isEmpty() && xml.length > 0
            && !XmlSig.sameContent(d, new String(xml, StandardCharsets.UTF_8)))
            throw new RAError(9032, "XML is not the signed content");
        List<Element> sigs = XmlSig.signatures(d);
        if (sigs.isEmpty())
            throw new RAError(9032, "No signature");
        XmlSig.Checked c = null;
        for (int i = 0; i < sigs.size(); i++)
            c = check(r, sigs.get(i), XmlSig.name(sigs.get(i), i), "ku", false);
        return r.b("rtn") ? signer(c.cert) : null;
    }

    /**
     * ifxverify and xmlverifybytemplate(withuserid): the signed XML in the field.
     */
    private String ifxverify(Req r, String field, boolean userId) throws Exception
    {
        s.user(r, "key1");
        Document d = XmlSig.parse(r.need(field));
        List<Element> sigs = XmlSig.signatures(d);
        List<Integer> chosen = new ArrayList<>();
        int part = r.i("part", 0);
        String sigId = r.s("sigid");
        for (int i = 0; i < sigs.size(); i++)
            if (sigId.isEmpty() ? part <= 0 || part == i + 1 : sigId.equals(sigs.get(i).getAttribute("Id")))
                chosen.add(i);
        if (chosen.isEmpty())
            throw new RAError(9021, "No such signature\t" + (sigId.isEmpty() ? "-" : sigId) + "\t-");
        XmlSig.Checked c = null;
        for (int i : chosen)
            c = check(r, sigs.get(i), XmlSig.name(sigs.get(i), i), "ku", userId);
        if (!r.s("sigtemplate").isEmpty() && !XmlSig.sameContent(d, r.s("sigtemplate")))
            throw new RAError(9032, "Signed XML does not match the template\t" + c.name + "\ttemplate");
        return "-\t-" + (r.b("rtn") ? "\t" + signer(c.cert) : "");
    }

    private String dummysign(Req r) throws Exception
    {
        s.user(r, "key1");
        Document d = XmlSig.parse(r.need("xml"));
        if (dummy == null)
            dummy = Pki.rsa();
        XMLSignature sig = XmlSig.sign(d, dummy.getPrivate(), null, r.s("id"), XmlSig.uris(r.s("signedids")), null);
        List<Element> sigs = XmlSig.signatures(d);
        Element el = sigs.get(sigs.size() - 1);
        XmlSig.child(el, "SignatureValue").setTextContent("");
        prepared.put(++handles, el);
        return handles + "\t" + Pki.b64(sig.getSignedInfo().getCanonicalizedData().readAllBytes());
    }

    private String update(Req r) throws Exception
    {
        s.user(r, "key1");
        Element sig = prepared.get(r.i("ihifxsig", 0));
        if (sig == null)
            throw new RAError(9021, "Unknown signature handle");
        X509Certificate cert = Pki.parseCert(Pki.unb64(r.need("cert")));
        Element value = XmlSig.child(sig, "SignatureValue");
        value.setTextContent(Pki.b64(Pki.unb64(r.need("sigval"))));
        Document d = sig.getOwnerDocument();
        String p = sig.getPrefix() == null ? "" : sig.getPrefix() + ":";
        Element ki = XmlSig.child(sig, "KeyInfo");
        if (ki != null)
            sig.removeChild(ki);
        ki = d.createElementNS(XmlSig.DS, p + "KeyInfo");
        Element data = d.createElementNS(XmlSig.DS, p + "X509Data");
        Element c = d.createElementNS(XmlSig.DS, p + "X509Certificate");
        c.setTextContent(Pki.certB64(cert));
        data.appendChild(c);
        ki.appendChild(data);
        sig.insertBefore(ki, value.getNextSibling());
        XmlSig.verify(sig, XmlSig.name(sig, XmlSig.signatures(d).indexOf(sig)));
        prepared.remove(r.i("ihifxsig", 0));
        return XmlSig.text(d);
    }

    /**
     * The Id prefix of an e-check signature kind.
     */
    private static String eckPrefix(Req r, int type) throws RAError
    {
        if (type == 160)
            return "ECK160." + r.i("typemsg", 0) + "-";
        if (type == 180)
            return "ECK180." + r.i("signtype", 0) + "-";
        return "ECK" + type + "-";
    }

    /**
     * The signatures whose Id starts with the prefix, in document order.
     */
    private static List<Element> ofKind(Document d, String prefix)
    {
        List<Element> list = new ArrayList<>();
        for (Element sig : XmlSig.signatures(d))
            if (sig.getAttribute("Id").startsWith(prefix))
                list.add(sig);
        return list;
    }

    /**
     * "#id" of every element with an ID, except the document element and signature parts.
     */
    private static void eckUris(Element e, boolean root, List<String> out)
    {
        if (XmlSig.DS.equals(e.getNamespaceURI()) && "Signature".equals(e.getLocalName()))
            return;
        for (String name : new String[] { "Id", "ID", "id" })
            if (!root && e.hasAttribute(name)) {
                out.add("#" + e.getAttribute(name));
                break;
            }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                eckUris((Element) n, false, out);
    }

    private String ecknew(Req r) throws Exception
    {
        s.user(r, "key1");
        int type = r.i("signaturetype", 0);
        if (!ECK_NEW.contains(type))
            throw new RAError(9021, "Bad signaturetype " + type);
        Pki.NamedKey k = s.pki.key(r.need("keyname"));
        Document d = XmlSig.parse(r.need("xml"));
        List<String> uris = new ArrayList<>();
        eckUris(d.getDocumentElement(), true, uris);
        if (uris.isEmpty())
            throw new RAError(9021, "No element with an ID to sign");
        String id = eckPrefix(r, type) + (XmlSig.signatures(d).size() + 1);
        String stamp = STAMP.format(Instant.now());
        Element time = d.createElementNS(ECK_NS, "eck:SigningTime");
        time.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:eck", ECK_NS);
        time.setTextContent(stamp);
        List<String> refs = new ArrayList<>(uris);
        refs.add("#" + id + "-ts");
        XmlSig.sign(d, k.pair.getPrivate(), k.cert, id, refs, XmlSig.object(time, id + "-ts"));
        return Pki.b64(XmlSig.text(d).getBytes(StandardCharsets.UTF_8)) + "\t" + id + "\t" + stamp + "\t"
            + String.join("\t", uris);
    }

    private String eckverify(Req r) throws Exception
    {
        s.user(r, "key1");
        int type = r.i("signaturetype", 0);
        Document d = XmlSig.parse(r.need("xmlsignature"));
        List<Element> sigs;
        if (type == 181)
            sigs = ofKind(d, "ECK180.");
        else if (type == 182)
            sigs = ofKind(d, "ECK161-");
        else if (ECK_NEW.contains(type)) {
            sigs = ofKind(d, eckPrefix(r, type));
            int part = type == 180 ? Math.max(r.i("part", 1), 1) : sigs.size();
            sigs = part >= 1 && part <= sigs.size() ? List.of(sigs.get(part - 1)) : List.of();
        }
        else
            throw new RAError(9021, "Bad signaturetype " + type);
        if (sigs.isEmpty())
            throw new RAError(9021, "No signature of type " + type);
        XmlSig.Checked c = null;
        String id = null;
        for (Element sig : sigs) {
            id = sig.getAttribute("Id");
            c = check(r, sig, id, "keyusage", false);
        }
        String stamp = "-";
        for (Node n = sigs.get(sigs.size() - 1).getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (id + "-ts").equals(((Element) n).getAttribute("Id")))
                stamp = n.getTextContent().trim();
        List<String> uris = new ArrayList<>(c.uris);
        uris.remove("#" + id + "-ts");
        return Pki.certB64(c.cert) + "\t" + id + "\t" + stamp + "\t" + c.value
            + (uris.isEmpty() ? "" : "\t" + String.join("\t", uris));
    }

    private static byte[] hexKey(String hex) throws RAError
    {
        byte[] key;
        try {
            key = HexFormat.of().parseHex(hex.trim());
        }
        catch (IllegalArgumentException e) {
            throw new RAError(9021, "Bad hex key");
        }
        if (key.length != 16 && key.length != 24 && key.length != 32)
            throw new RAError(9021, "Bad key length");
        return key;
    }

    private static Cipher aes(int mode, byte[] key, byte[] iv) throws Exception
    {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c;
    }

    private String fediverify(Req r) throws Exception
    {
        s.user(r, "key1");
        String text = r.need("sFEDIData");
        int at = text.lastIndexOf(FEDI_MARK);
        if (at < 0)
            throw new RAError(9021, "No FEDI signature");
        byte[] msg = text.substring(0, at).getBytes(StandardCharsets.UTF_8);
        Pki.Verified v = s.pki.p7verify(Pki.unb64(text.substring(at + FEDI_MARK.length()).trim()), msg);
        X509Certificate want = !r.s("cert").isEmpty() ? Pki.parseCert(Pki.unb64(r.s("cert")))
            : !r.s("keyset").isEmpty() ? s.pki.key(r.s("keyset")).cert : null;
        if (want != null && !want.equals(v.cert))
            throw new RAError(9063, "Signer is not the expected certificate");
        checkSigner(r, v.cert, "");
        return "ACK:" + Pki.hex(MessageDigest.getInstance("SHA-256").digest(msg)) + "\t"
            + v.cert.getSubjectX500Principal().getName() + "\t" + Pki.serial(v.cert);
    }
}
