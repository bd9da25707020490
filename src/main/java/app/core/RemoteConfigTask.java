package app.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import dev.master.jiodubai.R;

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
        Response.Listener<String> onBody = body -> {
            try {
                JSONObject json = new JSONObject(body);
                listener.showAlert(json.optBoolean("show"), json.optString("message"));
            } catch (Exception e) {
                Log.w("RemoteConfigTask", "unreadable config: " + e);
            }
        };
        Response.ErrorListener onError = error -> Log.w("RemoteConfigTask", "config fetch failed: " + error);
        Volley.newRequestQueue(context).add(new StringRequest(context.getString(R.string.config_url), onBody, onError));
    }
}
