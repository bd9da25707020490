// Stand-in for the MPAndroidChart AxisBase (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    public int h;
    public boolean n = true;
    public boolean o = true;
    public boolean p = true;
    private int labelCount;
    private boolean forceLabels;
    private int axisLineColor;
    private int dashLength;
    private int dashSpace;
    private int dashPhase;

    public void h(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void g(int color) {
        axisLineColor = color;
    }

    public void c(int length, int space, int phase) {
        dashLength = length;
        dashSpace = space;
        dashPhase = phase;
    }
}
