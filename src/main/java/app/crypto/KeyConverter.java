package app.crypto;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

/**
 * Both methods share one shape: an AsymmetricKeyParameter goes in and a KeyMaterial comes out.
 */
public interface KeyConverter
{
    KeyMaterial encode(AsymmetricKeyParameter publicKey);

    KeyMaterial decode(AsymmetricKeyParameter publicKey);
}
