package app.crypto;

import org.bouncycastle.crypto.params.c_2;

/**
 * Adds getParameters to Signer; SignerHolder depends on this to expose the parameters.
 */
public interface ParameterizedSigner
    extends Signer
{

    c_2 getParameters();
}
