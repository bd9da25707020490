// Stand-in for the MPAndroidChart LineDataSet (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public int z;
    public float E;
    public boolean y;
    public boolean j;
    public int v;
    public int w;
    public int B;
    public boolean H;
    public int r;
    private final List<Entry> entries;

    /**
     * Ignores label, which MPAndroidChart's LineDataSet keeps as the set's label.
     */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public void h0(float width) {
    }

    public void j0(float radius) {
    }

    public void e0(int color) {
    }

    public void i0(int color) {
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }
}
