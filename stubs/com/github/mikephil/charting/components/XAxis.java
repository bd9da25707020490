// Stand-in for the MPAndroidChart XAxis (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public int B;
}
