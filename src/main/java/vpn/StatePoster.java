/*
 * Runnable that carries one session state to OvpnSession.onSessionState, so the delivery can be
 * posted to run later.
 */
package vpn;

public class StatePoster implements Runnable {
    public final OvpnSession session;
    public final SessionControl.SessionState state;

    public StatePoster(OvpnSession session, SessionControl.SessionState state) {
        this.session = session;
        this.state = state;
    }

    @Override
    public void run() {
        session.onSessionState(state);
    }
}
