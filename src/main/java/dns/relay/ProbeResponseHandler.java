package dns.relay;

import org.json.JSONObject;

import com.android.volley.Response;

import util.StringDecoder;

/**
 * Handles the response body of the probe request sent by RelayMonitor. It parses the body as JSON
 * and stops the owner's VPN service when one of two fields holds its matching value. Malformed
 * JSON or a missing field throws, the exception is ignored, and the service keeps running.
 */
public class ProbeResponseHandler implements Response.Listener<String> {
    public final RelayMonitor owner;

    @Override
    public void onResponse(String response) {
        String body = (String) response;
        try {
            JSONObject json = new JSONObject(body);
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))
                    || json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                this.owner.service.stopVpn();
            }
        } catch (Exception e) {

        }
    }

    public ProbeResponseHandler(RelayMonitor owner) {
        this.owner = owner;
    }
}
