package app.crypto;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.util.Arrays;

/**
 * Holds parameters together with encoded bytes.
 */
public class KeyMaterial
{
    private final AsymmetricKeyParameter parameters;
    private final byte[] encodedData;

    public KeyMaterial(AsymmetricKeyParameter parameters, byte[] encodedData)
    {
        this.parameters = parameters;
        // Both the incoming array and the returned one pass through Arrays.clone, and the field itself is
        // never handed out.
        this.encodedData = Arrays.clone(encodedData);
    }

    public AsymmetricKeyParameter getParameters()
    {
        return parameters;
    }

    public byte[] getEncodedData()
    {
        return Arrays.clone(encodedData);
    }
}
