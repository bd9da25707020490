package dns.relay;

import org.json.JSONObject;

import s0.n_2;

import util.StringDecoder;

public class ProbeResponseHandler implements n_2.b_2 {
    public final RelayMonitor owner;

    @Override
    public void a(Object response) {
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
