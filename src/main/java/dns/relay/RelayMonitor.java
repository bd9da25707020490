package dns.relay;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.core.PrefsManager;
import app.core.ProcessOutputPump;

import dev.master.jiodubai.R;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import master.ds.app.service.UDPService;

import util.StringDecoder;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import vpn.FeatureGate;

/**
 * Runs a native relay binary on this thread and reacts to its output. run resolves the configured
 * server to an IPv4 address, builds a one-line config from preferences and fixed values, writes it
 * to the app files directory, then starts the binary with that file and blocks until it exits.
 * Output lines trigger side effects: one marker reports state and sends an HTTP probe whose answer
 * can stop the VPN, and another starts a RestartTask. interrupt tears down the pumps, the process
 * and the config file, and run calls it itself when the config cannot be written.
 */
public class RelayMonitor extends Thread {
    public File configFile;
    public ProcessOutputPump op, ep;
    public PrefsManager prefsManager;
    public Process process;
    public Context context;
    public UDPService service;

    /**
     * Marks each pump stopped and interrupts it before destroying the process, then deletes the
     * config file, which holds the session and token values.
     */
    public void interrupt() {
        if (op != null) {
            op.stopped = true;
            op.interrupt();
            op = null;
        }
        if (ep != null) {
            ep.stopped = true;
            ep.interrupt();
            ep = null;
        }
        if (process != null) {
            process.destroy();
            process = null;
        }
        if (configFile != null) {
            if (configFile.exists()) {
                configFile.delete();
            }
        }
        super.interrupt();
    }

    public void run() {
        String host = prefsManager.getServer();
        // Starts empty, so a failed lookup leaves no candidates and the IPv4 step below throws.
        InetAddress[] serverAddress = new InetAddress[0];

        try {
            serverAddress = InetAddress.getAllByName(host);
        } catch (UnknownHostException unknownHostException) {
        }

        try {
            Inet4Address ipv4Address = null;
            int count = serverAddress.length;
            // Picks the first IPv4 address and skips IPv6 results.
            for (int index = 0; index < count; ) {
                InetAddress candidate = serverAddress[index];
                if (!(candidate instanceof Inet4Address)) {
                    index++;
                    continue;
                }
                ipv4Address = (Inet4Address) candidate;
                break;
            }
            // Throws when no IPv4 address was resolved; the host name is kept then
            host = ipv4Address.getHostAddress();
        } catch (Exception e) {
            // Only an exception whose text contains this marker schedules a restart. Otherwise the
            // host name is used as it stands.
            if (String.valueOf(e).contains(StringDecoder.decode("", ""))) {
                new Thread(new RestartTask(this)).start();
            }
        }

        String domain = host + StringDecoder.decode("", "");
        String baseNumber = StringDecoder.decode("", "");
        String scaledNumber = StringDecoder.decode("", "");
        try {
            // Integer arithmetic: a base of 100 gives 250 and a base of 3 gives 7. If the base is
            // not numeric, the scaled value keeps its default.
            scaledNumber = String.valueOf(Integer.parseInt(baseNumber) * 5 / 2);
        } catch (NumberFormatException ignored) {
        }

        // When isEnabled is true, both halves come from other preference keys instead of
        // getSession and getToken.
        String session = (prefsManager.isEnabled() ? prefsManager.prefs.getString(StringDecoder.decode("", ""), "") : prefsManager.getSession()) +
                StringDecoder.decode("", "") +
                (prefsManager.isEnabled() ? prefsManager.prefs.getString(StringDecoder.decode("", ""), "") : prefsManager.getToken());

        String template = String.format(StringDecoder.decode("", ""),
                domain,
                StringDecoder.decode("", ""),
                session,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                "",
                baseNumber,
                scaledNumber);

        String path = this.context.getFilesDir().getPath();
        this.configFile = new File(path, StringDecoder.decode("", ""));
        boolean fileCreated = true;

        // Newlines are stripped so println writes the whole config as a single line.
        template = template.replace("\n", "");

        try {
            PrintWriter writer = new PrintWriter(this.configFile);
            writer.println(template);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            fileCreated = false;
        }

        if (fileCreated) {
            // Runs on the pump threads for each output line. A restart is started only for lines
            // that contain neither of the two excluded markers.
            ProcessOutputPump.OutputLineListener out = (line) -> {
                if (line.contains(StringDecoder.decode("", ""))) {
                    FeatureGate.reportState(StringDecoder.decode("", ""), StringDecoder.decode("", ""), R.string.app_name, FeatureGate.lastState);

                    String url = String.format(StringDecoder.decode("", ""),
                            this.prefsManager.getSession(),
                            this.prefsManager.getToken(),
                            Settings.Secure.getString(this.context.getContentResolver(), StringDecoder.decode("", "")),
                            Build.MODEL);

                    // The response handler may stop the VPN, and the error handler receives
                    // failures.
                    StringRequest request = new StringRequest(url, new ProbeResponseHandler(this), new ProbeErrorHandler(this));
                    Volley.newRequestQueue(this.context).add(request);
                } else if (!line.contains(StringDecoder.decode("", "")) && !line.contains(StringDecoder.decode("", ""))) {
                    if (line.contains(StringDecoder.decode("", ""))) {
                        new Thread(new RestartTask(this)).start();
                    } else {
                        line.contains(StringDecoder.decode("", ""));
                    }
                }
            };

            try {
                String executablePath = (new File(this.context.getApplicationInfo().nativeLibraryDir, StringDecoder.decode("", ""))).getAbsolutePath();

                ProcessBuilder processBuilder = new ProcessBuilder();
                processBuilder.command(new String[]{executablePath, StringDecoder.decode("", ""), StringDecoder.decode("", ""), this.configFile.getAbsolutePath()});
                processBuilder.redirectErrorStream(true);
                this.process = processBuilder.start();
                InputStream inputStream = this.process.getInputStream();
                this.op = new ProcessOutputPump(inputStream, out);
                this.ep = new ProcessOutputPump(this.process.getErrorStream(), out);
                this.op.stopped = false;
                this.op.start();
                this.ep.stopped = false;
                this.ep.start();

                // Blocks until the binary exits. Failures to start or wait are ignored, so the
                // thread simply ends.
                this.process.waitFor();
            } catch (Exception exception) {

            }
        } else {
            // Reached only when writing the config failed, and cleans up what interrupt knows
            // about.
            interrupt();
        }
    }

    public RelayMonitor(Context context, UDPService service) {
        this.context = context;
        this.service = service;
        this.prefsManager = new PrefsManager(context);
    }
}
