/*
 * Builds an AuthorityKeyIdentifier from a public key, a certificate, an existing extension object
 * or its encoded bytes. Each source is first reduced, by a static helper or a cast, to the
 * sequence that the base constructor takes. For a certificate, the result always carries the
 * issuer name and serial number. Its key identifier comes from the subjectKeyIdentifier extension
 * when present, and is derived from the public key otherwise.
 */
package branono;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.jce.PrincipalUtil;

/**
 * Every constructor reduces its input to an ASN1Sequence before handing it to the AuthorityKeyIdentifier base constructor.
 */
public class CertHolder extends AuthorityKeyIdentifier {

    public CertHolder(PublicKey publicKey) throws InvalidKeyException {
        super(publicKeyToSubjectInfo(publicKey));
    }

    public CertHolder(X509Certificate certificate) throws CertificateParsingException {
        super(certificateToTbs(certificate));
    }

    /**
     * getParsedValue must be a sequence; any other ASN.1 type fails with ClassCastException, and
     * the same holds for the Extension overload below.
     */
    public CertHolder(X509Extension tbs) {
        super((ASN1Sequence) tbs.getParsedValue());
    }

    public CertHolder(Extension encoding) {
        super((ASN1Sequence) encoding.getParsedValue());
    }

    /**
     * Expects the same OCTET STRING-wrapped form that getExtensionValue returns, not the bare
     * sequence.
     */
    public CertHolder(byte[] encoding)
            throws IOException {
        super((ASN1Sequence) CertExtensions.parseAsn1(encoding));
    }

    private static ASN1Sequence certificateToTbs(X509Certificate certificate)
            throws CertificateParsingException {
        try {
            // Versions other than 3 carry no extensions, so the key identifier is derived straight
            // from the public key.
            if (certificate.getVersion() != 3) {
                GeneralName issuer = new GeneralName(PrincipalUtil.getIssuerX509Principal(certificate));

                SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(certificate.getPublicKey().getEncoded());

                // The temporary AuthorityKeyIdentifier exists only to produce its encoded sequence
                // for the super call.
                return (ASN1Sequence) new AuthorityKeyIdentifier(
                        subjectPublicKeyInfo, new GeneralNames(issuer), certificate.getSerialNumber()).toASN1Primitive();
            } else {
                GeneralName issuer = new GeneralName(PrincipalUtil.getIssuerX509Principal(certificate));

                byte[] extVal = certificate.getExtensionValue(Extension.subjectKeyIdentifier.getId());
                if (extVal != null) { // use the extension's octets if present
                    // A decoded value that is not ASN1OctetString fails the cast and surfaces as
                    // CertificateParsingException.
                    ASN1OctetString tmp = (ASN1OctetString) CertExtensions.parseAsn1(extVal);

                    // tmp is the SubjectKeyIdentifier value itself, so its octets become the key
                    // identifier and match the identifier this certificate declares for its own
                    // key.
                    return (ASN1Sequence) new AuthorityKeyIdentifier(
                            tmp.getOctets(), new GeneralNames(issuer), certificate.getSerialNumber()).toASN1Primitive();
                } else {
                    SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(certificate.getPublicKey().getEncoded());

                    return (ASN1Sequence) new AuthorityKeyIdentifier(
                            subjectPublicKeyInfo, new GeneralNames(issuer), certificate.getSerialNumber()).toASN1Primitive();
                }
            }
        } catch (Exception e) {
            // Every failure, including casts and encoding errors, is reported as
            // CertificateParsingException carrying the cause's toString.
            throw new CertificateParsingException("Exception extracting certificate details: " + e.toString());
        }
    }

    /**
     * Produces a sequence holding only a key identifier, with no issuer name or serial number; any
     * failure becomes InvalidKeyException.
     */
    private static ASN1Sequence publicKeyToSubjectInfo(PublicKey publicKey)
            throws InvalidKeyException {
        try {
            SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());

            return (ASN1Sequence) new AuthorityKeyIdentifier(subjectPublicKeyInfo).toASN1Primitive();
        } catch (Exception e) {
            throw new InvalidKeyException("can't process key: " + e);
        }
    }
}
