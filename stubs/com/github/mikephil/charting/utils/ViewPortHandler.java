// Stand-in for the MPAndroidChart ViewPortHandler (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float minScaleX;
    private float minScaleY;

    public void o(float scale) {
        minScaleX = scale;
    }

    public void p(float scale) {
        minScaleY = scale;
    }
}
