// Stand-in for the MPAndroidChart LimitLine (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public class LimitLine extends ComponentBase {
    public DashPathEffect l;
    public int m;
    public int i;

    /**
     * Drops limit and label, which MPAndroidChart's LimitLine keeps.
     */
    public LimitLine(float limit, String label) {
    }

    public void b(float width) {
    }
}
