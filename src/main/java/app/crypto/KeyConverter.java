package app.crypto;

import org.bouncycastle.crypto.params.c_2;

/**
 * Both methods share one shape: a c_2 goes in and a KeyMaterial comes out.
 */
public interface KeyConverter
{
    KeyMaterial encode(c_2 publicKey);

    KeyMaterial decode(c_2 publicKey);
}
