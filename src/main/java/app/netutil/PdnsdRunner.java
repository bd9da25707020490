package app.netutil;

import android.content.Context;
import android.util.Log;

import dev.master.jiodubai.R;

import app.core.ProcessOutputPump;

import listener.DnsListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import util.StringDecoder;

/**
 * Runs a native binary from the app's native library directory as a child process on this thread.
 * run writes a config file built from a raw resource template and the server list, starts the
 * binary with that file, logs both of its output streams, and blocks until the process exits.
 * interrupt may destroy the process from another thread, and both paths reset the shared process
 * field afterwards. When a listener is set it must be a DnsListener, and its service gets a log
 * line at the start and at the end.
 */
public class PdnsdRunner extends Thread {
    public static final String TAG = StringDecoder.decode("", "");

    public static final String TEMPLATE_LINE = StringDecoder.decode("", "");

    public static final String BINARY_NAME;

    static {
        StringDecoder.decode("", "");
        BINARY_NAME = StringDecoder.decode("", "");
    }

    /**
     * Server entries written one per config line by writeConfig.
     */
    public String[] args;

    public Context context;

    public int cacheSize;

    public int debugLevel;

    public String host;

    public Process process;

    public RunnerListener listener;

    public PdnsdRunner(Context context, String[] args, int debugLevel, String host, int cacheSize) {
        this.context = context;
        this.args = args;
        this.debugLevel = debugLevel;
        this.host = host;
        this.cacheSize = cacheSize;
    }

    public final void log(String msg) {
        Log.d(StringDecoder.decode("", ""), msg);
    }

    public synchronized void interrupt() {
        super.interrupt();
        if (this.process != null)
            this.process.destroy();
        this.process = null;
    }

    /**
     * Reads the raw resource into a single format string. It builds one TEMPLATE_LINE per server,
     * numbered from 1, so two servers give entries 1 and 2. It then fills the format with those
     * entries, the canonical directory path, the host and the cache size, in that order. The old
     * file is deleted so the config is written fresh. A write failure is only printed and the file
     * is still returned. A second file is created empty if it is absent, and errors doing so are
     * ignored.
     */
    public final File writeConfig(File dir, String[] dnsServers, int debugLevel, String host, int cacheSize) throws IOException {
        InputStream is = this.context.getResources().openRawResource(R.raw.pdnsd_local);
        Scanner scanner = (new Scanner(is, StringDecoder.decode("", ""))).useDelimiter(StringDecoder.decode("", ""));
        StringBuilder builder = new StringBuilder();
        while (scanner.hasNext())
            builder.append(scanner.next());
        scanner.close();
        String format = builder.toString();
        builder = new StringBuilder();
        for (int i = 0; i < dnsServers.length; i++) {
            String server = dnsServers[i];
            builder.append(String.format(TEMPLATE_LINE, StringDecoder.decode("", "") + Integer.toString(i + 1), server, debugLevel));
        }
        // The template must expect exactly these four arguments in this order.
        String config = String.format(format, builder.toString(), dir.getCanonicalPath(), host, cacheSize);
        Log.d(TAG, StringDecoder.decode("", "") + config);
        File f = new File(dir, StringDecoder.decode("", ""));
        if (f.exists())
            f.delete();
        try {
            if (!f.exists())
                f.createNewFile();
            FileWriter writer = new FileWriter(f, false);
            writer.write(config);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File emptyFile = new File(dir, StringDecoder.decode("", ""));
        if (!emptyFile.exists())
            try {
                emptyFile.createNewFile();
            } catch (Exception exception) {
            }
        return f;
    }

    public void run() {
        if (this.listener != null)
            ((DnsListener) this.listener).service.log(StringDecoder.decode("", ""));
        try {
            String nativeLibraryDir = this.context.getApplicationInfo().nativeLibraryDir;
            File fileDir = this.context.getFilesDir();
            File configFile = writeConfig(fileDir, this.args, this.debugLevel, this.host, this.cacheSize);
            // Built as one string, which Runtime.exec splits on whitespace into the program and
            // its arguments.
            String command = nativeLibraryDir + StringDecoder.decode("", "") + BINARY_NAME + StringDecoder.decode("", "") + configFile.toString();
            this.process = Runtime.getRuntime().exec(command);
            ProcessOutputPump.OutputLineListener lineListener = new ProcessOutputPump.OutputLineListener() {
                public void onLine(String line) {
                    PdnsdRunner.this.log(StringDecoder.decode("", "") + line);
                }
            };
            // Both streams feed the same listener, so stdout and stderr lines are logged together.
            Thread op = new ProcessOutputPump(this.process.getInputStream(), lineListener);
            Thread ep = new ProcessOutputPump(this.process.getErrorStream(), lineListener);
            op.start();
            ep.start();
            // Blocks until the process ends. An interrupt from another thread destroys the
            // process, which makes this return or throw, and the catch below swallows that.
            this.process.waitFor();
        } catch (IOException e) {
            log(StringDecoder.decode("", "") + e);
        } catch (Exception e) {
            log(StringDecoder.decode("", "") + e);
        }
        // Runs after both success and failure, so no child process outlives the thread.
        if (this.process != null)
            this.process.destroy();
        this.process = null;
        if (this.listener != null)
            ((DnsListener) this.listener).service.log(StringDecoder.decode("", ""));
    }

    public static interface RunnerListener {
    }
}
