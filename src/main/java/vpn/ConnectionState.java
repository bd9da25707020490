/*
 * Connection states passed to FeatureGate listeners; FeatureGate.isActive treats only CONNECTED as
 * active.
 */
package vpn;

public enum ConnectionState {
    CONNECTED,
    WAITING,
    CONNECTING,
    RECONNECTING,
    NETWORK_LOST,
    STOPPED,
    RESUMING,
    REVOKED,
    ERROR,
    DISCONNECTED
}
