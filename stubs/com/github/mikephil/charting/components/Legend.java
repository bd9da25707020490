// Stand-in for the MPAndroidChart Legend (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public int h;
    public int i;
    public int j;
    public boolean k;
}
