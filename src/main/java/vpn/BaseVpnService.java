/*
 * Base Android VPN service that reloads a saved profile on each ordinary start command, reports a
 * connecting state, and hands a RestartTask to its own handler thread, which replaces any running
 * session and its thread. It registers itself as a FeatureGate listener, so states reported there
 * return through onStateChange and reach the subclass's startTunnel, connect and disconnect. A
 * network callback for cellular and Wi-Fi passes resume and network-lost events to the current
 * OvpnSession. The lock field guards the thread field, which also marks whether a session is
 * running. Routes live in two PrefixSet objects and are written into a VpnService.Builder by
 * applyRoutes.
 */
package vpn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.ProxyInfo;
import android.net.VpnService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.util.Base64;

import util.StringDecoder;

import dev.master.jiodubai.R;

import config.Profile;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Vector;

public abstract class BaseVpnService extends VpnService implements FeatureGate.StatusListener2, Handler.Callback, IInterface {
    public static final String BIND_ACTION = StringDecoder.decode("", "");
    public static final String STOP_ACTION = StringDecoder.decode(
            "",
            "");
    public static final String SERVICE_ACTION = StringDecoder.decode("", "");
    public static final String STATUS_ACTION =
            StringDecoder.decode(
                    "",
                    "");
    public static final String REPORT_ACTION =
            StringDecoder.decode("",
                    "");
    public final Vector<String> logBuffer= new Vector<>();
    public final PrefixSet includeRoutes= new PrefixSet();
    /**
     * addRoute puts its entries here, each tagged with its own include flag, which applyRoutes
     * later uses to choose between adding and excluding the route.
     */
    public final PrefixSet excludeRoutes= new PrefixSet();
    public int errorCode;
    /**
     * Guards the thread field, which RestartTask, stopTunnel and onDestroy read and write from
     * different threads.
     */
    public final Object lock= new Object();
    /**
     * Non-null once RestartTask has started a session thread, and reset to null by stopTunnel;
     * onStateChange drops every event while it is null.
     */
    public Thread thread= null;
    public String tunnelName= null;
    public IpPrefix2 pendingPrefix= null;
    public String pendingServer= null;
    public ProxyInfo proxy;

    public Profile profile;
    /**
     * RestartTask holds this true while it tears down the old session, so a stopTunnel call during
     * a restart keeps the service alive.
     */
    public boolean reconnecting= false;

    /**
     * Replaced by RestartTask on every restart and cast to OvpnSession wherever it is used.
     */
    public SessionControl session;
    /**
     * A single background thread, so RestartTask runs from successive start commands execute one
     * after another, never at the same time.
     */
    public HandlerThread handlerThread;
    public Handler handler;
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;

    public final IBinder binder= new ServiceBinder() {};
    @Override
    public IBinder onBind(Intent intent) {
        // Only the bind action receives this service's own binder; any other intent goes to
        // VpnService, which serves the system's VPN binding.
        String action= intent.getAction();
        if (action != null && action.equals(BIND_ACTION)) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread= new HandlerThread(StringDecoder.decode("", ""));
        handlerThread.start();
        handler= new Handler(handlerThread.getLooper());

        connectivityManager = (ConnectivityManager)getSystemService(StringDecoder.decode("", ""));
        // Watches networks offering either transport, so losing or regaining Wi-Fi or mobile data
        // reaches the session.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        networkCallback= new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Reads session once into a local so that a RestartTask replacing it cannot change
                // the object between the null check and the call.
                SessionControl s= session;
                if(s!=null)
                {
                    ((OvpnSession)s).resume();
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                SessionControl s= session;
                if (s != null)
                {
                    OvpnSession os= (OvpnSession)s;
                    // The lost event is posted to the session's own handler rather than being
                    // handled on the callback thread.
                    os.handler.post(new StatePoster(os, SessionControl.SessionState.NETWORK_LOST));
                }
            }
        };
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registers this service once and replays the last reported state to it, under the
        // FeatureGate class lock that also guards the other listener adds, removals and loops
        // shown.
        synchronized (FeatureGate.class) {
            if (!FeatureGate.listeners.contains(this)) {
                FeatureGate.listeners.add(this);
                String n= FeatureGate.lastTunnel;
                if (n != null) {
                    onStateChange(n, FeatureGate.lastDetail, FeatureGate.lastLevel,
                            FeatureGate.lastState, FeatureGate.lastIntent);
                }
            }
        }

        // The bind and stop actions return at once without loading a profile or starting a
        // session; only other intents, including a null one, reach the restart path.
        if (intent != null && BIND_ACTION.equals(intent.getAction())) {
            return START_NOT_STICKY;
        } else if (intent != null && STOP_ACTION.equals(intent.getAction())) {
            return START_REDELIVER_INTENT;
        } else {
            // Any failure while reading or casting the stored profile leaves profile null instead
            // of failing the start command.
            Profile p = null;
            try (FileInputStream fis = openFileInput(StringDecoder.decode("", ""));
                ObjectInputStream in = new ObjectInputStream(fis)) {
                p = (Profile)in.readObject();
                p.afterLoad();
            } catch (Exception x) {
                p = null;
            }
            this.profile= p;
            FeatureGate.postStatus(R.string.building_configration);
            FeatureGate.reportState(StringDecoder.decode("", ""), "", R.string.building_configration, ConnectionState.CONNECTING);

            // startTunnel runs right away with the connecting state, while the session itself is
            // created later, on the handler thread, by RestartTask.
            startTunnel(ConnectionState.CONNECTING, null);

            handler.post(new RestartTask(this));

            return START_STICKY;
        }
    }

    public abstract void startTunnel(ConnectionState status, Intent intent);
    public abstract void connect();
    public abstract void disconnect();

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * Splits the text into an address and a prefix length, resolves the address, casts the first
     * result to Inet6Address and stores it as a 128-bit prefix; a host that cannot be resolved is
     * logged and nothing is added.
     */
    public void addRoute(String s, boolean include)
    {
        String[] parts= s.split(StringDecoder.decode("", ""));
        try
        {
            InetAddress[] addresses= InetAddress.getAllByName(parts[0]);
            Inet6Address address= (Inet6Address)(addresses[0]);
            int len= Integer.parseInt(parts[1]);
            excludeRoutes.prefixes.add(new PrefixSet.NetPrefix(address, len, include));
        }
        catch (UnknownHostException e) {FeatureGate.logError(e);}
    }
    public void addRouteFromSetting(String s, String key)
    {
        // The include flag comes from isRouteValid applied to the key.
        addRoute(s, isRouteValid(key));
    }

    public final boolean isRouteValid(String key)
    {
        // True only for a non-null key that starts with one fixed prefix, equals one fixed value,
        // or equals SERVICE_ACTION.
        return (key != null && (
                key.startsWith(StringDecoder.decode("", "")) ||
                StringDecoder.decode("", "").equals(key) ||
                SERVICE_ACTION.equals(key)
        ));
    }

    @Override
    public void onRevoke()
    {
        // The user is told first, then the session is stopped, then stopTunnel clears the thread
        // and, unless a restart is running, stops the service.
        FeatureGate.notifyUser(R.string.permission_revoked);
        ((OvpnSession)session).stop(false);
        stopTunnel();
    }

    /**
     * Every prefix flagged include is added as a route and every other one is excluded; a prefix
     * the platform rejects is logged and skipped, so one bad entry does not stop the rest from
     * being applied.
     */
    public final void applyRoutes(VpnService.Builder b, PrefixSet ps)
    {
        for (PrefixSet.NetPrefix p: ps.getByFlag(true))
        {
            try {
                b.addRoute(p.toIpPrefix());
            } catch (UnknownHostException|IllegalArgumentException e) {
                FeatureGate.logWarning(getString(R.string.route_rejected) + p + " " + e.getLocalizedMessage());
            }
        }
        for (PrefixSet.NetPrefix p: ps.getByFlag(false))
        {
            try {
                b.excludeRoute(p.toIpPrefix());
            } catch (UnknownHostException|IllegalArgumentException  e) {
                FeatureGate.logWarning(getString(R.string.route_rejected) + p + " " + e.getLocalizedMessage());
            }
        }

    }

    public void sendToClient(String message)
    {
        if (session != null)
        {
            // The text is converted to bytes, Base64-encoded and posted to the session's handler,
            // so the actual send happens on that session's thread; with no session nothing is
            // sent.
            message= Base64.encodeToString(message.getBytes(Charset.forName(StringDecoder.decode("", ""))), Base64.DEFAULT);
            OvpnSession s= (OvpnSession)session;
            s.handler.post(new MessagePoster(s, message));
        }
    }
    @Override
    public boolean handleMessage(Message msg)
    {
        // Runs the message's Runnable, if it has one, on the thread handling the message and
        // reports it as handled; messages without a callback are left to other handling.
        Runnable runnable= msg.getCallback();
        if (runnable != null)
        {
            runnable.run();
            return true;
        }
        return false;
    }


    public final void stopTunnel()
    {
        boolean stop;
        synchronized (lock)
        {
            // Clearing thread first makes onStateChange ignore any later events.
            this.thread= null;
        }
        SharedPreferences prefs= StringDecoder.getPrefs(this);
        // Writing null to SharedPreferences removes the key that RestartTask writes the profile
        // mode under.
        prefs.edit().putString(PrefKeys.PREFERENCE_KEY, null).apply();
        stop= !reconnecting;


        if(stop)
        {
            // Passing false leaves the foreground notification in place while the service stops.
            stopForeground(false);
            this.stopSelf();

            synchronized (FeatureGate.class)
            {
                FeatureGate.listeners.remove(this);
            }
        }
    }

    @Override
    public void onStatus(String string)
    { }

    @Override
    public void onStateChange(String tunnelName, String tunnelTemplate, int stringCode,
                              ConnectionState level, Intent intent)
    {
        // Events that arrive while no session thread exists are dropped.
        if (thread == null) {
            return;
        }
        // A connected state calls connect and then still reaches startTunnel; a stopped state
        // calls disconnect and returns without calling startTunnel.
        if (level == ConnectionState.CONNECTED) {
            connect();
        } else if (level == ConnectionState.STOPPED) {
            disconnect();
            return;
        }
        startTunnel(level, intent);
    }

    @Override
    public void onDestroy()
    {
        synchronized (lock)
        {
            // The session is stopped only while a thread is recorded, checked under the same lock
            // RestartTask uses when it assigns the thread.
            if (thread != null) ((OvpnSession)session).stop(true);
        }
        synchronized (FeatureGate.class)
        {
            FeatureGate.listeners.remove(this);
        }

        if(connectivityManager!=null)
        {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        // quitSafely lets tasks already queued on the handler thread, such as a pending
        // RestartTask, finish before the looper ends.
        handlerThread.quitSafely();
    }
}
