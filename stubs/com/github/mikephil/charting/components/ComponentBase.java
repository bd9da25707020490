// Stand-in for the MPAndroidChart ComponentBase (not on Maven Central): keeps what GraphFragment sets; draws nothing.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    public boolean a = true;
    public Typeface d;
    public int f;

    public void a(float size) {
    }
}
