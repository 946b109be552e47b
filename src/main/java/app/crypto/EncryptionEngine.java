/*
 * Contract for a byte-array cipher whose direction and key are set by init before encrypt or
 * decrypt.
 */
package app.crypto;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.CipherParameters;

public interface EncryptionEngine
{
    byte[] encrypt(byte[] input);

    byte[] decrypt(byte[] data) throws InvalidCipherTextException;

    void init(boolean forEncryption, CipherParameters privKey);
}
