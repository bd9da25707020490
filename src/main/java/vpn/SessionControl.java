/*
 * Interface with no methods, holding only the session event enum.
 */
package vpn;

public interface SessionControl {
    enum SessionState {
        NETWORK_LOST
    }
}
