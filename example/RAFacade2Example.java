import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import com.fenmedor.ra.taica2.RAFacade2;

/**
 * Applies for a certificate with a CSR made here, fetches and parses it, then signs data through
 * the RA's signing service and verifies the signature. Argument: the RA URL (default
 * http://127.0.0.1:8080/).
 */
public class RAFacade2Example
{
    public static void main(String[] args) throws Exception
    {
        RAFacade2 ra = new RAFacade2(args.length > 0 ? args[0] : "http://127.0.0.1:8080/");
        int rc = ra.FSRA2_Login("raadmin", "admin-pass", "example");
        if (rc != 0) {
            System.out.println("login: " + rc + " " + ra.FSRA2_GetErrorMsg());
            return;
        }
        String key1 = ra.FSRA2_GetKey1();
        System.out.println("login: " + rc + ", key1 " + key1);

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        byte[] csr = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=Example"), keys.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
        rc = ra.FSRA2_ApplyCert(key1, "", "example@example.com", "Example", Base64.getEncoder().encodeToString(csr),
            false, "example");
        int applyId = ra.FSRA2_GetApplyID();
        System.out.println("apply: " + rc + ", apply ID " + applyId + ", status " + ra.FSRA2_GetApplyStatus());

        rc = ra.FSRA2_FetchCert(applyId, "X509", "example");
        System.out.println("fetch: " + rc + " " + ra.FSRA2_GetErrorMsg());
        if (rc == 0) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(ra.FSRA2_GetCert())));
            System.out.println("certificate: " + cert.getSubjectX500Principal() + ", serial "
                + cert.getSerialNumber().toString(16).toUpperCase() + ", issuer " + cert.getIssuerX500Principal()
                + ", valid until " + cert.getNotAfter());
        }

        byte[] data = "Hello, RA".getBytes(StandardCharsets.UTF_8);
        rc = ra.FSSS_Sign(key1, "example", data, 0, "example");
        String signature = ra.FSSS_GetSignature();
        System.out.println("sign: " + rc + " " + (rc == 0 ? signature : ra.FSRA2_GetErrorMsg()));
        rc = ra.FSSS_Verify(key1, "example", signature, data, "", 0, 0, null, true, "example");
        System.out.println("verify: " + rc + " " + (rc == 0 ? "signed by " + ra.FSSS_GetSubject() : ra.FSRA2_GetErrorMsg()));
    }
}
