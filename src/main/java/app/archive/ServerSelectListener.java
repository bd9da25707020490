/*
 * Spinner selection handler that records the chosen position and server in the preferences, and
 * shows extra settings only when the second entry is selected.
 */
package app.archive;

import android.view.View;
import android.widget.AdapterView;

import app.core.PrefsManager;
import master.ds.app.activities.OpenVPNClient;
import util.StringDecoder;

public class ServerSelectListener implements AdapterView.OnItemSelectedListener
{
    public final OpenVPNClient activity;

    public ServerSelectListener(final OpenVPNClient activity) {
        this.activity = activity;
    }

    public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        try {
            // The first element of the chosen row is taken as the server; any exception here, such
            // as a position outside serverList, is swallowed and nothing further is saved.
            final String server = this.activity.serverList.get(position)[0];
            PrefsManager.editor.putInt(StringDecoder.decode("", ""), position).apply();
            this.activity.prefsManager.setServer(server);
        }
        catch (Exception ex) {}
        // Visibility is set whether or not saving succeeded; position 1 is the second item.
        if (position == 1) {
            this.activity.extraSettingsView.setVisibility(View.VISIBLE);
        }
        else {
            this.activity.extraSettingsView.setVisibility(View.GONE);
        }
    }

    public void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
