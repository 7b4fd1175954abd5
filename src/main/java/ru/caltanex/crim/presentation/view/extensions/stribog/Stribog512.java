package ru.caltanex.crim.presentation.view.extensions.stribog;

/**
 * Java implementation of Stribog 512
 */
public class Stribog512 extends Stribog {
    /**
     * All 64 entries are 0.
     */
    public final static int IV[] = new int[64];

    @Override
    protected byte[] engineDigest() {
        // Each call returns 64 bytes and clears the buffered input.
        return getDigest(IV);
    }

}
