/*
 * A Signer that can also report the key parameters it holds.
 */
package app.crypto;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public interface ParameterizedSigner
    extends Signer
{

    AsymmetricKeyParameter getParameters();
}
