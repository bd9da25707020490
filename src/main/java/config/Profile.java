package config;

import java.io.Serializable;

public class Profile implements Serializable {
    public enum Mode {
        UDP,
        TCP
    }

    public Mode mode = Mode.UDP;

    // A profile saved before it had a mode reads as UDP.
    public void afterLoad() {
        if (mode == null) {
            mode = Mode.UDP;
        }
    }
}
