package app.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import dev.master.jiodubai.R;
import s0.n_2;
import t0.h_2;
import t0.i_2;

// Fetches the remote alert document {"show": bool, "message": text} from the configured URL.
public class RemoteConfigTask {
    public final Context context;
    public final ResultListener listener;

    public interface ResultListener {
        void showAlert(boolean shouldShow, String message);
    }

    public RemoteConfigTask(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetch() {
        n_2.b_2 onBody = body -> {
            try {
                JSONObject json = new JSONObject((String) body);
                listener.showAlert(json.optBoolean("show"), json.optString("message"));
            } catch (Exception e) {
                Log.w("RemoteConfigTask", "unreadable config: " + e);
            }
        };
        n_2.a_2 onError = error -> Log.w("RemoteConfigTask", "config fetch failed: " + error);
        i_2.a(context).a(new h_2(context.getString(R.string.config_url), onBody, onError));
    }
}
