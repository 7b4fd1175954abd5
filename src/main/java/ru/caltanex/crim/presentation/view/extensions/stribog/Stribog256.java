/*
 * Produces a 32-byte digest by running the inherited getDigest with an IV of 64 ones and keeping
 * the first 32 bytes of its result.
 */
package ru.caltanex.crim.presentation.view.extensions.stribog;

/**
 * Java implementation of Stribog 256
 */
public class Stribog256 extends Stribog {
    public final static int IV[] = new int[64];

    static {
        for (int i = 0; i < IV.length; i++) {
            IV[i] = 0x00000001;
        }
    }

    @Override
    protected byte[] engineDigest() {
        byte[] fullhash = getDigest(IV);

        byte[] hash = new byte[32];
        System.arraycopy(fullhash, 0, hash, 0, 32);
        return hash;
    }

}
