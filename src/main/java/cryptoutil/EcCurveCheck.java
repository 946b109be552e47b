/*
 * Tests whether an affine point satisfies y² ≡ x³ + ax + b mod p on a prime-field curve. The point
 * can be given as raw coordinates or taken from a public key, and the parameters can be given
 * directly or taken from a private key.
 */
package cryptoutil;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class EcCurveCheck {
    // check whether a EC point is on curve
    public static boolean isOnCurve(BigInteger x, BigInteger y, ECParameterSpec ecPs) {
        EllipticCurve ecCurve = ecPs.getCurve();
        BigInteger A = ecCurve.getA();
        BigInteger B = ecCurve.getB();
        // Binary-field curves fail this cast with ClassCastException.
        BigInteger P = ((ECFieldFp) ecCurve.getField()).getP();

        // BigInteger.mod returns a value in [0, p), so the two sides compare directly. For
        // example, with p=5, a=1 and b=1 the point (0,1) gives 1 on each side.
        BigInteger leftSide = y.pow(2).mod(P);
        BigInteger rightSide = x.pow(3).add(A.multiply(x)).add(B).mod(P);
        return leftSide.equals(rightSide);
    }

    public static boolean isPublicKeyOnCurve(ECPublicKey ecPublicKey, ECParameterSpec ecPs) {
        ECPoint ecPoint = ecPublicKey.getW();
        return isOnCurve(ecPoint.getAffineX(), ecPoint.getAffineY(), ecPs);
    }

    public static boolean isPublicKeyOnCurve(ECPublicKey ecPublicKey, ECPrivateKey ecPrivateKey) {
        ECParameterSpec ecPs = ecPrivateKey.getParams();
        return isPublicKeyOnCurve(ecPublicKey, ecPs);
    }

    private EcCurveCheck() {
    }
}
