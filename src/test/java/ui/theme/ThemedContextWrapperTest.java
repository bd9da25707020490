/*
 * Checks ThemedContextWrapper: built with theme id 0 it uses Theme_AppCompat_Light, and setTheme
 * switches it to the floating master_dialog style. Views inflated through LayoutInflater.from keep
 * the wrapper as their context.
 */
package ui.theme;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dev.master.jiodubai.R;

@RunWith(RobolectricTestRunner.class)
public class ThemedContextWrapperTest {
    /**
     * Resolves windowIsFloating through the context's theme; a nonzero data value means the
     * boolean attribute is true.
     */
    static boolean floating(Context c) {
        TypedValue v = new TypedValue();
        c.getTheme().resolveAttribute(android.R.attr.windowIsFloating, v, true);
        return v.data != 0;
    }

    @Test
    public void themeAndInflater() {
        ThemedContextWrapper w = new ThemedContextWrapper(RuntimeEnvironment.getApplication(), 0);
        assertFalse(floating(w));
        assertEquals(R.style.Theme_AppCompat_Light, w.themeResId);
        w.setTheme(R.style.master_dialog);
        assertTrue(floating(w));
        assertSame(w, LayoutInflater.from(w).inflate(R.layout.network_item, null).getContext());
    }
}
