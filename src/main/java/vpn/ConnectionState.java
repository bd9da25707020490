package vpn;

// The code reads the ordinals: 0 starts the connection, 5 tears it down, 9 reads as "disconnected".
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
