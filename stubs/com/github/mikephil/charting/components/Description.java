// Stand-in for the MPAndroidChart Description (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
