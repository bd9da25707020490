/*
 * Runs on the service's handler thread to start a fresh session. It stores the profile mode in
 * preferences and sends it to every listener, stops the current session, and waits for the old
 * thread to end. It then builds a new OvpnSession from service.profile and starts it on a new
 * thread. reconnecting stays true during the teardown, so a stopTunnel call in that window does
 * not stop the service.
 */
package vpn;

import android.content.SharedPreferences;

import util.StringDecoder;

import config.Profile;

public final class RestartTask implements Runnable {
    public final BaseVpnService service;
    public RestartTask(BaseVpnService service)
    {
        this.service= service;
    }

    @Override
    public final void run()
    {
        SharedPreferences prefs = StringDecoder.getPrefs(service);
        Profile profile = service.profile;
        String cmd = profile.mode.toString();
        // Lowercasing with a fixed English locale keeps the stored text independent of the
        // device's language setting.
        cmd = cmd.toLowerCase(java.util.Locale.ENGLISH);
        prefs.edit().putString(PrefKeys.PREFERENCE_KEY, cmd).apply();
        synchronized (FeatureGate.class)
        {
            for (FeatureGate.StatusListener2 p:
                    FeatureGate.listeners)
            {
                // BaseVpnService's own onStatus ignores this text.
                p.onStatus(cmd);
            }
        }

        service.reconnecting = true;
        SessionControl s = service.session;
        if (s != null)
        {
            ((OvpnSession) s).stop(true);
        }

        Thread old;
        synchronized (service.lock) {
            old = service.thread;
            if (old != null) {
                // Interrupts under the lock but joins outside it, so stopTunnel, which takes the
                // same lock to clear thread, is not blocked while this task waits.
                old.interrupt();
            }
        }
        if (old != null) {
            try {
                old.join();
            } catch (InterruptedException e) {
            }
        }
        service.reconnecting = false;
        OvpnSession ss= new OvpnSession(service, service.profile);
        // session is replaced before the new thread is recorded, so onDestroy, which checks thread
        // under the lock, finds the matching session.
        service.session= ss;
        synchronized (service.lock) {
            // Assigned and started under the lock, the same lock onDestroy and stopTunnel use when
            // they read or clear thread.
            service.thread= new Thread(ss, StringDecoder.decode("", ""));
            service.thread.start();
        }
    }
}
