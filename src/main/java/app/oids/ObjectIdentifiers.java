/*
 * Shared object identifier constants, each built by appending arcs to one of two roots with
 * ASN1ObjectIdentifier.branch.
 */
package app.oids;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIdentifiers
{
    ASN1ObjectIdentifier rootOid       = new ASN1ObjectIdentifier("1.0.10118");

    /**
     * branch appends the given arcs, so this is 1.0.10118.3.0 and arc49Oid below is
     * 1.0.10118.3.0.49.
     */
    ASN1ObjectIdentifier branchOid     = rootOid.branch("3.0");

    ASN1ObjectIdentifier arc49Oid      = branchOid.branch("49");
    ASN1ObjectIdentifier arc50Oid      = branchOid.branch("50");
    ASN1ObjectIdentifier arc55Oid      = branchOid.branch("55");

    ASN1ObjectIdentifier altRootOid    = new ASN1ObjectIdentifier("1.0.18033.2");
    ASN1ObjectIdentifier altArc12Oid   = altRootOid.branch("1.2");
    ASN1ObjectIdentifier altArc24Oid   = altRootOid.branch("2.4");
}
