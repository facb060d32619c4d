// Part of the RA stand-in (stubs/raservlet): the XML-signature helpers of XmlOps, done with the
// JDK's javax.xml.crypto.dsig. Signatures use exclusive C14N, RSA-SHA256 and SHA-256 digests, are
// appended to the document element with the prefix "ds", and carry the signer's certificate in
// KeyInfo/X509Data. Attributes named Id, ID or id are element IDs.
package raservlet;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses and writes XML, makes enveloped signatures and checks them.
 */
public final class XmlSig
{
    public static final String DS = XMLSignature.XMLNS;
    private static final XMLSignatureFactory F = XMLSignatureFactory.getInstance("DOM");

    /**
     * A checked signature: its signer, value (base64, one line) and reference URIs.
     */
    public static class Checked
    {
        public String name;
        public X509Certificate cert;
        public String value;
        public List<String> uris = new ArrayList<>();
    }

    private XmlSig()
    {
    }

    /**
     * Parses XML (namespace aware, no DTD) and marks its ID attributes; 9021 when it is no XML.
     */
    public static Document parse(byte[] xml) throws RAError
    {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
            markIds(d.getDocumentElement());
            return d;
        }
        catch (Exception e) {
            throw new RAError(9021, "Invalid XML: " + e.getMessage());
        }
    }

    public static Document parse(String xml) throws RAError
    {
        return parse(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void markIds(Element e)
    {
        for (String name : new String[] { "Id", "ID", "id" }) {
            Attr a = e.getAttributeNode(name);
            if (a != null)
                e.setIdAttributeNode(a, true);
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                markIds((Element) n);
    }

    /**
     * The document as text, without an XML declaration.
     */
    public static String text(Document d) throws Exception
    {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(d), new StreamResult(w));
        return w.toString();
    }

    /**
     * The ds:Signature elements of the document, in document order.
     */
    public static List<Element> signatures(Document d)
    {
        List<Element> list = new ArrayList<>();
        NodeList nl = d.getElementsByTagNameNS(DS, "Signature");
        for (int i = 0; i < nl.getLength(); i++)
            list.add((Element) nl.item(i));
        return list;
    }

    /**
     * The signature's Id, or "Signature<n>" (n from 1 in document order) when it has none.
     */
    public static String name(Element sig, int index)
    {
        String id = sig.getAttribute("Id");
        return id.isEmpty() ? "Signature" + (index + 1) : id;
    }

    /**
     * Removes every signature from the document.
     */
    public static void removeAll(Document d)
    {
        for (Element sig : signatures(d))
            sig.getParentNode().removeChild(sig);
    }

    /**
     * The element IDs as same-document URIs ("#id"), from a list split by commas, semicolons or
     * blanks; a given "#" is kept.
     */
    public static List<String> uris(String ids)
    {
        List<String> list = new ArrayList<>();
        for (String id : ids.split("[,;\\s]+"))
            if (!id.isEmpty())
                list.add(id.startsWith("#") ? id : "#" + id);
        return list;
    }

    /**
     * Signs the document: a signature with the given Id (none when empty) over the URIs (the whole
     * document, enveloped, when there are none) and the extra object, appended to the document
     * element. The certificate goes into KeyInfo unless it is null.
     */
    public static XMLSignature sign(Document d, PrivateKey key, X509Certificate cert, String id,
                                    List<String> uris, XMLObject extra) throws Exception
    {
        Element root = d.getDocumentElement();
        List<Reference> refs = new ArrayList<>();
        for (String uri : uris.isEmpty() ? List.of("") : uris) {
            if (!uri.isEmpty() && d.getElementById(uri.substring(1)) == null
                && (extra == null || !uri.equals("#" + extra.getId())))
                throw new RAError(9021, "No element with ID " + uri.substring(1));
            List<Transform> tf = new ArrayList<>();
            if (uri.isEmpty() || d.getElementById(uri.substring(1)) == root)
                tf.add(F.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
            tf.add(F.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
            refs.add(F.newReference(uri, F.newDigestMethod(DigestMethod.SHA256, null), tf, null, null));
        }
        KeyInfo ki = null;
        if (cert != null) {
            KeyInfoFactory kf = F.getKeyInfoFactory();
            ki = kf.newKeyInfo(List.of(kf.newX509Data(List.of(cert))));
        }
        CanonicalizationMethod c14n = F.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
            (C14NMethodParameterSpec) null);
        XMLSignature sig = F.newXMLSignature(
            F.newSignedInfo(c14n, F.newSignatureMethod(SignatureMethod.RSA_SHA256, null), refs),
            ki, extra == null ? null : List.of(extra), id.isEmpty() ? null : id, null);
        DOMSignContext ctx = new DOMSignContext(key, root);
        ctx.setDefaultNamespacePrefix("ds");
        sig.sign(ctx);
        return sig;
    }

    /**
     * An object holding one element, for a signature to carry and sign.
     */
    public static XMLObject object(Element content, String id)
    {
        return F.newXMLObject(List.of(new DOMStructure(content)), id, null, null);
    }

    /**
     * Checks one signature with the certificate of its KeyInfo. A failure is 9032 with the message
     * "text\tsignature name\tfailing reference" (the reference URI, "#xpointer(/)" for the whole
     * document, "SignatureValue", or "-" when none is to blame).
     */
    public static Checked verify(Element sig, String name) throws RAError
    {
        Checked c = new Checked();
        c.name = name;
        DOMValidateContext ctx = new DOMValidateContext(new KeySelector()
        {
            @Override
            public KeySelectorResult select(KeyInfo ki, Purpose p, AlgorithmMethod m, XMLCryptoContext x)
                throws javax.xml.crypto.KeySelectorException
            {
                for (Object o : ki == null ? Collections.emptyList() : ki.getContent())
                    if (o instanceof X509Data)
                        for (Object x509 : ((X509Data) o).getContent())
                            if (x509 instanceof X509Certificate) {
                                c.cert = (X509Certificate) x509;
                                Key k = c.cert.getPublicKey();
                                return () -> k;
                            }
                throw new javax.xml.crypto.KeySelectorException("No certificate in KeyInfo");
            }
        }, sig);
        XMLSignature xs;
        try {
            xs = F.unmarshalXMLSignature(ctx);
        }
        catch (Exception e) {
            throw new RAError(9032, "Invalid signature: " + e.getMessage() + "\t" + name + "\t-");
        }
        for (Object o : xs.getSignedInfo().getReferences())
            c.uris.add(((Reference) o).getURI());
        c.value = Pki.b64(xs.getSignatureValue().getValue());
        boolean ok;
        try {
            ok = xs.validate(ctx);
        }
        catch (Exception e) {
            ok = false;
        }
        if (ok)
            return c;
        for (Object o : xs.getSignedInfo().getReferences()) {
            Reference ref = (Reference) o;
            boolean good;
            try {
                good = ref.validate(ctx);
            }
            catch (Exception e) {
                good = false;
            }
            if (!good)
                throw new RAError(9032, "Reference digest fail\t" + name + "\t"
                    + (ref.getURI().isEmpty() ? "#xpointer(/)" : ref.getURI()));
        }
        throw new RAError(9032, c.cert == null ? "No certificate in KeyInfo\t" + name + "\t-"
            : "Signature value fail\t" + name + "\tSignatureValue");
    }

    /**
     * Whether the document without its signatures has the same content as the XML text (ignoring
     * blank text between elements).
     */
    public static boolean sameContent(Document signed, String xml) throws RAError
    {
        Document a = (Document) signed.cloneNode(true);
        Document b = parse(xml);
        removeAll(a);
        removeAll(b);
        dropBlanks(a.getDocumentElement());
        dropBlanks(b.getDocumentElement());
        return a.getDocumentElement().isEqualNode(b.getDocumentElement());
    }

    private static void dropBlanks(Node e)
    {
        Node n = e.getFirstChild();
        while (n != null) {
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().isBlank())
                e.removeChild(n);
            else if (n instanceof Element)
                dropBlanks(n);
            n = next;
        }
    }

    /**
     * The element child of the signature with that local name, or null.
     */
    public static Element child(Element sig, String local)
    {
        for (Node n = sig.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && DS.equals(n.getNamespaceURI()) && local.equals(n.getLocalName()))
                return (Element) n;
        return null;
    }
}
