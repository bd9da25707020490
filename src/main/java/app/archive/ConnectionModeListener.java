/*
 * Persists the chosen connection mode as the checked button's position in the radio group, and
 * shows the websocket settings only for the SSL websocket option.
 */
package app.archive;

import android.view.View;
import android.widget.RadioGroup;

import dev.master.jiodubai.R;

import master.ds.app.activities.OpenVPNClient;
import util.StringDecoder;

public class ConnectionModeListener implements RadioGroup.OnCheckedChangeListener
{
    public final OpenVPNClient activity;

    public ConnectionModeListener(final OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        // The stored value is the child index, not the view id, so reordering the buttons in the
        // layout changes what a saved value selects.
        final int index = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
        this.activity.prefsEditor.putInt(StringDecoder.decode("", ""), index).apply();
        if (checkedId == R.id.ssl_websocket_btn) {
            this.activity.websocketLayout.setVisibility(View.VISIBLE);
        }
        else {
            this.activity.websocketLayout.setVisibility(View.GONE);
        }
    }
}
