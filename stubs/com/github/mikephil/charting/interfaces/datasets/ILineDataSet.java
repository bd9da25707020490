// Stand-in for the MPAndroidChart ILineDataSet (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
    /**
     * The only member kept here; the library's ILineDataSet declares many more.
     */
    int getEntryCount();
}
