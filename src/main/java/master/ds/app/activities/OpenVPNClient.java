package master.ds.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;

import app.archive.AdapterToggleListener;
import app.archive.AddressPool;
import app.archive.AlertCallback;
import app.archive.ClearDataDialogListener;
import app.archive.ClientHolder;
import app.archive.ConnectionModeListener;
import app.archive.ConnectionTimer;
import app.archive.DisableFeatureListener;
import app.archive.EnableFeatureListener;
import app.archive.FilePickListener;
import app.archive.OpenSettingsListener;
import app.archive.ResetListener;
import app.archive.SaveSettingsListener;
import app.archive.ServerSelectListener;
import app.core.EncryptedPreferences;
import app.core.PrefsManager;
import app.core.RemoteConfigTask;
import app.network.NetworkServerAdapter;
import base.BaseActivity;
import dev.master.jiodubai.R;
import master.ds.app.fragment.GraphFragment;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;
import vpn.FeatureGate;

public class OpenVPNClient extends BaseActivity {
    public static final int VPN_REQUEST = 1;

    public CompoundButton modeToggle;
    public Spinner serverSpinner;
    public RadioGroup connectionMode;
    public EncryptedPreferences securePrefs;
    public SharedPreferences.Editor prefsEditor;
    public PrefsManager prefsManager;
    public List<String[]> serverList = new ArrayList<>();
    public List<JSONObject> networkList = new ArrayList<>();
    public TextView statusText;
    public TextView timerText;
    public CircularProgressBar progressBar;
    public View websocketLayout;
    public View featureLayout;
    public View extraSettingsView;
    public AddressPool addressPool;
    public ClientHolder holder;
    public Timer timer;
    public Intent serviceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        prefsManager = new PrefsManager(this);
        securePrefs = PrefsManager.prefs;
        prefsEditor = securePrefs.edit();
        holder = new ClientHolder(this);

        modeToggle = findViewById(R.id.mode_toggle);
        serverSpinner = findViewById(R.id.server_spinner);
        connectionMode = findViewById(R.id.connection_mode);
        statusText = findViewById(R.id.status_text);
        timerText = findViewById(R.id.timer_text);
        progressBar = findViewById(R.id.progress_bar);
        websocketLayout = findViewById(R.id.websocket_layout);
        featureLayout = findViewById(R.id.feature_layout);
        extraSettingsView = findViewById(R.id.extra_settings);

        loadLists();
        NetworkServerAdapter adapter = new NetworkServerAdapter(this, (ArrayList<String[]>) serverList);
        NetworkServerAdapter fallbackAdapter = new NetworkServerAdapter(this, networkList);
        AdapterToggleListener toggleListener = new AdapterToggleListener(this, adapter, fallbackAdapter);
        modeToggle.setChecked(prefsManager.isUdpMode());
        modeToggle.setOnClickListener(toggleListener);
        toggleListener.onClick(modeToggle);
        serverSpinner.setOnItemSelectedListener(new ServerSelectListener(this));
        connectionMode.setOnCheckedChangeListener(new ConnectionModeListener(this));
        findViewById(R.id.connect_btn).setOnClickListener(v -> onConnectPressed());

        getFragmentManager().beginTransaction().add(R.id.graph_container, new GraphFragment()).commit();

        addressPool = new AddressPool(this);
        FeatureGate.addListener(addressPool);
        new RemoteConfigTask(this, new AlertCallback(this)).fetch();
    }

    // The server and network lists shipped in res/raw/servers.json.
    public void loadLists() {
        try (InputStream in = getResources().openRawResource(R.raw.servers)) {
            JSONObject root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONArray servers = root.getJSONArray("servers");
            for (int i = 0; i < servers.length(); i++) {
                JSONArray server = servers.getJSONArray(i);
                String[] values = new String[server.length()];
                for (int j = 0; j < values.length; j++) {
                    values[j] = server.getString(j);
                }
                serverList.add(values);
            }
            JSONArray networks = root.getJSONArray("networks");
            for (int i = 0; i < networks.length(); i++) {
                networkList.add(networks.getJSONObject(i));
            }
        } catch (Exception e) {
            showMessage(String.valueOf(e));
        }
    }

    @Override
    protected void onDestroy() {
        FeatureGate.listeners.remove(addressPool);
        stopTimer();
        super.onDestroy();
    }

    public void onModeToggled(boolean udpMode) {
        prefsEditor.putBoolean(PrefsManager.UDP_MODE, udpMode).apply();
    }

    public void setControlsEnabled(boolean enabled) {
        modeToggle.setEnabled(enabled);
        serverSpinner.setEnabled(enabled);
        for (int i = 0; i < connectionMode.getChildCount(); i++) {
            connectionMode.getChildAt(i).setEnabled(enabled);
        }
    }

    public void onConnected() {
        stopTimer();
        timer = new Timer();
        timer.schedule(new ConnectionTimer(this), 0, 1000);
    }

    // A status message came with the state: the timer stops once the tunnel is down.
    public void onStatusMessage() {
        if (!FeatureGate.isActive()) {
            stopTimer();
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void reset() {
        securePrefs.edit().clear().commit();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void onConnectPressed() {
        if (serviceIntent != null) {
            stopService(serviceIntent);
            serviceIntent = null;
            return;
        }
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            startActivityForResult(prepare, VPN_REQUEST);
        } else {
            onActivityResult(VPN_REQUEST, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VPN_REQUEST && resultCode == RESULT_OK) {
            serviceIntent = new Intent(this, prefsManager.isUdpMode() ? UDPService.class : VPNService.class);
            startService(serviceIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.string.custom_settings, 0, R.string.custom_settings);
        menu.add(0, R.string.feature, 0, R.string.feature);
        menu.add(0, R.string.clear_data, 0, R.string.clear_data);
        menu.add(0, R.string.pick_file, 0, R.string.pick_file);
        menu.add(0, R.string.open_settings, 0, R.string.open_settings);
        menu.add(0, R.string.reset, 0, R.string.reset);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.string.custom_settings) {
            EditText first = new EditText(this);
            EditText second = new EditText(this);
            LinearLayout fields = new LinearLayout(this);
            fields.setOrientation(LinearLayout.VERTICAL);
            fields.addView(first);
            fields.addView(second);
            new AlertDialog.Builder(this).setTitle(R.string.custom_settings).setView(fields)
                    .setPositiveButton(R.string.save, new SaveSettingsListener(this, first, second)).show();
        } else if (id == R.string.feature) {
            Dialog dialog = new Dialog(this);
            LinearLayout buttons = new LinearLayout(this);
            Button on = new Button(this);
            on.setText(R.string.feature_on);
            Button off = new Button(this);
            off.setText(R.string.feature_off);
            buttons.addView(on);
            buttons.addView(off);
            on.setOnClickListener(new EnableFeatureListener(holder, dialog));
            off.setOnClickListener(new DisableFeatureListener(holder, dialog));
            dialog.setTitle(R.string.feature);
            dialog.setContentView(buttons);
            dialog.show();
        } else {
            DialogInterface.OnClickListener listener = id == R.string.clear_data ? new ClearDataDialogListener(holder)
                    : id == R.string.pick_file ? new FilePickListener(holder)
                    : id == R.string.open_settings ? new OpenSettingsListener(holder)
                    : new ResetListener(holder);
            new AlertDialog.Builder(this).setTitle(item.getTitle()).setPositiveButton(R.string.ok, listener).show();
        }
        return true;
    }
}
