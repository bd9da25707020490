// Stand-in for the MPAndroidChart ViewPortHandler (not on Maven Central): takes GraphFragment's calls; draws nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    public void o(float scale) {
    }

    public void p(float scale) {
    }
}
