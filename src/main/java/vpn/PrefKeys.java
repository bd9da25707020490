/*
 * Holds one preference key, set once when the class loads; RestartTask writes the profile mode
 * under it and stopTunnel clears it.
 */
package vpn;

import util.StringDecoder;

public class PrefKeys {
    public static final String PREFERENCE_KEY;
    static
    {
        StringDecoder.decode("", "");
        PREFERENCE_KEY= StringDecoder.decode("", "");
        StringDecoder.decode("", "");
    }
}
