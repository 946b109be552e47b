/*
 * Passes a ParameterizedSigner and an s_2 to BaseDigestSigner, and keeps the signer so
 * getParameters can return its parameters.
 */
package app.crypto;

import org.bouncycastle.crypto.params.c_2;
import org.bouncycastle.crypto.s_2;

public class SignerHolder
    extends BaseDigestSigner
{
    private final ParameterizedSigner    signer;

    public SignerHolder(ParameterizedSigner signer, s_2 digest)
    {
        super(signer, digest);

        this.signer = signer;
    }

    public c_2 getParameters()
    {
        return signer.getParameters();
    }
}
