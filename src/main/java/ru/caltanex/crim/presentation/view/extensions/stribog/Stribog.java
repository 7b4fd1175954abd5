package ru.caltanex.crim.presentation.view.extensions.stribog;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import org.bouncycastle.crypto.CryptoServicePurpose;
import org.bouncycastle.crypto.digests.GOST3411_2012Digest;
import org.bouncycastle.util.Memoable;

/**
 * Base of the Stribog (GOST R 34.11-2012) digests. Bytes go in and come out in the order the
 * standard writes its vectors, most significant byte first, so a byte string is reversed before
 * hashing and the digest after it to get the usual byte-order hash.
 */
public abstract class Stribog extends MessageDigest {

    /**
     * The whole input is buffered, because it has to be reversed before hashing. Memory grows with
     * the input.
     */
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();

    public Stribog() {
        super("Stribog");
    }

    @Override
    protected void engineUpdate(byte input) {
        message.write(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        message.write(input, offset, len);
    }

    @Override
    protected void engineReset() {
        message.reset();
    }

    /**
     * Hashes the input given so far from the 64-entry iv and returns the 64-byte result; the
     * input is then cleared, as a finished digest requires.
     */
    protected byte[] getDigest(int[] iv) {
        byte[] start = new byte[64];
        for (int i = 0; i < start.length; i++) {
            // The cast keeps the low 8 bits of each int.
            start[i] = (byte) iv[i];
        }
        // The digest is named "Stribog" and fixed to 64 bytes. Its state cannot be copied, so
        // nothing that needs a Memoable copy of it works.
        GOST3411_2012Digest digest = new GOST3411_2012Digest(start, CryptoServicePurpose.ANY) {
            @Override
            public String getAlgorithmName() {
                return "Stribog";
            }

            @Override
            public int getDigestSize() {
                return 64;
            }

            @Override
            public Memoable copy() {
                throw new UnsupportedOperationException();
            }
        };
        byte[] input = reverse(message.toByteArray());
        // The buffer is cleared before hashing, so the next digest starts empty even if hashing
        // throws.
        engineReset();
        digest.update(input, 0, input.length);
        byte[] hash = new byte[64];
        digest.doFinal(hash, 0);
        return reverse(hash);
    }

    /**
     * Returns a new array and leaves the argument untouched. {1, 2, 3} gives {3, 2, 1}, and an
     * empty array gives an empty one.
     */
    private static byte[] reverse(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }
}
