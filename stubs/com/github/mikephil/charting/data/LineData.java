// Stand-in for the MPAndroidChart LineData (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    public List<ILineDataSet> i;

    public LineData() {
        i = new ArrayList<>();
    }

    public LineData(List<ILineDataSet> dataSets) {
        i = new ArrayList<>(dataSets);
    }

    public boolean i(int index) {
        if (index < 0 || index >= i.size()) {
            return false;
        }
        i.remove(index);
        return true;
    }

    public void a() {
    }

    public void b(ILineDataSet set) {
    }
}
