package branono;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.r_2;
import org.bouncycastle.asn1.x509.b0_2;
import org.bouncycastle.asn1.x509.c0_2;
import org.bouncycastle.asn1.x509.c1_2;
import org.bouncycastle.asn1.x509.i_2;
import org.bouncycastle.asn1.x509.t1_2;
import org.bouncycastle.asn1.x509.y_2;
import org.bouncycastle.asn1.x_2;
import org.bouncycastle.jce.g_2;

/**
 * Every constructor reduces its input to an x_2 before handing it to the i_2 base constructor.
 */
public class CertHolder extends i_2 {

    public CertHolder(PublicKey publicKey) throws InvalidKeyException {
        super(publicKeyToSubjectInfo(publicKey));
    }

    public CertHolder(X509Certificate certificate) throws CertificateParsingException {
        super(certificateToTbs(certificate));
    }

    public CertHolder(t1_2 tbs) {
        super((x_2) tbs.b());
    }

    public CertHolder(y_2 encoding) {
        super((x_2) encoding.r());
    }

    public CertHolder(byte[] encoding)
            throws IOException {
        // Expects the octet-wrapped form from getExtensionValue, since parseAsn1 strips one
        // octet-string layer.
        super((x_2) CertExtensions.parseAsn1(encoding));
    }

    private static x_2 certificateToTbs(X509Certificate certificate)
            throws CertificateParsingException {
        try {
            // Any version other than 3 skips the extension lookup and takes the public-key route.
            if (certificate.getVersion() != 3) {
                b0_2 issuer = new b0_2(g_2.b(certificate));

                c1_2 subjectPublicKeyInfo = c1_2.o(certificate.getPublicKey().getEncoded());

                return (x_2) new i_2(
                        subjectPublicKeyInfo, new c0_2(issuer), certificate.getSerialNumber()).e();
            } else {
                b0_2 issuer = new b0_2(g_2.b(certificate));

                // getExtensionValue returns null when the extension is absent, which selects the
                // public-key fallback below.
                byte[] extVal = certificate.getExtensionValue(y_2.w.z());
                if (extVal != null) { // use the extension's octets if present
                    // A decoded value that is not r_2 fails the cast and surfaces as
                    // CertificateParsingException.
                    r_2 tmp = (r_2) CertExtensions.parseAsn1(extVal);

                    return (x_2) new i_2(
                            tmp.x(), new c0_2(issuer), certificate.getSerialNumber()).e();
                } else {
                    c1_2 subjectPublicKeyInfo = c1_2.o(certificate.getPublicKey().getEncoded());

                    return (x_2) new i_2(
                            subjectPublicKeyInfo, new c0_2(issuer), certificate.getSerialNumber()).e();
                }
            }
        } catch (Exception e) {
            // All failures, casts included, are rethrown with only the cause's text; the cause
            // object is not attached.
            throw new CertificateParsingException("Exception extracting certificate details: " + e.toString());
        }
    }

    private static x_2 publicKeyToSubjectInfo(PublicKey publicKey)
            throws InvalidKeyException {
        try {
            c1_2 subjectPublicKeyInfo = c1_2.o(publicKey.getEncoded());

            return (x_2) new i_2(subjectPublicKeyInfo).e();
        } catch (Exception e) {
            // Any encoding or parse failure becomes InvalidKeyException carrying the cause's text.
            throw new InvalidKeyException("can't process key: " + e);
        }
    }
}
