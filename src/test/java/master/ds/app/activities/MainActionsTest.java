/*
 * Drives OpenVPNClient's user actions under Robolectric: the mode toggle, the server spinner, the
 * connection-mode buttons, the menu dialogs, the feature dialog, a remote alert fetched from a
 * local HTTP server, the crash handler and the network rows. Results are read back from the
 * activity's encrypted preferences through the key K, while a change listener records what each
 * write leaves under K. The default uncaught-exception handler is saved and restored, because the
 * activity replaces it.
 */
package master.ds.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import app.core.PrefsManager;
import app.network.NetworkServerAdapter;
import dev.master.jiodubai.R;
import util.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {
    /**
     * Key read back after each action; it is also the JSON field that holds a network's operator.
     */
    static final String K = StringDecoder.decode("", "");
    ActivityController<OpenVPNClient> ctl;
    OpenVPNClient a;
    /**
     * Captured when the test object is built, before any activity installs its own handler.
     */
    Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    List<String> writes = new ArrayList<>();
    /**
     * Records the string under K after every preference change, whatever key changed, so the order
     * of writes can be checked.
     */
    SharedPreferences.OnSharedPreferenceChangeListener watch = (p, k) -> writes.add(a.securePrefs.getString(K, null));

    void open() {
        // served calls open more than once, so an earlier activity is destroyed first.
        if (ctl != null) ctl.destroy();
        ctl = Robolectric.buildActivity(OpenVPNClient.class).setup();
        a = ctl.get();
        // Lets posted startup work finish before the listener is attached, so startup writes are
        // not recorded.
        ShadowLooper.idleMainLooper();
        a.securePrefs.registerOnSharedPreferenceChangeListener(watch);
    }

    @After
    public void close() {
        ctl.destroy();
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    AlertDialog menu(int id) {
        // Menu item ids here are the string resource ids of their titles.
        shadowOf(a).clickMenuItem(id);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog d) {
        // Idles the main looper so work posted by the click runs before the test continues.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    int mode() {
        return ((NetworkServerAdapter) a.serverSpinner.getAdapter()).mode;
    }

    @Test
    public void modeToggleSwapsLists() {
        open();
        // Stores position 2 under K beforehand; the toggle must restore that selection in the
        // swapped list.
        a.securePrefs.edit().putInt(K, 2).commit();
        a.modeToggle.performClick();
        assertEquals(1, mode());
        assertEquals(2, a.serverSpinner.getSelectedItemPosition());
        // The first toggle switches the adapter to mode 1 and turns UDP mode on; the second
        // switches both back.
        assertTrue(a.prefsManager.isUdpMode());
        a.modeToggle.performClick();
        assertEquals(0, mode());
        assertFalse(a.prefsManager.isUdpMode());
    }

    @Test
    public void choosingServerStoresIt() {
        open();
        AdapterView.OnItemSelectedListener l = a.serverSpinner.getOnItemSelectedListener();
        writes.clear();
        // Selecting position 1 must write the position as text and then that server's first field,
        // in that order.
        l.onItemSelected(a.serverSpinner, null, 1, 1);
        assertEquals(Arrays.asList("1", a.serverList.get(1)[0]), writes);
        assertEquals(a.serverList.get(1)[0], a.prefsManager.getServer());
        assertEquals(View.VISIBLE, a.extraSettingsView.getVisibility());
        // Position 99 is past the end of the list: nothing is written and the extra settings are
        // hidden.
        l.onItemSelected(a.serverSpinner, null, 99, 99);
        assertEquals(2, writes.size());
        assertEquals(View.GONE, a.extraSettingsView.getVisibility());
    }

    @Test
    public void connectionModeButtons() {
        open();
        // The websocket button stores 1 and shows the websocket layout; the direct button stores 0
        // and hides it.
        a.findViewById(R.id.ssl_websocket_btn).performClick();
        assertEquals(1, a.securePrefs.getInt(K, -1));
        assertEquals(View.VISIBLE, a.websocketLayout.getVisibility());
        a.findViewById(R.id.ssl_direct_btn).performClick();
        assertEquals(0, a.securePrefs.getInt(K, -1));
        assertEquals(View.GONE, a.websocketLayout.getVisibility());
    }

    @Test
    public void customSettingsStoredEncrypted() {
        open();
        AlertDialog d = menu(R.string.custom_settings);
        // The dialog's view holds two text fields, filled here with a host and a port.
        ViewGroup fields = (ViewGroup) shadowOf(d).getView();
        ((TextView) fields.getChildAt(0)).setText("proxy.host");
        ((TextView) fields.getChildAt(1)).setText("8443");
        writes.clear();
        click(d);
        // The two fields are saved host first, then port.
        assertEquals(Arrays.asList("proxy.host", "8443"), writes);
        assertEquals("8443", a.securePrefs.getString(K, null));
        Map<String, ?> raw = a.getSharedPreferences("secure_prefs", 0).getAll();
        // The raw file under secure_prefs must hold neither K nor the port in plain form.
        assertFalse(raw.containsKey(K) || raw.containsValue("8443"));
    }

    @Test
    public void featureDialogSetsFlag() {
        open();
        // Option 0 must set the flag and show the feature layout; option 1 must clear it and hide
        // the layout; each choice closes the dialog. The default passed to getBoolean is the
        // opposite of the expected value, so a missing write fails.
        for (int i = 0; i < 2; i++) {
            shadowOf(a).clickMenuItem(R.string.feature);
            Dialog d = ShadowDialog.getLatestDialog();
            ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i).performClick();
            assertEquals(i == 0, a.securePrefs.getBoolean(K, i != 0));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, a.featureLayout.getVisibility());
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void clearDataConfirms() {
        open();
        AlertDialog ask = menu(R.string.clear_data);
        click(ask);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the first dialog opens a second one in the master_dialog theme instead of
        // clearing at once.
        assertNotSame(ask, confirm);
        assertTrue(confirm.isShowing());
        assertEquals(R.style.master_dialog, ((ContextThemeWrapper) confirm.getContext()).getThemeResId());
        click(confirm);
    }

    @Test
    public void settingsFileAndReset() {
        open();
        click(menu(R.string.open_settings));
        // Open settings starts an activity as a new task.
        assertNotEquals(0, shadowOf(a).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        click(menu(R.string.pick_file));
        // Pick file asks for a result with request code 12.
        assertEquals(12, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // A stored UDP flag gives reset something to clear; afterwards the store must be empty and
        // a toast shown.
        a.securePrefs.edit().putBoolean(PrefsManager.UDP_MODE, true).commit();
        click(menu(R.string.reset));
        assertTrue(a.securePrefs.getAll().isEmpty());
        assertNotNull(ShadowToast.getLatestToast());
    }

    AlertDialog served(String body) throws Exception {
        // The activity fetches its config from this fixed port, so stopping the server in finally
        // frees the port for the next call.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        CountDownLatch done = new CountDownLatch(1);
        s.createContext("/config.json", x -> {
            byte[] b = body.getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
            // Counted down only after the answer is sent, so the await confirms the activity
            // fetched the config.
            done.countDown();
        });
        s.start();
        try {
            open();
            assertTrue(done.await(5, TimeUnit.SECONDS));
            // Polls for about 0.5 s and returns null if no dialog appears.
            for (int i = 0; i < 25 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            return ShadowAlertDialog.getLatestAlertDialog();
        } finally {
            s.stop(0);
        }
    }

    @Test
    public void remoteAlertShowsAndCloses() throws Exception {
        // show false must bring up no dialog.
        assertNull(served("{\"show\":false,\"message\":\"Update\"}"));
        AlertDialog d = served("{\"show\":true,\"message\":\"Update\"}");
        assertEquals("Update", shadowOf(d).getMessage());
        // show true gives a dialog that can't be cancelled, and its positive button finishes the
        // activity.
        assertFalse(shadowOf(d).isCancelable());
        click(d);
        assertTrue(a.isFinishing());
    }

    @Test
    public void crashOpensTrace() {
        open();
        // The handler the activity installed must start ExceptionActivity carrying the trace.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), i.getComponent().getClassName());
        ExceptionActivity e = Robolectric.buildActivity(ExceptionActivity.class, i).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) e.findViewById(android.R.id.content)).getChildAt(0);
        // The trace is the first child of the first child of the content's root view.
        String shown = ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString();
        // It must name the exception and this test method, which appears in the stack trace.
        assertTrue(shown.contains("IllegalStateException: boom") && shown.contains("crashOpensTrace"));
    }

    @Test
    public void networkRowsShowOperators() throws Exception {
        open();
        NetworkServerAdapter n = (NetworkServerAdapter) a.serverSpinner.getAdapter();
        FrameLayout p = new FrameLayout(a);
        assertTrue(n.getCount() > 0);
        for (int i = 0; i < n.getCount(); i++) {
            // Each row shows the network's operator under K in full, plus a first label that is a
            // non-empty prefix of it.
            String op = a.networkList.get(i).getString(K);
            View row = n.getView(i, null, p);
            assertEquals(op, ((TextView) row.findViewById(R.id.networks)).getText().toString());
            String first = ((TextView) row.findViewById(R.id.network_textview)).getText().toString();
            assertTrue(!first.isEmpty() && op.startsWith(first));
        }
        // A network object with no fields must give an empty operator text rather than an error.
        View row = new NetworkServerAdapter(a, List.of(new JSONObject())).getView(0, null, p);
        assertEquals("", ((TextView) row.findViewById(R.id.networks)).getText().toString());
    }
}
