// Stand-in for the MPAndroidChart AxisBase (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    public int h;
    public boolean n = true;
    public boolean o = true;
    public boolean p = true;

    public void h(int count, boolean force) {
    }

    public void g(int color) {
    }

    public void c(int length, int space, int phase) {
    }
}
