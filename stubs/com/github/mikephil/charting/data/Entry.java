// Stand-in for the MPAndroidChart Entry (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.data;

public class Entry {
    private final float y;

    /**
     * Drops x, which MPAndroidChart's Entry keeps for getX.
     */
    public Entry(float x, float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
