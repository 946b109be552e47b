package branono;

import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.c0_2;
import org.bouncycastle.asn1.q_2;
import org.bouncycastle.asn1.r_2;
import org.bouncycastle.asn1.u_2;
import org.bouncycastle.asn1.x500.d_2;
import org.bouncycastle.asn1.x509.b0_2;
import org.bouncycastle.asn1.x509.y_2;
import org.bouncycastle.asn1.x_2;
import org.bouncycastle.util.i_2;

public class CertExtensions {
    /**
     * Input is DER from getExtensionValue: an outer octet string whose contents are parsed a
     * second time. A non-octet outer value throws ClassCastException.
     */
    public static u_2 parseAsn1(byte[] extVal)
            throws IOException {
        r_2 oct = (r_2) u_2.r(extVal);
        return u_2.r(oct.x());
    }

    private static Collection parseGeneralNames(byte[] extVal)
            throws CertificateParsingException {
        // An absent extension gives an immutable empty list, never null.
        if (extVal == null) {
            return Collections.EMPTY_LIST;
        }

        try {
            Collection temp = new ArrayList();

            x_2 s = x_2.v(parseAsn1(extVal));
            for (Enumeration en = s.y(); en.hasMoreElements(); ) {
                b0_2 gn = b0_2.n(en.nextElement());
                // Each entry is a two-element list: a value derived from the tag number, then the
                // name's value.
                List list = new ArrayList();
                list.add(i_2.g(gn.d()));
                // Tags 0–8 cover the GeneralName choices. Any other tag aborts the whole parse,
                // not just that entry.
                switch (gn.d()) {
                    case 0:
                    case 3:
                    case 5:
                        list.add(gn.p().e());
                        break;
                    case 4:
                        list.add(d_2.o(gn.p()).toString());
                        break;
                    case 1:
                    case 2:
                    case 6:
                        list.add(((c0_2) gn.p()).f());
                        break;
                    case 7:
                        list.add(r_2.v(gn.p()).x());
                        break;
                    case 8:
                        list.add(q_2.A(gn.p()).z());
                        break;
                    default:
                        throw new IOException("Bad tag number: " + gn.d());
                }
                temp.add(list);
            }
            // The outer collection is read-only; the inner lists stay mutable.
            return Collections.unmodifiableCollection(temp);
        } catch (Exception e) {
            // Every failure, bad tags included, becomes CertificateParsingException with only the
            // message text.
            throw new CertificateParsingException(e.getMessage());
        }
    }

    public static Collection getSubjectAlternativeNames(X509Certificate certificate)
            throws CertificateParsingException {
        // Null when the extension is absent, which yields the empty list.
        byte[] extVal = certificate.getExtensionValue(y_2.A.z());

        return parseGeneralNames(extVal);
    }

    public static Collection getIssuerAlternativeNames(X509Certificate certificate)
            throws CertificateParsingException {
        byte[] extVal = certificate.getExtensionValue(y_2.z.z());

        return parseGeneralNames(extVal);
    }
}
