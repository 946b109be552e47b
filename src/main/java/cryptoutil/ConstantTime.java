/*
 * Compares byte arrays with a loop that always scans every byte, OR-ing XOR differences; only a
 * length mismatch returns early.
 */
package cryptoutil;

public class ConstantTime {
    public static boolean equalBytes(byte[] b1, byte[] b2) {
        if (b1.length != b2.length) {
            return false;
        }

        int result = 0;
        for (int i = 0; i < b1.length; i++) {
            result |= b1[i] ^ b2[i];
        }

        return result == 0;
    }

    private ConstantTime() {
    }
}
