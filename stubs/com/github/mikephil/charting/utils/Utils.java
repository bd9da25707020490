// Stand-in for the MPAndroidChart Utils (not on Maven Central): takes GraphFragment's calls; draws nothing.
package com.github.mikephil.charting.utils;

public final class Utils {
    private Utils() {
    }

    public static float c(float dp) {
        return dp * 1f;
    }
}
