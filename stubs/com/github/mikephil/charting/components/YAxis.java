// Stand-in for the MPAndroidChart YAxis (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
    public float x;
    public boolean w;
    public float y;
    public float z;
    public List<LimitLine> r = new ArrayList<>();
    public boolean s;
}
