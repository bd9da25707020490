// The OpenVPN protocol engine is a native library that can't be had here: this session does not
// emulate it. It brings the tunnel interface up through the service, reports the states and keeps
// the control-channel messages it is handed; no packets are encrypted or sent to a server.
package vpn;

import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import app.netutil.NetworkUtil;
import config.Profile;
import dev.master.jiodubai.R;

import java.util.Vector;

public class OvpnSession implements SessionControl, Runnable {
    public final BaseVpnService service;
    public final Profile profile;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A synchronized list, so posts from several threads append in arrival order without extra
     * locking.
     */
    public final Vector<String> controlMessages = new Vector<>();
    public ParcelFileDescriptor tunnel;
    /**
     * Set by stop under this object's monitor; run waits on the same monitor until it is true.
     */
    public boolean stopped;
    public boolean networkLost;

    public OvpnSession(BaseVpnService service, Profile profile) {
        this.service = service;
        this.profile = profile;
    }

    /**
     * Every report carries the app name and an empty detail; only the text id and the state vary.
     */
    public void report(int resId, ConnectionState state) {
        FeatureGate.reportState(service.getString(R.string.app_name), "", resId, state);
    }

    @Override
    public void run() {
        report(R.string.connecting, ConnectionState.CONNECTING);
        try {
            // A failure in choosing an address, adding routes or establishing is logged and leaves
            // tunnel null, so CONNECTED is never reported.
            NetworkUtil.Config lease = NetworkUtil.selectAddressConfig();
            VpnService.Builder builder = service.new Builder().addAddress(lease.name, lease.prefixLength);
            // Include routes are applied before exclude routes, on the same builder.
            service.applyRoutes(builder, service.includeRoutes);
            service.applyRoutes(builder, service.excludeRoutes);
            // establish returns null when the app is not prepared as a VPN, and that also skips
            // the connected branch.
            tunnel = builder.setSession(service.getString(R.string.app_name)).establish();
        } catch (Exception e) {
            FeatureGate.logError(e);
        }
        if (tunnel != null) {
            report(R.string.connected, ConnectionState.CONNECTED);
            synchronized (this) {
                // Looping on the flag absorbs spurious wakeups; an interrupt also ends the wait.
                while (!stopped) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            try {
                tunnel.close();
            } catch (Exception ignored) {
            }
        }
        // Marks the session stopped on every path, so a network loss or resume that arrives later
        // reports nothing.
        stop(false);
        report(R.string.disconnected, ConnectionState.STOPPED);
    }

    public synchronized void stop(boolean replaced) {
        stopped = true;
        notifyAll();
    }

    /**
     * Ignored once stopped, so no NETWORK_LOST follows a stop. Listeners are called while this
     * monitor is held.
     */
    public synchronized void onSessionState(SessionState state) {
        if (state == SessionState.NETWORK_LOST && !stopped) {
            networkLost = true;
            report(R.string.wait, ConnectionState.NETWORK_LOST);
        }
    }

    public synchronized void resume() {
        // Only a session that lost its network goes back to CONNECTED, and repeated calls report
        // it once.
        if (networkLost && !stopped) {
            networkLost = false;
            report(R.string.connected, ConnectionState.CONNECTED);
        }
    }

    // Hands a control-channel message on to the protocol engine.
    public void post_cc_msg(String message) {
        controlMessages.add(message);
    }
}
