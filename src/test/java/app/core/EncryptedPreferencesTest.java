/*
 * Checks that EncryptedPreferences returns the caller's default instead of failing when a stored
 * value has the wrong type, is not valid cipher text, or is absent.
 */
package app.core;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {
    @Test
    public void unreadableValuesGiveDefaults() {
        EncryptedPreferences p = new EncryptedPreferences(RuntimeEnvironment.getApplication());
        p.edit().putString("k", "abc").commit();
        // Written through the raw prefs under an encrypted key, so the key resolves but the value
        // can't be decrypted.
        p.prefs.edit().putString(EncryptedPreferences.encrypt("raw"), "not a cipher").commit();
        assertEquals(7, p.getInt("k", 7));
        assertEquals(7L, p.getLong("k", 7L));
        assertEquals(7f, p.getFloat("k", 7f), 0);
        assertTrue(p.getBoolean("k", true));
        assertEquals("d", p.getString("raw", "d"));
        assertEquals(7f, p.getFloat("none", 7f), 0);
    }
}
