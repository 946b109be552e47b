package app.oids;

import org.bouncycastle.asn1.q_2;

public interface ObjectIdentifiers
{
    /**
     * Interface fields are implicitly public static final, so these are constants shared by every
     * implementer.
     */
    q_2 rootOid       = new q_2("1.0.10118");

    /**
     * All three arcs below are built from branchOid, so changing rootOid or branchOid moves them
     * all.
     */
    q_2 branchOid     = rootOid.v("3.0");

    q_2 arc49Oid      = branchOid.v("49");
    q_2 arc50Oid      = branchOid.v("50");
    q_2 arc55Oid      = branchOid.v("55");

    q_2 altRootOid    = new q_2("1.0.18033.2");
    q_2 altArc12Oid   = altRootOid.v("1.2");
    q_2 altArc24Oid   = altRootOid.v("2.4");
}
