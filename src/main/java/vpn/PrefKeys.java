package vpn;

import util.StringDecoder;

public class PrefKeys {
    public static final String PREFERENCE_KEY;
    static
    {
        StringDecoder.decode("", "");
        String prefKey= StringDecoder.decode("", "");
        PREFERENCE_KEY= prefKey;
        StringDecoder.decode("", "");
    }
}
