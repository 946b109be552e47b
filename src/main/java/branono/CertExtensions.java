/*
 * Reads the subject or issuer alternative-name extension of an X.509 certificate and turns each
 * GeneralName into a two-element list of its integer tag and a decoded value. getExtensionValue
 * yields the extension wrapped in an outer OCTET STRING, parseAsn1 strips that wrapper, and
 * parseGeneralNames walks the resulting sequence. A certificate without the extension yields an
 * empty collection, and any decoding failure surfaces as CertificateParsingException.
 */
package branono;

import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.util.Integers;

public class CertExtensions {
    /**
     * Removes one OCTET STRING layer and decodes its contents. Input whose outer object is not an
     * OCTET STRING fails with ClassCastException, and malformed DER fails with IOException.
     */
    public static ASN1Primitive parseAsn1(byte[] extVal)
            throws IOException {
        ASN1OctetString oct = (ASN1OctetString) ASN1Primitive.fromByteArray(extVal);
        return ASN1Primitive.fromByteArray(oct.getOctets());
    }

    private static Collection parseGeneralNames(byte[] extVal)
            throws CertificateParsingException {
        if (extVal == null) {
            return Collections.EMPTY_LIST;
        }

        try {
            Collection temp = new ArrayList();

            // getInstance accepts the decoded object only if it is a sequence; any other type
            // throws here and is wrapped by the catch below.
            ASN1Sequence s = ASN1Sequence.getInstance(parseAsn1(extVal));
            for (Enumeration en = s.getObjects(); en.hasMoreElements(); ) {
                GeneralName gn = GeneralName.getInstance(en.nextElement());
                List list = new ArrayList();
                list.add(Integers.valueOf(gn.getTagNo()));
                // The tag picks the value type: 0, 3 and 5 keep the raw ASN.1 object, 4 becomes
                // the name's string form, 1, 2 and 6 become Java strings, 7 keeps the raw octets
                // and 8 becomes the dotted OID. For example, a registeredID of 1.2.3 becomes the
                // list [8, "1.2.3"].
                switch (gn.getTagNo()) {
                    case 0:
                    case 3:
                    case 5:
                        list.add(gn.getName().toASN1Primitive());
                        break;
                    case 4:
                        list.add(X500Name.getInstance(gn.getName()).toString());
                        break;
                    case 1:
                    case 2:
                    case 6:
                        list.add(((ASN1String) gn.getName()).getString());
                        break;
                    case 7:
                        list.add(ASN1OctetString.getInstance(gn.getName()).getOctets());
                        break;
                    case 8:
                        list.add(ASN1ObjectIdentifier.getInstance(gn.getName()).getId());
                        break;
                    default:
                        // Any other tag aborts the whole parse rather than skipping that one name.
                        throw new IOException("Bad tag number: " + gn.getTagNo());
                }
                temp.add(list);
            }
            // Callers get an unmodifiable view, so adding to it throws
            // UnsupportedOperationException.
            return Collections.unmodifiableCollection(temp);
        } catch (Exception e) {
            throw new CertificateParsingException(e.getMessage());
        }
    }

    public static Collection getSubjectAlternativeNames(X509Certificate certificate)
            throws CertificateParsingException {
        byte[] extVal = certificate.getExtensionValue(Extension.subjectAlternativeName.getId());

        return parseGeneralNames(extVal);
    }

    /**
     * Differs from the subject variant only in the extension OID passed to getExtensionValue.
     */
    public static Collection getIssuerAlternativeNames(X509Certificate certificate)
            throws CertificateParsingException {
        byte[] extVal = certificate.getExtensionValue(Extension.issuerAlternativeName.getId());

        return parseGeneralNames(extVal);
    }
}
