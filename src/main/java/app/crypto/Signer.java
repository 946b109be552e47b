/*
 * Contract for a signer that init sets up either to sign byte arrays or to verify them against an
 * expected value.
 */
package app.crypto;

import org.bouncycastle.crypto.CipherParameters;

public interface Signer
{

    byte[] sign(byte[] input);

    boolean verify(byte[] input, byte[] expected);

    void init(boolean forSigning, CipherParameters privKey);
}
