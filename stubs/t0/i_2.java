// Stand-in for the HTTP request library's request queue (minified name): runs each request off the main thread, answers on it.
package t0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class i_2 {
    public static i_2 queue;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized i_2 a(Context context) {
        if (queue == null) {
            queue = new i_2();
        }
        return queue;
    }

    public void a(final h_2 request) {
        executor.execute(() -> {
            try {
                final String body = request.fetch();
                mainHandler.post(() -> request.listener.a(body));
            } catch (final Exception e) {
                mainHandler.post(() -> request.errorListener.a(e));
            }
        });
    }
}
