package app.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

// Reads a process's output line by line and hands each line to its listener.
public class ProcessOutputPump extends Thread {
    public final InputStream input;
    public final OutputLineListener listener;
    public volatile boolean stopped;

    public interface OutputLineListener {
        void onLine(String line);
    }

    public ProcessOutputPump(InputStream input, OutputLineListener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            String line;
            while (!stopped && (line = reader.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (Exception ignored) {
        }
    }
}
