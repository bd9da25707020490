package dns.relay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ProbeErrorHandler implements Response.ErrorListener {
    public final RelayMonitor owner;

    public ProbeErrorHandler(RelayMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.service.log("probe failed: " + error);
    }
}
