/*
 * Reads and writes app settings through an EncryptedPreferences store built from a Context, shared
 * through a lazily created singleton. The constructor fills the static prefs and editor fields.
 * Each getter reads one key from prefs with a default of false, "" or 0. Each setter writes
 * through the shared editor and calls apply().
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import util.StringDecoder;

public class PrefsManager {
    public static final String UDP_MODE = "udp_mode";
    public final String label = StringDecoder.decode("", "");
    public static PrefsManager instance;
    /**
     * Static, so every instance shares it; each constructor run replaces it, along with editor,
     * with a store built from the newest context.
     */
    public static EncryptedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public Context context;

    static {
        StringDecoder.decode("", "");
    }

    // Appends one decoded piece per character of the input
    public static String mapChars(String input) { StringBuilder m = new StringBuilder(); for (int i = 0; i < input.length(); i++) { m.append(StringDecoder.decode("", "")); } return m.toString(); }
    
    public PrefsManager(Context context) {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        this.context = context;
        prefs = new EncryptedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * Once instance exists, later calls ignore their context argument and return the first
     * instance.
     */
    public static PrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return prefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public String getToken() {
        return prefs.getString(StringDecoder.decode("", ""), "");
    }

    public String getName() {
        return prefs.getString(StringDecoder.decode("", ""), "");
    }

    /**
     * Strips every occurrence of the decoded substring from the stored value; an absent key gives
     * "".
     */
    public String getDisplayName() {
        String nm = prefs.getString(StringDecoder.decode("", ""), "");
        return nm.replace(StringDecoder.decode("", ""), "");
    }

    public String getServer() {
        return prefs.getString(StringDecoder.decode("", ""), "");
    }

    public String getRegion() {
        return prefs.getString(StringDecoder.decode("", ""), "");
    }

    /**
     * Returns 0 when the key has never been stored.
     */
    public int getCount() {
        return prefs.getInt(StringDecoder.decode("", ""), 0);
    }

    public String getSession() {
        return prefs.getString(StringDecoder.decode("", ""), "");
    }

    public boolean isFirstRun() {
        return prefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public boolean isNightMode() {
        return prefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * The one getter whose key is a plain constant, so other code can use UDP_MODE to reach the
     * same entry.
     */
    public boolean isUdpMode() {
        return prefs.getBoolean(UDP_MODE, false);
    }

    public boolean isSyncEnabled() {
        return prefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Per the SharedPreferences.Editor contract, apply() commits the change without returning a
     * success result.
     */
    public void setEnabled(boolean enable) {
        editor.putBoolean(StringDecoder.decode("", ""), enable).apply();
    }

    public void setToken(String token) {
        editor.putString(StringDecoder.decode("", ""), token).apply();
    }

    public void setName(String name) {
        editor.putString(StringDecoder.decode("", ""), name).apply();
    }

    public void setDisplayName(String displayName) {
        editor.putString(StringDecoder.decode("", ""), displayName).apply();
    }

    public void setServer(String server) {
        editor.putString(StringDecoder.decode("", ""), server).apply();
    }

    public void setCount(int count) {
        editor.putInt(StringDecoder.decode("", ""), count).apply();
    }
}
