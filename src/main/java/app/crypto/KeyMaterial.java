package app.crypto;

import org.bouncycastle.crypto.params.c_2;
import org.bouncycastle.util.a_2;

/**
 * Holds parameters together with encoded bytes.
 */
public class KeyMaterial
{
    private final c_2 parameters;
    private final byte[] encodedData;

    public KeyMaterial(c_2 parameters, byte[] encodedData)
    {
        this.parameters = parameters;
        // Both the incoming array and the returned one pass through a_2.p, and the field itself is
        // never handed out.
        this.encodedData = a_2.p(encodedData);
    }

    public c_2 getParameters()
    {
        return parameters;
    }

    public byte[] getEncodedData()
    {
        return a_2.p(encodedData);
    }
}
