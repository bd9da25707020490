package refresh;

import android.app.Activity;
import android.util.Log;

import master.ds.app.fragment.GraphFragment;

// While the fragment shows, refreshes its chart on the UI thread each second.
public class DataRefresher implements Runnable {
    public final GraphFragment fragment;

    public DataRefresher(GraphFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            Activity activity = fragment.getActivity();
            if (activity == null || !fragment.isAdded() || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> {
                try {
                    fragment.updateChart();
                } catch (Exception e) {
                    Log.w("DataRefresher", "chart refresh failed: " + e);
                }
            });
        }
    }
}
